package com.jalvebex.miroro.bean;

import java.util.List;

/**
 * Other rooms with a running bet, one page of them, and the filters the server offers.
 */
public class BetRecommendData {
    public BetList guessList;
    public List<FilterType> filterList;
    public long userCoin;

    public static class BetList {
        public List<Item> items;
        public String breakpoint;
    }

    public static class Item {
        public String roomId;
        public int liveType;
        public String anchorAvatar;
        public String guessStateIcon;
        public String anchorGender;
        public String anchorNickname;
        public long joinUserCount;
        public String gameName;
    }

    public static class FilterType {
        public int type;
        public String name;
    }
}
