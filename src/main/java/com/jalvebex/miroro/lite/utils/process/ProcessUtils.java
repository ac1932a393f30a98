/*
 * Reads a process's name from the kernel's cmdline file. The shared instance holds no state, so
 * calls do not depend on each other.
 */
package com.jalvebex.miroro.lite.utils.process;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 进程信息
 */
public class ProcessUtils {
    private static final ProcessUtils instance = new ProcessUtils();

    public static ProcessUtils getInstance() {
        return instance;
    }

    /**
     * The process name from /proc/<pid>/cmdline; null when it cannot be read.
     */
    public String getProcessName(int pid) {
        InputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            // At most 256 bytes are read, so a longer command line is cut at that length.
            byte[] buffer = new byte[256];
            int length = 0;
            int read;
            // read may return fewer bytes than asked for, so the loop keeps filling the buffer
            // until it is full or the stream ends.
            while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
            int end = 0;
            // cmdline separates arguments with NUL bytes, so stopping at the first NUL keeps only
            // the first one: "app\0--flag" gives "app".
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, Charset.forName("UTF-8")).trim();
        } catch (Exception e) {
            // A missing process, which means no such file, or a read error gives null.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
