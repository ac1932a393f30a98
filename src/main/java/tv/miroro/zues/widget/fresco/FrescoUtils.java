/*
 * Downloads a picture through Fresco's encoded-image pipeline and copies it into a caller's
 * directory. HugePhotoDownloadSubscriber hands over a saved file or an error, and either outcome
 * reaches the callback through a main-thread Handler. The file the subscriber saved is deleted
 * after the copy, on success and failure alike.
 */
package tv.miroro.zues.widget.fresco;

import android.os.Handler;
import android.os.Looper;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tv.miroro.internal.core.contact.IoUtils;
import tv.miroro.zues.widget.photoview.hugephoto.HugePhotoDownloadSubscriber;

public class FrescoUtils {

    public interface DownloadCallback {
        /**
         * Called on the main thread; path is the saved file, or null on failure.
         */
        void onComplete(boolean success, String path);
    }

    /**
     * Fetches the encoded picture through Fresco's pipeline (its caches first) and saves it into
     * dirPath, named by time with the extension of its detected format.
     */
    public static void downloadImage(String url, final String dirPath, final DownloadCallback callback) {
        // Created up front so results reach the main thread whichever thread the subscriber runs
        // on.
        final Handler handler = new Handler(Looper.getMainLooper());
        // CallerThreadExecutor runs the subscriber's callbacks on the thread that delivers the
        // result, so the file copy below runs there too.
        Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(url), null).subscribe(
                new HugePhotoDownloadSubscriber() {
                    @Override
                    protected void onProgress(int progress) {
                    }

                    @Override
                    protected void onFileSaved(File file, boolean isGif) {
                        File dir = new File(dirPath);
                        // If the directory cannot be made, opening the output throws IOException
                        // and the callback gets a failure.
                        dir.mkdirs();
                        // The copy keeps the name of the file the subscriber saved.
                        File target = new File(dir, file.getName());
                        InputStream from = null;
                        OutputStream to = null;
                        try {
                            from = new FileInputStream(file);
                            to = new FileOutputStream(target);
                            IoUtils.copy(from, to);
                            complete(true, target.getAbsolutePath());
                        } catch (IOException e) {
                            complete(false, null);
                        } finally {
                            IoUtils.closeQuietly(from, to);
                            // In the finally block, so the source file is removed whether the copy
                            // succeeded or threw.
                            file.delete();
                        }
                    }

                    @Override
                    protected void onError(Throwable throwable) {
                        complete(false, null);
                    }

                    private void complete(final boolean success, final String path) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete(success, path);
                                }
                            }
                        });
                    }
                }, CallerThreadExecutor.getInstance());
    }
}
