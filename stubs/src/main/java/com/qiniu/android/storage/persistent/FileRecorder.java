// Part of the small working replacement for Qiniu's upload SDK: a Recorder in a folder, which it
// makes.
package com.qiniu.android.storage.persistent;

import com.qiniu.android.storage.Recorder;

import java.io.File;
import java.io.IOException;

public final class FileRecorder implements Recorder {

    public FileRecorder(String directory) throws IOException {
        File folder = new File(directory);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot make " + directory);
        }
    }
}
