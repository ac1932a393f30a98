package com.jalvebex.miroro.event.bus.model;

/**
 * A bus event with a type code and its payload.
 */
public class MessageEvent {
    public int type;
    public Object data;

    public MessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
