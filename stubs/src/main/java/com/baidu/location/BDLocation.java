// Stand-in for Baidu location's BDLocation (location service): a fix of the device, in the
// coordinates the device gives (WGS-84).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public String getCoorType() {
        return "wgs84";
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }
}
