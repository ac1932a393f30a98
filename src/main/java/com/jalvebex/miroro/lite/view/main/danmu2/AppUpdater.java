/*
 * Checks a server's XML update response, decides whether to offer an update, and cleans up old
 * downloaded APKs. checkForUpdate is the entry point. It parses the XML into the updateInfo and
 * responseCode fields, applies a one-day throttle stored in KvPreferences, and then calls
 * prepareUpdate to show an UpdateDialog over the top activity. Constructing an instance queues a
 * scan of the download folder that deletes temporary files and APKs not newer than the installed
 * build. The static helpers resolve the download path and launch the system installer for a
 * downloaded APK.
 */
package com.jalvebex.miroro.lite.view.main.danmu2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.utils.task.DelayedTaskManager;
import com.jalvebex.miroro.lite.view.usercard.UpdateDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.miroro.update.model.VersionInfo;
import tv.miroro.zues.utils.Logger;

public class AppUpdater {
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day between non-forced update checks.
	 */
	private final int checkIntervalMs = 1000 * 60 * 60 * 24;
	private File apkFile = null;
	/**
	 * Filled by parseUpdateXml and read by prepareUpdate and showUpdateDialog, so parsing must
	 * happen before either.
	 */
	private VersionInfo updateInfo = null;
	/**
	 * The rc attribute of the last parsed response element; prepareUpdate proceeds only when it
	 * equals "0".
	 */
	private String responseCode = null;

    /**
     * Builds the path by taking only the last path segment of "Lite_" + version + ".apk" inside
     * the download folder. For version "2.3.1" this gives Lite_2.3.1.apk.
     */
    public static File getApkFile(VersionInfo info) {
        File downloadDir = getDownloadDir();
        String fileName = new File(getApkFileName(info.getVersion())).getName();
        return new File(downloadDir, fileName);
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so callers can receive
     * null here.
     */
    public static File getDownloadDir() {
        File cacheDir = AppUtils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static String getApkFileName(String version) {
        return "Lite_" + version + ".apk";
    }

    /**
     * The stale-file scan is queued through DelayedTaskManager.postOnIo rather than run inline.
     */
    public AppUpdater() {
        cleanupDownloads();
    }

    /**
     * updateInfo is only null after parsing when no response element with rc "0" has ever been
     * seen, in which case nothing further happens.
     */
    public void checkForUpdate(String rep){
        parseUpdateXml(rep);
        if (updateInfo == null) {
            return;
        }

        // A non-empty value from getApkMd5 that toInt turns into 0 bypasses the one-day throttle.
        boolean forceCheck = !tv.miroro.zues.utils.AppUtils.isEmpty(updateInfo.getApkMd5()) &&
                tv.miroro.zues.utils.AppUtils.toInt(updateInfo.getApkMd5()) == 0;

        long now = System.currentTimeMillis();
        if (!forceCheck) {
            // Math.abs also treats a saved time in the future as recent. For example, a check made
            // 2 hours ago gives 7,200,000 < 86,400,000, so it returns.
            if (Math.abs(now - getLastCheckTime()) < checkIntervalMs) {
                return;
            }
        }
        // The timestamp is only recorded when the response carried a uri value, so responses
        // without one do not start the one-day wait.
        if(!tv.miroro.zues.utils.AppUtils.isEmpty(updateInfo.getForceUpdate())) {
            saveCheckTime(now);
        }
        prepareUpdate();
    }

    private void saveCheckTime(long time) {
        KvPreferences.getDefault().put("DISK_CACHE_CHECK_UPDATE_TIME", time).commit2();
    }

    private long getLastCheckTime() {
        return KvPreferences.getDefault().getLong("DISK_CACHE_CHECK_UPDATE_TIME");
    }

    /**
     * All three conditions must hold: rc "0", parsed info present, and a non-empty getForceUpdate
     * value. Otherwise no dialog is shown.
     */
    private void prepareUpdate() {
        if((!"0".equalsIgnoreCase(responseCode))
                || updateInfo == null
                || tv.miroro.zues.utils.AppUtils.isEmpty(updateInfo.getForceUpdate())) {
            return;
        }
        apkFile = getApkFile(updateInfo);
        if (apkFile.exists()) {
            // Marks that the APK for this version is already on disk before the dialog receives
            // updateInfo.
            updateInfo.checked = true;
        }
        showUpdateDialog();
    }

    private void cleanupDownloads() {
        DelayedTaskManager.postOnIo("Update_removeDownloadFile", new Runnable() {
            @Override
            public void run() {
                deleteStaleFiles();
            }
        });
    }


    /**
     * Only names starting with "Lite_" are considered. A ".tmp" file is always deleted, while an
     * APK is deleted only when its archive version code is not above the installed one. An APK
     * whose archive cannot be read (info null) is kept.
     */
    private void deleteStaleFiles() {
        File cacheDir = getDownloadDir();
        if (cacheDir == null || !cacheDir.exists()) {
            return;
        }

        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if(pathname == null || !pathname.exists() || !pathname.getName().startsWith("Lite_")) {
                    return false;
                }
                return true;
            }
        });

        if (files == null || files.length == 0) {
            return;
        }

