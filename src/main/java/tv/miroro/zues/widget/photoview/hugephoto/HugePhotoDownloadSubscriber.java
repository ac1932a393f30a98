package tv.miroro.zues.widget.photoview.hugephoto;

import android.support.annotation.WorkerThread;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.miroro.internal.core.contact.IoUtils;
import tv.miroro.zues.config.PathConfig;
import tv.miroro.zues.utils.ImageTypeDetector;

public abstract class HugePhotoDownloadSubscriber extends com.facebook.c.b<com.facebook.common.references.a<PooledByteBuffer>> {
    private File cacheFile;
    private int lastProgress = -1;
    private volatile boolean finished;

    public HugePhotoDownloadSubscriber() {
        File cacheFolder = new File(PathConfig.IMAGE_CACHE_DIR);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdir();
        }
    }

    @Override
    public void d(com.facebook.c.c<com.facebook.common.references.a<PooledByteBuffer>> dataSource) {
        if (finished) {
            return;
        }

        int progress = (int) (dataSource.g() * 100);
        if (progress != lastProgress) {
            lastProgress = progress;
            onProgress(progress);
        }
    }

    @Override
    protected void e(com.facebook.c.c<com.facebook.common.references.a<PooledByteBuffer>> dataSource) {
        if (!dataSource.b() || dataSource.d() == null) {
            return;
        }

        InputStream from = null;
        FileOutputStream os = null;
        try {
            try {
                from = new i(dataSource.d().a());
                com.facebook.e.c imageType = ImageTypeDetector.getImageFormat(from);
                if (imageType == com.facebook.e.c.a) {
                    cacheFile = new File(PathConfig.IMAGE_CACHE_DIR, String.valueOf(System.currentTimeMillis()));
                } else {
                    cacheFile = new File(PathConfig.IMAGE_CACHE_DIR, System.currentTimeMillis() + "." + imageType.a());
                }
                os = new FileOutputStream(cacheFile);


                IoUtils.copy(from, os);
                finished = true;
                if (imageType == com.facebook.e.b.c) {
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
        }
    }

    @Override
    protected void f(com.facebook.c.c<com.facebook.common.references.a<PooledByteBuffer>> dataSource) {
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
