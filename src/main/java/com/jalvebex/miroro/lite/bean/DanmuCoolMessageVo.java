package com.jalvebex.miroro.lite.bean;

/**
 * Background image, content and nickname of a cool message; DanmuItemsVo reads bgImage and parses
 * the two texts.
 */
public class DanmuCoolMessageVo {
    public String bgImage;
    public String content;
    public String nickname;

    @Override
    public String toString() {
        return "DanmuCoolMessageVo{" +
                "bgImage='" + bgImage + '\'' +
                ", content='" + content + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
