package com.jalvebex.miroro.player.ui.button;

/**
 * A room button's state changed: type 3 is the bottom H5 banner, state a View visibility.
 */
public class ButtonEvent {
    public int type;
    public int state;
    public Object data;

    public ButtonEvent(int type, int state) {
        this.type = type;
        this.state = state;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
