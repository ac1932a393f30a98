package com.jalvebex.miroro.lite.base.mvp;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.base.lifecycle.Presenter;

/**
 * A view bound to its presenter: setPresenter and isAttached, as in Presenter.
 */
public interface BaseView<T extends Lifecycle> extends Presenter<T> {
}
