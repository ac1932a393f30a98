package com.jalvebex.miroro.lite.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data holder for one video: creator, category, file details, state and counters.
 */
public class VideoVo {
    public CategoryVo category;
    public int commentCount;
    public long createdTime;
    public UserVo creator;
    public String desc;
    public long duration;
    public int gameId;
    public String gameName;
    public int giftCount;
    public String json;
    public long lineId;
    public int lineType;
    public String mimeType;
    public String name;
    public int playCount;
    public String screenshot;
    public long size;
    public int state;
    public String stateDesc;
    public int upCount;
    public long videoId;
    /**
     * Starts as an empty list rather than null, so a new instance can be iterated directly.
     */
    public List<LableVo> lable = new ArrayList();
}
