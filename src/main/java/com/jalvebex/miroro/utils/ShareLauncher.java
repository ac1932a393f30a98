package com.jalvebex.miroro.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalvebex.miroro.lite.api.net.ServerConfig;

import tv.miroro.hades.ShareImageListener;
import tv.miroro.hades.ShareManager;
import tv.miroro.hades.model.ShareInfo;
import tv.miroro.hades.model.ShareParams;

/**
 * Opens the share dialog for a room (type "1") or a profile (type "5"). The link is the target's
 * share page on the web host; a room also offers the screenshot card.
 */
public class ShareLauncher {

    public static void share(final Context context, String type, String targetId, final ShareInfo info,
                             String fromView, final boolean forceNewTask) {
        if (context == null || info == null) {
            return;
        }
        if (!ShareManager.isSdkInitialized()) {
            ShareManager.initSdk(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        }
        String query = QueryParser.build("type", type, "targetId", targetId);
        if (!TextUtils.isEmpty(fromView)) {
            query += "&" + fromView;
        }
        info.url = ServerConfig.getWebHost() + "m/share.htm?" + query;
        if (TextUtils.isEmpty(info.imageUrl)) {
            info.imageUrl = info.thumbnail;
        }
        ShareManager.showShareDialog(context, info, null, forceNewTask, "1".equals(type), null,
                new ShareImageListener() {
                    @Override
                    public void shareImage(String localPath) {
                        // The saved card goes out as an image: the title as text, the file as the
                        // image path the image share reads from url.
                        ShareParams params = new ShareParams();
                        params.title = info.title;
                        params.url = localPath;
                        ShareManager.showTextShareDialog(context, params, forceNewTask, null, null);
                    }
                }, null);
    }
}
