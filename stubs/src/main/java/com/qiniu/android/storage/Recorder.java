// Part of the small working replacement for Qiniu's upload SDK: where resumable uploads would keep
// their progress. The replacement uploads in one request and records nothing.
package com.qiniu.android.storage;

public interface Recorder {
}
