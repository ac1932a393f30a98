// Part of the small working replacement for Qiniu's upload SDK: hears how much of an upload is sent.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