        for (int i = 0;i < files.length;i++) {
            File file = files[i];
            if (file == null || !file.exists()) {
                continue;
            }
            String fileName = file.getName();
            if (!fileName.startsWith("Lite_")) {
                continue;
            }
            if (fileName.endsWith(".tmp")) {
                file.delete();
            } else if (fileName.endsWith(".apk")){
                PackageManager pm = AppUtils.getContext().getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                // With the installed code at 120, an archive with code 118 or 120 is deleted and
                // one with code 121 is kept.
                if (info != null && info.versionCode <= AppUtils.getVersionCode()) {
                    file.delete();
                }
            }
        }
    }

    private void showUpdateDialog(){
        // With no tracked top activity, no dialog is shown and the update is not offered on this
        // call.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity!=null) {
            new UpdateDialog(activity).showUpdate(updateInfo);
        }
    }

	/**
	 * Walks the XML with a pull parser and fills the updateInfo field, which is also returned.
	 * Child values are recorded only after a response with rc "0" has created updateInfo. If rc is
	 * not "0", updateInfo keeps whatever an earlier call left in it.
	 */
	public VersionInfo parseUpdateXml(String rep) {
		VersionInfo.LogEntry mTmpItem = null;// 记录上次的Item
		AppLogger.logValue("UpdateWrapper", "parse()");
		if(tv.miroro.zues.utils.AppUtils.isEmpty(rep)){
			return null;
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(rep));
			int eventType = parser.getEventType();// 事件类型
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
					{
						if (name.equals("response")) {
							// If the rc attribute is absent, toString throws, and the catch below
							// ends parsing at that point.
							responseCode = parser.getAttributeValue(null,"rc").toString();
							if(("0").equalsIgnoreCase(responseCode)){
								if (updateInfo != null) {
									// A previous VersionInfo is reset before being replaced, so
									// each rc "0" response starts from a fresh object.
									updateInfo.reset();
									updateInfo = null;
								}
								updateInfo = new VersionInfo();
							}
						} else if (name.equals("uri")) {// 下载地址
							// nextText reads the element's text and leaves the parser on its
							// END_TAG, so the parser.next() at the loop end moves past it.
							String tmp = parser.nextText();
							if(tmp!=null&&updateInfo!=null){
								updateInfo.setForceUpdate(tmp);
								Logger.info("CSUpdateManager","Network downloadURL=" + tmp);
							}
						} else if (name.equals("apk_version")) {
							String strServerVersion = parser.nextText();
							if (strServerVersion != null && updateInfo != null) {
								updateInfo.setVersion(strServerVersion);
							}
						} else if (name.equals("apk_versionCode")) {
							String strServerVersionCode = parser.nextText();
							if (strServerVersionCode != null && updateInfo != null) {
								updateInfo.setVersionCode(strServerVersionCode);
							}
						} else if (name.equals("apk_updateDesc")) {
							String strUpdateDesc = parser.nextText();
							if (strUpdateDesc != null && updateInfo != null) {
								updateInfo.setChangeLog(strUpdateDesc);
							}
						} else if (name.equals("notify")) {
							String strId = parser.getAttributeValue(null,"notifyid").toString();
							if(strId!=null&&updateInfo!=null){
								updateInfo.setApkUrl(strId);
							}
							String strLevel = parser.getAttributeValue(null,"level").toString();
							if(strLevel!=null&&updateInfo!=null){
								updateInfo.setApkMd5(strLevel);
							}
						} else if (name.equals("message")) {
							String tmp = parser.nextText();
							if(tmp!=null&&updateInfo!=null){
								updateInfo.setApkSize(tmp);
							}
						} else if (name.equals("market")) {
							if (updateInfo != null) {
								// A market element opens a new entry. The description, url and
								// thumbnail elements that follow write into it until the next
								// market element.
								mTmpItem = updateInfo.new LogEntry();
								mTmpItem.avatar = parser.getAttributeValue(null, "name").toString();//下载智能商店时的包名
							}
						} else if (name.equals("description")) {
							if (mTmpItem != null) {
								mTmpItem.nickname= parser.nextText();
							}
						} else if (name.equals("url")) {
							if (mTmpItem != null) {
								mTmpItem.imageUrl = parser.nextText();
							}
						} else if (name.equals("thumbnail")) {
							if (mTmpItem != null) {
								mTmpItem.description = parser.nextText();
							}
						}
						break;
					}
					case XmlPullParser.END_TAG:
						if (name.equals("market") && updateInfo != null && mTmpItem != null) {
							// An entry is kept only when the package named by its avatar value is
							// installed on the device.
							if (AppUtils.isPackageInstalled(mTmpItem.avatar)) {
								updateInfo.addItem(mTmpItem);
							}
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return updateInfo;
	}

	// 安装应用
    public static boolean installApk(File file) {
        // Launches the system package installer for an existing APK from the top activity. It
        // returns false when the file or the activity is missing or the launch throws, and true
        // once startActivity returns.
        if (file == null || !file.exists()) {
            return false;
        }

        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if(activity == null) {
            return false;
        }
        // Opens the file's permissions through a shell chmod before the installer reads it.
        chmodFile("666", file.getPath());
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // This authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws and the method returns false.
                Uri contentUri = FileProvider.getUriForFile(activity, AppUtils.getPackageName2() + ".miroro.Provider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Only the file size is logged on failure; the exception itself is dropped.
            AppLogger.logTagged("UpdateWrapper", ("file size=" + file.length()));
            return false;
        }
        return true;
   }

    /**
     * Runtime.exec starts the chmod process and returns without waiting. Its exit status is not
     * checked, and only an IOException from starting it is printed.
     */
    private static void chmodFile(String modestr, String path) {
        try {
            String command = "chmod " + modestr + " " + path;
            Runtime.getRuntime().exec(command);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}
