package com.jalvebex.miroro.lite.event;

/**
 * Posted when the login state changes: type 1 logged in, 2 logged out.
 */
public class AccountEvent {
    public final int type;

    public AccountEvent(int type) {
        this.type = type;
    }
}
