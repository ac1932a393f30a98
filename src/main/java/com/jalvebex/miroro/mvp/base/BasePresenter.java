package com.jalvebex.miroro.mvp.base;

import android.support.annotation.NonNull;

/**
 * Holds the view between attachView and detachView; answers arriving later check isViewAttached.
 */
public class BasePresenter<V> {
    protected V view;

    public void attachView(@NonNull V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
