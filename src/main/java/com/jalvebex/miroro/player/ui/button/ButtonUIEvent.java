package com.jalvebex.miroro.player.ui.button;

/**
 * A request to the room screen (see MainPresenter.onButtonUIEvent): 1 close, 2 open the ListItem
 * in data, 3 vote panel, 4 award panel, 5 refresh the room, 6 red packet, 7 input shown, 8 gift
 * panel.
 */
public class ButtonUIEvent {
    public int type;
    public Object data;

    public ButtonUIEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
