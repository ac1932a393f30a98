/*
 * Waits for the download manager to report a finished download and, when its id equals the one
 * stored under the preference key, notifies a one-shot listener and hands the downloaded APK file
 * to AppUpdater for install. register attaches a shared receiver to the application context. Every
 * received broadcast, matching or not, ends by unregistering it, so register must be called again
 * before each download that needs watching. checkUpdate asks the server for updates only when
 * debug is off.
 */
package com.jalvebex.miroro.lite.view.main.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.UriPathUtils;
import com.jalvebex.miroro.lite.view.main.danmu2.AppUpdater;

import java.io.File;

public class UpdateReceiver extends BroadcastReceiver
{
    private static UpdateReceiver instance;

    /**
     * One-shot: cleared after firing for a matching download, or by clearDownloadListener.
     */
    private static DownloadListener2 downloadListener;

    public static void register(Context context)
    {
        if (context != null)
        {
            if (instance == null)
            {
                instance = new UpdateReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.getApplicationContext().registerReceiver(instance, intentFilter);
        }
    }
    public static void unregister(Context context)
    {
        try
        {
            if (context != null && instance != null)
            {
                context.getApplicationContext().unregisterReceiver(instance);
                instance = null;
            }
        }catch (Exception e)
        {
            AppLogger.logThrowable("UpdateReceiver", "onDestroy", e);
        }
    }

    public static void checkUpdate()
    {
        // Update checks are skipped entirely while debug is enabled.
        if (AppUtils.isDebugEnabled()) return;
        MiroroApi.checkUpdate();
    }

    public static void setDownloadListener(DownloadListener2 downloadListen)
    {
        downloadListener = downloadListen;
    }

    public static void clearDownloadListener()
    {
        downloadListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Both ids default to -1, so a broadcast without the extra or a missing stored id never
        // matches. Example: stored 42 and broadcast 42 is handled; broadcast 43 is ignored, yet
        // the receiver is still unregistered below.
        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long cacheReferenceId = KvPreferences.getDefault().getLongOr("DISK_CACHE_DOWNLOAD_REFERENCE", -1L);
        if (cacheReferenceId >= 0 && referenceId == cacheReferenceId)
        {
            if (downloadListener != null)
            {
                downloadListener.onDownloadComplete(referenceId);
                // Cleared so the listener fires at most once per registration.
                downloadListener = null;
            }
            // 该文件已下载完毕，提示安装
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Turns the downloaded content URI into a file path; an empty path or missing file
            // skips the install and keeps the stored id.
            String path = UriPathUtils.getFilePath(context, manager.getUriForDownloadedFile(referenceId));
            if (!TextUtils.isEmpty(path))
            {
                File file = new File(path);
                if (file.exists())
                {
                    // The stored id is removed only after install starts, so a failed lookup
                    // leaves it in place.
                    AppUpdater.installApk(file);
                    // 清空，重新接收新的下载
                    KvPreferences.getDefault().remove2("DISK_CACHE_DOWNLOAD_REFERENCE").commit2();
                }
            }
        }
        // Runs for every broadcast; no later completion is seen until register is called again.
        unregister(context);
    }

    public interface DownloadListener2
    {
        void onDownloadComplete(long id);
    }
}
