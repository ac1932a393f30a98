package com.jalvebex.miroro.player.ui.bet.event;

/**
 * A page change inside the bet panel. Type 2 closes a page (value -1 the top one, otherwise the
 * page of that value); any other type opens page value (1 the list, 2 intro, 3 history, 4 rank)
 * at url.
 */
public class BetRouteEvent {
    public int type;
    public int value;
    public String url;
    public String title;

    public BetRouteEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
