/*
 * Turns API response POJOs into the app's older bean types by reusing the existing org.json
 * parsers. Each method serializes the POJO with fastjson, reparses that text as an org.json
 * JSONObject and hands it to RoomInfoParser, ResponseParser or JsonConverter, so the POJO's JSON
 * field names must match the keys those parsers read. A JSONException is logged with a per-method
 * tag and becomes a null result, or a skipped item for lists.
 */
package com.jalvebex.miroro.lite.support;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.constants.FullRoomInfo;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.lite.bean.AdItemVo;
import com.jalvebex.miroro.lite.bean.DanmuBgItemsVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.RoomExpandEmojiConfigVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.parser.JsonConverter;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.parser.RoomInfoParser;
import com.jalvebex.miroro.player.ui.h5.model.H5Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.hermes.model.EmojiConfig;

/**
 * <p>
 * 将接口返回的POJO经JSON转换成原有的bean。
 */
public class BeanConverter
{

    @SuppressWarnings("SameParameterValue")
    public static FullRoomInfo toFullRoomInfo(String _sc, RoomFullVo vo)
    {
        try
        {
            String data = JSON.toJSONString(vo);
            JSONObject jsonData = new JSONObject(data);
            // RoomInfoParser.parse takes a whole response, so the data is wrapped as
            // {"code":0,"data":...} to look like a successful reply.
            JSONObject temp = new JSONObject();
            temp.put("code", 0);
            temp.put("data", jsonData);
            ParserRet ret = RoomInfoParser.parse(_sc, temp);
            // A non-zero result code or missing data also yields null, the same as a parse
            // failure.
            if (ret.mRc == 0 && ret.mData != null)
            {
                return (FullRoomInfo) ret.mData;
            }
        }
        catch (JSONException e)
        {
            AppLogger.logThrowable("CSBeanConverter", "parseRoomInfo", e);
        }
        return null;
    }

    public static ArrayList<EmojiConfig> toEmojiConfigs(List<RoomExpandEmojiConfigVo> list)
    {
        // A null or empty input returns null rather than an empty list.
        if (AppUtils.isEmpty(list))
        {
            return null;
        }

        ArrayList<EmojiConfig> emojiConfigs = new ArrayList<>(list.size());
        for (RoomExpandEmojiConfigVo item : list)
        {
            // Each item is converted on its own: a failing item is logged and left out, so three
            // inputs with one bad entry give a list of two.
            try
            {
                String data = JSON.toJSONString(item);
                JSONObject temp = new JSONObject(data);
                emojiConfigs.add(JsonConverter.toEmojiConfig(temp));
            }
            catch (JSONException e)
            {
                AppLogger.logThrowable("CSBeanConverter", "parseEmojiConfig", e);
            }
        }

        return emojiConfigs;
    }

    /**
     * Ads and navigation items go through the same ResponseParser.parseListItem path, and only the
     * log tag differs.
     */
    public static ListItem adToListItem(AdItemVo vo)
    {
        try
        {
            String data = JSON.toJSONString(vo);
            JSONObject jsonData = new JSONObject(data);
            return ResponseParser.parseListItem(jsonData);
        }
        catch (JSONException e)
        {
            AppLogger.logThrowable("CSBeanConverter", "parseAdItem2ListItem", e);
        }
        return null;
    }

    public static ListItem navToListItem(NavListItemVo vo)
    {
        try
        {
            String data = JSON.toJSONString(vo);
            JSONObject jsonData = new JSONObject(data);
            return ResponseParser.parseListItem(jsonData);
        }
        catch (JSONException e)
        {
            AppLogger.logThrowable("CSBeanConverter", "parseNav2ListItem", e);
        }
        return null;
    }

    /**
     * Background items become H5Item through JsonConverter.parseH5Item, and null means the
     * conversion failed.
     */
    public static H5Item bgItemToH5Item(DanmuBgItemsVo vo)
    {
        try
        {
            String data = JSON.toJSONString(vo);
            JSONObject jsonData = new JSONObject(data);
            return JsonConverter.parseH5Item(jsonData);
        }
        catch (JSONException e)
        {
            AppLogger.logThrowable("CSBeanConverter", "parseBgItemToH5Item", e);
        }
        return null;
    }
}
