package com.jalvebex.miroro.lite.utils;

import jalvebex.core.utils.MD5Digest;

/**
 * MD5 摘要。The same hash as MD5Digest, which the login sends, so a password set at register or
 * reset logs in.
 */
public class Md5Utils {

    public static String md5(String text) {
        return MD5Digest.getMD5Digest(text);
    }
}
