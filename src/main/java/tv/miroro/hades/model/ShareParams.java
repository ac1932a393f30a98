/*
 * Plain holder of share channel ids, title, content, link and image URL; text fields start empty
 * and the channel list starts empty.
 */
package tv.miroro.hades.model;

import java.util.ArrayList;

/**
 * 分享渠道模型
 */
public class ShareParams {

    public ArrayList<Integer> channels;//分享渠道id
    public String title;//分享标题
    public String content;//分享内容
    public String url;//分享链接
    public String imageUrl;//分享图片地址（网络路劲）

    public ShareParams() {
        channels = new ArrayList<>();
        title = "";
        content = "";
        url = "";
        imageUrl = "";
    }
}
