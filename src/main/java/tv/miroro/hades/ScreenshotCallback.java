/*
 * Callback that receives a captured screenshot and its saved path, or failure.
 */
package tv.miroro.hades;

import android.graphics.Bitmap;

/**
 * 截屏结束回调的接口
 */
public interface ScreenshotCallback {
    void onSucceeded(Bitmap bitmap, String picPath);
    void onFailed();
}
