package com.jalvebex.miroro.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import tv.miroro.zues.utils.DisplayUtils;

/**
 * A fragment that builds its view in createView, then runs initView and initData. Its host hands
 * it keys (handleKeyDown, then onKeyDown) and touches (handleTouch, then onTouchEvent, then
 * dispatchTouchEvent), so a fragment that holds others passes them on through onTouchEvent.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    private boolean viewDestroyed = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        viewDestroyed = false;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        super.onDestroyView();
    }

    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected void initView() {
    }

    protected void initData() {
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean handleTouch(MotionEvent event) {
        return onTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return dispatchTouchEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Removes this fragment from its manager.
     */
    public void close() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public boolean isFinishing() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing() || isRemoving();
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    /**
     * Shows a load state (see EmptyLoadingView); the screen decides how.
     */
    public void showStatus(int status) {
    }

    /**
     * A failed load: with nothing shown yet the page shows the error state, otherwise a toast.
     */
    public void showError(boolean noData, int code, String message) {
        if (noData) {
            showStatus(DisplayUtils.isNetworkAvailable() ? ErrorCodeMapper.toViewState(code) : 3);
        } else if (!DisplayUtils.isNetworkAvailable()) {
            ToastUtil.showResText(R.string.empty_loading_no_network);
        } else if (!TextUtils.isEmpty(message)) {
            ToastUtil.showText(message);
        } else {
            ToastUtil.showResText(R.string.empty_loading_failed);
        }
    }
}
