package com.jalvebex.miroro.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.view.fragment.h5.H5Activity;

import java.util.Map;

import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;

/**
 * Opens the app's pages: web pages in H5Activity, recharge in the pay screen.
 */
public class Router2 {

    public static void openWeb(Context context, String url, String title) {
        openWeb(context, url, title, true);
    }

    /**
     * An empty url opens nothing.
     */
    public static void openWeb(Context context, String url, String title, boolean showTitleBar) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showTitleBar", showTitleBar);
        start(context, intent);
    }

    /**
     * Opens the recharge screen; query ("_fromView=..&_fromPos=..") says where from.
     */
    public static void openRecharge(Context context, String query) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "tv.miroro.gaea.ui.PayActivity");
        // PayActivity pays a trade for a user: the logged-in one, the trade saying where it began
        Map<String, Object> params = QueryParser.parse(query);
        PayTradeParam trade = new PayTradeParam();
        trade.fromView = (String) params.get("_fromView");
        trade.fromPos = (String) params.get("_fromPos");
        PayUserParam user = new PayUserParam();
        user.uid = String.valueOf(AppUtils.getLoginUid());
        intent.putExtra("tradeparam", trade);
        intent.putExtra("userparam", user);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
