/*
 * Resolves a Uri to a path on the file system in one static call. A file uri, or one with no
 * scheme, is answered from the uri itself. A content uri is answered through a ContentResolver
 * query for one column, and any other scheme gives null.
 */
package com.jalvebex.miroro.lite.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转文件路径
 */
public class UriPathUtils {

    /**
     * A file uri gives its path; a content uri the file the provider records for it. Null when
     * neither is known.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri with no scheme, such as a bare path, is treated like a file uri.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider that lacks the DATA column gives an index of -1, which ends in null.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // A provider that refuses or fails the query is logged, and the method falls through
            // to null.
            AppLogger.logThrowable("UriPathUtils", "query " + uri, e);
        } finally {
            // The cursor is closed on every path, including the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
