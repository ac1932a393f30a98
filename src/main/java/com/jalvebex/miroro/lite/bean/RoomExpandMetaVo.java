package com.jalvebex.miroro.lite.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * Extra data of a chat background item. Nothing reads it here; it is kept whole so that it passes
 * through to the H5 item unchanged.
 */
public class RoomExpandMetaVo extends JSONObject {
}
