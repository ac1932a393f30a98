/*
 * Singleton wrapper around the Baidu LocationClient. startLocation lazily builds and starts the
 * client, which then reports fixes repeatedly to LocationReceiver. Each fix is stored in the
 * public coordType, position and radius fields and, if a callback is set, passed on. stopLocation
 * halts updates but keeps the client and listener, so a later startLocation restarts the same
 * client.
 */
package com.jalvebex.miroro.lite.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;

public class LocationManager {
    private static LocationManager instance = new LocationManager();
    /**
     * Together with position and radius, holds the last result so it can be read without a
     * callback; stays null until the first fix.
     */
    public String coordType;
    private LocationClient client;
    private BDAbstractLocationListener listener;
    private LocationCallback callback;
    public String position;
    public float radius;

    public static LocationManager getInstance() {
        return instance;
    }

    private LocationManager() {
    }

    private void initClient(Context context) {
        // Runs once: an existing client short-circuits, and a null context leaves client null so
        // startLocation does nothing.
        if (this.client == null && context != null) {
            this.client = new LocationClient(context);
            LocationClientOption locationClientOption = new LocationClientOption();
            locationClientOption.setOpenGps(true);
            locationClientOption.setCoorType("bd09ll");
            locationClientOption.setIsNeedAddress(true);
            // A 2000 ms scan span requests a new fix every two seconds while started, so the
            // receiver fires repeatedly rather than once.
            locationClientOption.setScanSpan(2000);
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationClientOption.setIgnoreKillProcess(false);
            locationClientOption.SetIgnoreCacheException(false);
            this.client.setLocOption(locationClientOption);
            this.listener = new LocationReceiver();
            this.client.registerLocationListener(this.listener);
        }
    }

    public void startLocation() {
        initClient(AppUtils.getContext());
        if (this.client != null) {
            this.client.start();
        }
    }

    public void stopLocation() {
        if (this.client != null) {
            this.client.stop();
        }
    }

    private class LocationReceiver extends BDAbstractLocationListener {
        private LocationReceiver() {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                LocationManager.instance.coordType = location.getCoorType();
                // Longitude comes first: longitude 116.4 and latitude 39.91 give "116.4,39.91".
                LocationManager.instance.position = String.valueOf(location.getLongitude()) + "," + location.getLatitude();
                LocationManager.instance.radius = location.getRadius();
                if (LocationManager.this.callback != null) {
                    LocationManager.this.callback.onLocation(LocationManager.instance.coordType, LocationManager.instance.position, LocationManager.instance.radius);
                    return;
                }
                return;
            }
            // A null location clears the stored result so stale coordinates are not kept, then
            // notifies the callback and logs.
            LocationManager.instance.coordType = "";
            LocationManager.instance.position = "";
            LocationManager.instance.radius = 0.0f;
            if (LocationManager.this.callback != null) {
                LocationManager.this.callback.onLocation(LocationManager.instance.coordType, LocationManager.instance.position, LocationManager.instance.radius);
            }
            AppLogger.logValue("BDLbs", "定位失败");
        }
    }
}
