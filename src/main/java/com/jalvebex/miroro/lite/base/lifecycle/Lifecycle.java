/*
 * Start and stop callbacks; Presenter is bound to a view type implementing these.
 */
package com.jalvebex.miroro.lite.base.lifecycle;

public interface Lifecycle {
	void onStart();
	void onStop();
}
