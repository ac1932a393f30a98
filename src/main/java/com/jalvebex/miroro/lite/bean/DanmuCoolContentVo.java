/*
 * Content text and colors for the cool content style; DanmuItemsVo parses content into rich text.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.ArrayList;

public class DanmuCoolContentVo {
    public String content;
    public ArrayList<String> colors;

    @Override
    public String toString() {
        return "DanmuCoolContentVo{" +
                "content='" + content + '\'' +
                ", colors=" + colors +
                '}';
    }
}
