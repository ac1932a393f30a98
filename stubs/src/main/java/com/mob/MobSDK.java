// Stand-in for MobSDK, the host of the share SDK (a share and sign-in service that can't be had
// here): there is nothing to register the app key with.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
    }
}
