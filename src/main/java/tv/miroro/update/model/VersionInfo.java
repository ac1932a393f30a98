/*
 * Mutable holder for the result of an update check: version strings, change log, APK URL,
 * checksum, size and a force-update flag, all kept as strings. It also holds a lazily created list
 * of LogEntry items. reset() blanks every field, including the checked flag.
 */
package tv.miroro.update.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class VersionInfo {
    public boolean checked = false;
    private String versionCode;
    private String version;
    private String changeLog;
    private String apkUrl;
    private String apkMd5;
    private String apkSize;
    private String forceUpdate;

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;

    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * The list is created on the first add, so it stays null until then and again after reset.
     */
    public void addItem(LogEntry entry) {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.add(entry);
    }
    /**
     * A non-static inner class, so each entry is created through an existing VersionInfo, as in
     * info.new LogEntry().
     */
    public class LogEntry{
        public String imageUrl;
        public String avatar;
        public String nickname;
        public String description;
    }
    private ArrayList<LogEntry> items;
    /**
     * Drops the list reference as well as its contents, so the next addItem starts a fresh list.
     */
    public void reset() {
        versionCode = null;
        version = null;
        changeLog = null;
        apkUrl = null;
        apkMd5 = null;
        apkSize = null;
        forceUpdate = null;

        if(items != null) {
            items.clear();
            items = null;
        }
        checked = false;
    }

    @NonNull
    @Override
    public String toString() {
        // Includes only version, versionCode and changeLog; for example, version 1.2 with code 12
        // and log "fix" prints "version: 1.2\nversionCode: 12changeLog: fix\n\n".
        StringBuilder builder = new StringBuilder();
        builder.append("version: ");
        builder.append(version);
        builder.append("\n");

        builder.append("versionCode: ");
        builder.append(versionCode);
        builder.append("changeLog: ");
        builder.append(changeLog);
        builder.append("\n\n");

        return builder.toString();
    }
}
