/*
 * Wraps the DXWhiteBox library: setup hands it the application context when one exists, and sign
 * turns a non-empty string's default-charset bytes into a signature under the "k2" key; any
 * exception is logged rather than thrown.
 */
package com.jalvebex.miroro.lite.api.net;

import android.content.Context;
import android.text.TextUtils;

import com.dingxiang.mobile.whitebox.api.DXWhiteBox;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;

public class DingXiangSigner {

  public static void setup() {
    try {
      Context context = AppUtils.getContext();
      if (context != null) {
        DXWhiteBox.setup(context);
      }
    } catch (Exception ex) {
      AppLogger.logThrowable("dxsign", "Sign initialize", ex);
    }
  }

  /**
   * Returns null for null or empty input and when the library throws; it is synchronized, so only
   * one signing call runs at a time.
   */
  public static synchronized String sign(String data) {
    if (TextUtils.isEmpty(data)) {
      return null;
    }
    String signature = null;
    try {
      signature = DXWhiteBox.sign("k2", data.getBytes());
    } catch (Exception e) {
      AppLogger.debugLog("dxsign" + "wsign" + e.getMessage());
    }
    return signature;
  }
}
