/*
 * Thin facade: init prepares DingXiangSigner, sign delegates to it, and hashConcat returns the MD5
 * of the key followed by the data.
 */
package com.jalvebex.miroro.lite.api.net;

import com.jalvebex.miroro.lite.utils.Md5Utils;

public class RequestSigner {

  public static void init() {
    DingXiangSigner.setup();
  }

  public static String hashConcat(String key, String data) {
    String text = key + data;
    return Md5Utils.md5(text);
  }

  public static synchronized String sign(String data) {
    return DingXiangSigner.sign(data);
  }

}
