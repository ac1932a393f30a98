package com.jalvebex.miroro.lite.base.lifecycle;

/**
 * Presenter for a view passed to attach. isAttached tells callers whether a view is bound.
 */
public interface Presenter<T extends Lifecycle> {
	// attach and setPresenter are one call under two names: a view overrides either one.
	default void attach(T view) { setPresenter(view); }
	default void setPresenter(T view) { attach(view); }
	boolean isAttached();
}
