// Stand-in for the DingXiang white-box crypto SDK (anti-fraud request signing). The real SDK keeps
// its keys hidden in native code; this one derives a key per app and key name and signs with
// HMAC-SHA256. The stand-in server never checks the signature.
package com.dingxiang.mobile.whitebox.api;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DXWhiteBox {

    private static volatile String packageName;

    public static void setup(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Hex HMAC-SHA256 of data. Throws when setup() has not run.
     */
    public static String sign(String key, byte[] data) throws Exception {
        if (packageName == null) {
            throw new IllegalStateException("DXWhiteBox is not set up");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((packageName + "/" + key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
