package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads server answers and list items written as org.json objects.
 */
public class ResponseParser {

    /**
     * The envelope's code and message; mData is the raw data value. A null answer gives rc -1.
     */
    public static ParserRet parse(JSONObject json) {
        ParserRet ret = new ParserRet();
        if (json == null) {
            return ret;
        }
        ret.mRc = json.optInt("code", -1);
        ret.mMessage = json.optString("message");
        ret.mData = json.opt("data");
        return ret;
    }

    /**
     * As parse, with mData the list of words in data.
     */
    public static ParserRet parseKeywords(JSONObject json) {
        ParserRet ret = parse(json);
        JSONArray array = json != null ? json.optJSONArray("data") : null;
        if (ret.mRc == 0 && array != null) {
            List<String> words = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                words.add(array.optString(i));
            }
            ret.mData = words;
        } else {
            ret.mData = null;
        }
        return ret;
    }

    /**
     * A nav item ({type, name, desc, targetKey, cover, style, meta}) or an ad item (the same plus
     * advert fields in meta) as a ListItem.
     */
    public static ListItem parseListItem(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("no item");
        }
        ListItem item = new ListItem();
        item.mType = json.optString("type");
        item.mName = json.optString("name");
        item.mDesc = json.optString("desc");
        item.mTargetKey = json.optString("targetKey");
        item.mCover = json.optString("cover");
        item.mDisplayStyle = json.optString("style");
        JSONObject meta = json.optJSONObject("meta");
        if (meta != null) {
            item.mLiveType = meta.optInt("liveType");
            item.mUrl = meta.optString("url");
            if (item.mUrl.isEmpty()) {
                item.mUrl = meta.optString("advertLink");
            }
            item.mPackStyle = meta.optInt("packStyle");
            item.mPackIcon = meta.optString("packIcon");
            item.mAutoDisplay = meta.optInt("autoDisplay", -1);
            item.mShowClose = meta.optBoolean("showClose");
            item.borderImage = meta.optString("borderImage");

            ListItem.AdExtraInfo info = new ListItem.AdExtraInfo();
            info.mDisplayTagLocation = meta.optInt("displayTagLocation");
            info.mDisplayTag = meta.optString("displayTag");
            info.mDisplayTagColor = meta.optString("displayTagColor");
            info.mDisplayTagBackground = meta.optString("displayTagBackground");
            info.mAdvertType = meta.optInt("advertType");
            info.mWidth = meta.optInt("advertWidth");
            info.mHeight = meta.optInt("advertHeight");
            item.mAdExtraInfo = info;
        }
        return item;
    }
}
