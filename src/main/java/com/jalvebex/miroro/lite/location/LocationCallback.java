package com.jalvebex.miroro.lite.location;

/**
 * Receives each location result; failed fixes arrive as empty strings and a zero radius.
 */
public interface LocationCallback {
    void onLocation(String coordType, String position, float radius);
}
