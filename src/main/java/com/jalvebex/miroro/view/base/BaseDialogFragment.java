/*
 * Routes the two view callbacks to abstract hooks: onCreateView returns whatever createView
 * builds, and onViewReady runs with that view after the base onViewCreated. The host activity is
 * cached on attach for subclasses. The two window helpers change the dialog's window only when
 * getDialog() and its window are both non-null, and otherwise do nothing.
 */
package com.jalvebex.miroro.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog fragment that builds its view in createView and fills it in onViewReady.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set from getActivity() once attached, so it is null in code that runs before onAttach.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view);
    }

    public abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void onViewReady(View view);

    protected void setWindowSize(int width, int height) {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // width and height are pixels or a LayoutParams constant such as MATCH_PARENT.
            window.setLayout(width, height);
        }
    }

    protected void setWindowAttributes(int width, int height, int gravity, int animationStyle) {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            params.gravity = gravity;
            // animationStyle is a style resource whose window animations replace the dialog's; all
            // four values go back in one setAttributes call.
            params.windowAnimations = animationStyle;
            window.setAttributes(params);
        }
    }
}
