/*
 * Nickname with colors for the cool nickname style; DanmuItemsVo parses the nickname into rich
 * text.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.ArrayList;

public class DanmuCoolNickNameVo {
    public String nickname;
    public ArrayList<String> colors;

    @Override
    public String toString() {
        return "DanmuCoolNickNameVo{" +
                "nickname='" + nickname + '\'' +
                ", colors=" + colors +
                '}';
    }
}
