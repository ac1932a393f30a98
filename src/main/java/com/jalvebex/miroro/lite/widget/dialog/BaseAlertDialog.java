/*
 * Base dialog that removes the title bar, lets subclasses supply the content view and window size,
 * and places the window through a gravity hook. onCreate inflates the content via
 * createContentView into the window's content area. Each time the dialog starts, onStart applies
 * the size from createLayoutParams, optionally clears the IME flags, and sets getGravity.
 */
package com.jalvebex.miroro.lite.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvebex.miroro.lite.R;

public abstract class BaseAlertDialog extends AlertDialog {

    public BaseAlertDialog(Context context) {
        super(context, R.style.RecAlertDialog);
        // Window features must be requested before content is set, which is why this happens in
        // the constructor rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseAlertDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        ViewGroup contentRoot = null;
        if (window != null) {
            // Used only as the parent for inflation so the layout's root params resolve; it may
            // stay null.
            contentRoot = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        }
        View view = createContentView(LayoutInflater.from(getContext()), contentRoot);
        if (view != null) {
            setContentView(view);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            WindowParams lp = createLayoutParams(dm.widthPixels, dm.heightPixels);
            // A subclass that returns null gets a WRAP_CONTENT window in both directions.
            if (lp == null) {
                lp = new WindowParams();
                lp.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                lp.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
            window.setLayout(lp.getWidth(), lp.getHeight());
            if (shouldDisableImeFocus()) {
                // AlertDialog can set these flags when its content has no text input; clearing
                // them lets an EditText in custom content raise the soft keyboard.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            window.setGravity(getGravity());
        }
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent);

    protected WindowParams createLayoutParams(int screenWidth, int screenHeight) {
        return null;
    }

    protected boolean shouldDisableImeFocus() {
        return false;
    }
}
