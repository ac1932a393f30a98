/*
 * Forwards every ToastBuilder call to a SystemToast that the constructor builds with the given
 * text and duration. Callers outside the package go through create, since the constructor is
 * package-private.
 */
package com.jalvebex.miroro.lite.widget.toast;

import android.content.Context;

public class ToastProxy implements ToastBuilder {
    private ToastBuilder delegate;

    ToastProxy(Context context, String text, int duration) {
        delegate = new SystemToast(context)
                .setText(text)
                .setDuration(duration);
    }

    public static ToastBuilder create(Context context, String text, int duration) {
        return new ToastProxy(context, text, duration);
    }

    @Override
    public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
        // Returns the delegate's own result, so further chained calls act on the SystemToast
        // instead of this proxy.
        return delegate.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public ToastBuilder setDuration(long duration) {
        return delegate.setDuration(duration);
    }

    @Override
    public ToastBuilder setText(String text) {
        return delegate.setText(text);
    }

    @Override
    public void show() {
        delegate.show();
    }
}
