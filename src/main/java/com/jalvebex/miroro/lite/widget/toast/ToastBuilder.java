/*
 * Chainable toast setup: each setter returns a builder, and show displays it.
 */
package com.jalvebex.miroro.lite.widget.toast;

public interface ToastBuilder {
	ToastBuilder setGravity(int gravity, int xOffset, int yOffset);
	ToastBuilder setDuration(long duration);
	ToastBuilder setText(String text);
	void show();
}
