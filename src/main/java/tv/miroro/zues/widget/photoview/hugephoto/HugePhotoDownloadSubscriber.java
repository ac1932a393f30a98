/*
 * Saves a Fresco download of encoded bytes to a timestamp-named file in the image cache folder,
 * and reports progress, the saved file or an error through three abstract callbacks. Progress
 * percentages are passed on only when they change. Once the file is saved or the download fails,
 * the finished flag silences further progress. The bytes are checked for an image format, which
 * picks the file extension and the GIF flag.
 */
package tv.miroro.zues.widget.photoview.hugephoto;

import android.support.annotation.WorkerThread;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.miroro.internal.core.contact.IoUtils;
import tv.miroro.zues.config.PathConfig;
import tv.miroro.zues.utils.ImageTypeDetector;

public abstract class HugePhotoDownloadSubscriber extends com.facebook.datasource.BaseDataSubscriber<com.facebook.common.references.CloseableReference<PooledByteBuffer>> {
    private File cacheFile;
    /**
     * Starts at -1 so the first reported percentage, even 0, differs and is passed on.
     */
    private int lastProgress = -1;
    /**
     * Volatile so a write from the result or failure callback is seen by later progress callbacks
     * on any thread.
     */
    private volatile boolean finished;

    public HugePhotoDownloadSubscriber() {
        // Only the last folder level is created, and mkdir's return value is ignored.
        File cacheFolder = new File(PathConfig.IMAGE_CACHE_DIR);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdir();
        }
    }

    @Override
    public void onProgressUpdate(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<PooledByteBuffer>> dataSource) {
        if (finished) {
            return;
        }

        // Truncates the 0..1 fraction to a whole percent, e.g. 0.457 becomes 45, so many small
        // updates collapse to one call per percent.
        int progress = (int) (dataSource.getProgress() * 100);
        if (progress != lastProgress) {
            lastProgress = progress;
            onProgress(progress);
        }
    }

    @Override
    protected void onNewResultImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<PooledByteBuffer>> dataSource) {
        // Intermediate results are skipped, so only the final one is written to disk.
        if (!dataSource.isFinished()) {
            return;
        }
        // getResult hands out a new reference each time, which is closed below.
        com.facebook.common.references.CloseableReference<PooledByteBuffer> result = dataSource.getResult();
        if (result == null) {
            return;
        }

        InputStream from = null;
        FileOutputStream os = null;
        try {
            try {
                from = new PooledByteBufferInputStream(result.get());
                com.facebook.imageformat.ImageFormat imageType = ImageTypeDetector.getImageFormat(from);
                if (imageType == com.facebook.imageformat.ImageFormat.UNKNOWN) {
                    // An unknown format gets just the millisecond timestamp as the file name; a
                    // known one appends a dot and the format's extension.
                    cacheFile = new File(PathConfig.IMAGE_CACHE_DIR, String.valueOf(System.currentTimeMillis()));
                } else {
                    cacheFile = new File(PathConfig.IMAGE_CACHE_DIR, System.currentTimeMillis() + "." + imageType.getFileExtension());
                }
                os = new FileOutputStream(cacheFile);


                IoUtils.copy(from, os);
                // Set before the saved callback so progress updates arriving afterwards are
                // ignored.
                finished = true;
                if (imageType == com.facebook.imageformat.DefaultImageFormats.GIF) {
                    onFileSaved(cacheFile, true);
                } else {
                    onFileSaved(cacheFile, false);
                }
            } catch (IOException e) {
                onError(e);
                // the input stream is only closed after a reported error
                IoUtils.closeQuietly(from);
            }
        } finally {
            IoUtils.closeQuietly();
            IoUtils.closeQuietly(os);
            // Closing the reference on every path, including errors, releases its hold on the
            // pooled buffer.
            com.facebook.common.references.CloseableReference.closeSafely(result);
        }
    }

    @Override
    protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<PooledByteBuffer>> dataSource) {
        // Marks the download finished so stray progress updates after a failure are dropped.
        finished = true;
        onError(new RuntimeException("onFailureImpl"));
    }

    /**
     * 子线程
     */
    @WorkerThread
    protected abstract void onProgress(int progress);

    /**
     * 子线程
     */
    @WorkerThread
    protected abstract void onFileSaved(File file, boolean isGif);

    /**
     * 子线程
     */
    @WorkerThread
    protected abstract void onError(Throwable throwable);
}
