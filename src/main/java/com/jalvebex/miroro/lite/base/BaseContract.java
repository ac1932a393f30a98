package com.jalvebex.miroro.lite.base;

import com.jalvebex.miroro.lite.base.lifecycle.Presenter;

/**
 * The view and presenter contract under the names the search result page uses; they are the
 * lifecycle types.
 */
public interface BaseContract {

    interface Lifecycle extends com.jalvebex.miroro.lite.base.lifecycle.Lifecycle {
    }

    interface BaseView<T extends com.jalvebex.miroro.lite.base.lifecycle.Lifecycle> extends Presenter<T> {
    }
}
