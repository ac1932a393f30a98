// Stand-in for Baidu location's BDAbstractLocationListener (location service): hears a fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
