// Part of the small working replacement for Qiniu's upload SDK: asked before an upload is sent.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
