package com.jalvebex.miroro.lite.base.lifecycle;

/**
 * Presenter for a view passed to attach. isAttached tells callers whether a view is bound.
 */
public interface Presenter<T extends Lifecycle> {
	void attach(T view);
	boolean isAttached();
}
