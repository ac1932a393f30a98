package com.jalvebex.miroro.lite.utils.download;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads how far a DownloadManager download has got.
 */
public class DownloadProgress {
    private final DownloadManager downloadManager;

    public DownloadProgress(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * {bytes so far, total bytes}; -1 for what is not known yet, both -1 for an unknown id.
     */
    public int[] queryProgress(long id) {
        int[] progress = new int[]{-1, -1};
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor != null && cursor.moveToFirst()) {
                progress[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                progress[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return progress;
    }
}
