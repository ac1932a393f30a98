/*
 * Wraps a single platform Toast created at construction with empty text and short duration, and
 * forwards each setter to it. Every setter returns this for chaining, and show displays that same
 * Toast.
 */
package com.jalvebex.miroro.lite.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class SystemToast implements ToastBuilder {
    private Context context;

    private Toast toast;

    public SystemToast(Context context) {
        this.context = context;
        toast =  Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public ToastBuilder setDuration(long duration) {
        // The platform setter takes an int, so the long is narrowed by the cast, keeping only its
        // low 32 bits.
        toast.setDuration((int) duration);
        return this;
    }

    @Override
    public ToastBuilder setText(String text) {
        toast.setText(text);
        return this;
    }

    @Override
    public void show() {
        if (toast != null) {
            toast.show();
        }
    }
}
