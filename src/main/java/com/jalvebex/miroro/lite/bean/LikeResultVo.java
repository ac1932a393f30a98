/*
 * Models a reply made of code, message and data, where data nests a count and a list of liked
 * users, each with a rank of noble and point values. The nested classes are static, so each can be
 * created without an outer instance.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 喜欢过的主播信息
 */
public class LikeResultVo {
    /**
     * code : 0
     * message :
     * data : {"upCount":0,"upUserList":[]}
     */

    public int code;
    public String message;
    public DataVo data;


    public static class DataVo {
        /**
         * upCount : 0
         * upUserList : []
         */

        public int upCount;
        public List<UpUserListVo> upUserList;


        /**
         * One liked user. Here uid is an int, unlike the long uid used in NavListItemMetaVo.
         */
        public static class UpUserListVo {
            /**
             * gender : male
             * professional : 0
             * rank : {"nobleState":0,"point":0,"noblePoint":0}
             */

            public int uid;
            public String nickname;
            public String gender;
            public String signature;
            public String avatar;
            public int professional;
            public RankVo rank;


            public static class RankVo {
                /**
                 * nobleState : 0
                 * point : 0
                 * noblePoint : 0
                 */

                public int nobleState;
                public int point;
                public int noblePoint;

            }
        }
    }
}
