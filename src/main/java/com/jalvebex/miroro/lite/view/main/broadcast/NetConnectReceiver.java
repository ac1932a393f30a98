/*
 * Keeps the app-wide Wi-Fi and mobile connection flags in AppUtils in step with the system by
 * listening for connectivity broadcasts. register creates the shared receiver on first use,
 * attaches it to the application context and refreshes the flags at once, so they hold current
 * values before any broadcast arrives. unregister detaches it and drops the instance, so the next
 * register builds a new one. Each broadcast refreshes the flags, logs them and shows a warning
 * toast when only mobile data is in use.
 */
package com.jalvebex.miroro.lite.view.main.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

public class NetConnectReceiver extends BroadcastReceiver
{
    /**
     * Single receiver shared by register and unregister; null whenever nothing is registered.
     */
    private static NetConnectReceiver instance;

    public static void register(Context context)
    {
        if (context != null)
        {
            if (instance == null)
            {
                instance = new NetConnectReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context, so unregister can be called with any context
            // of the app.
            context.getApplicationContext().registerReceiver(instance, intentFilter);
            // Seeds the flags at once instead of waiting for the first broadcast.
            updateNetworkState(context);
        }
    }
    public static void unregister(Context context)
    {
        try
        {
            // With no instance the call does nothing; the catch absorbs the
            // IllegalArgumentException that unregisterReceiver throws for a receiver the system no
            // longer holds.
            if (context != null && instance != null)
            {
                context.getApplicationContext().unregisterReceiver(instance);
                instance = null;
            }
        }catch (Exception e)
        {
            AppLogger.logThrowable("NetConnectReceiver", "onDestroy", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action == null)
        {
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            // Flags must be refreshed first, because the log line and the mobile-only check both
            // read them.
            updateNetworkState(context);
            AppLogger.logValue("NetConnectReceiver", "check network, wifi state=" + AppUtils.isWifi() + ", mobNet state=" + AppUtils.isMobile());
            //4g网络，弹出toast
            if(AppUtils.isMobileOnly()){
                ToastUtil.showResText(R.string.main_content_net_4g_warning);
            }
        }
    }

    private static void updateNetworkState(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A null NetworkInfo leaves that flag at its previous value. Only CONNECTED counts as
        // true, so CONNECTING or DISCONNECTED both set false.
        if (wifiNetInfo != null)
        {
            AppLogger.logValue("NetConnectReceiver", "wifiNetInfo.............. state=" + wifiNetInfo.getState());
            AppUtils.setWifi(wifiNetInfo.getState() == NetworkInfo.State.CONNECTED);
        }
        if (mobNetInfo != null)
        {
            AppLogger.logValue("NetConnectReceiver", "mobNetInfo.............. state=" + mobNetInfo.getState());
            AppUtils.setMobile(mobNetInfo.getState() == NetworkInfo.State.CONNECTED);
        }
    }
}
