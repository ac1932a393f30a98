/*
 * Mutable width and height, both WRAP_CONTENT by default, that BaseAlertDialog.onStart passes to
 * Window.setLayout; the setters return this so calls can be chained.
 */
package com.jalvebex.miroro.lite.widget.dialog;

import android.view.WindowManager;

public class WindowParams {

    public int width = WindowManager.LayoutParams.WRAP_CONTENT;
    public int height = WindowManager.LayoutParams.WRAP_CONTENT;

    public int getWidth() {
        return width;
    }

    public WindowParams setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public WindowParams setHeight(int height) {
        this.height = height;
        return this;
    }
}
