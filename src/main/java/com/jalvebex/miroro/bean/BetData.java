package com.jalvebex.miroro.bean;

import java.util.List;

/**
 * One poll of a room's bets. Times are ms; coins are whole numbers.
 */
public class BetData {
    public List<BetDetail> guessDetailList;
    public long updatedTime;
    public long userCoin;
    public boolean isEnd;

    public static class BetDetail {
        public RoomBetInfo roomGuessInfo;
        public List<Option> options;

        public boolean hasJoinedBet() {
            return roomGuessInfo != null && roomGuessInfo.meta != null && roomGuessInfo.meta.currentUserBetCoin > 0;
        }

        /**
         * Seconds until betting closes, from the server's clock at answer time; 0 when past.
         */
        public long getSealRemainTime() {
            if (roomGuessInfo == null) {
                return 0;
            }
            return Math.max(0, (roomGuessInfo.sealTime - roomGuessInfo.currentTime) / 1000);
        }
    }

    public static class RoomBetInfo {
        /**
         * 1 open, 2 and 3 sealed, 4 to 6 settled.
         */
        public int state;
        public String subject;
        /**
         * -1 means the stakes were refunded.
         */
        public int result;
        public long sealTime;
        public long currentTime;
        public UserMeta meta;
    }

    public static class Option {
        /**
         * 0 won, 1 lost, -1 unknown.
         */
        public int state;
        public String optionContent;
        public double odds;
        public long totalCoin;
        public UserMeta meta;

        /**
         * My stake on this option.
         */
        public long betCoin() {
            return meta != null ? meta.currentUserBetCoin : 0;
        }
    }

    public static class UserMeta {
        public long currentUserBetCoin;
        public long currentUserWinCoin;
    }
}
