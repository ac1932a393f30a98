/*
 * Each public method turns one org.json object into a model. It first rejects a null object with a
 * JSONException through checkNotNull, then reads every key with the opt getters, so a missing or
 * mistyped key gives an empty string or 0 instead of an error. The three interaction models share
 * fill, which copies the common H5Event fields and the two optional position blocks. H5Entry and
 * VoteList pass through fill, so they are H5Event subtypes, and each then adds its own keys.
 */
package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.constants.H5Positon;
import com.jalvebex.miroro.player.ui.h5.model.H5Entry;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;
import com.jalvebex.miroro.player.ui.h5.model.VoteList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.hermes.model.EmojiConfig;

/**
 * Builds the room's interaction models from items written as org.json objects.
 */
public class JsonConverter {

    /**
     * Every field is a string, so a missing key leaves it as "" rather than null.
     */
    public static ConfigDetail parseConfigDetail(JSONObject json) throws JSONException {
        checkNotNull(json);
        ConfigDetail detail = new ConfigDetail();
        detail.mType = json.optString("type");
        detail.mTargetKey = json.optString("targetKey");
        detail.mName = json.optString("name");
        detail.mCover = json.optString("cover");
        detail.mUrl = json.optString("url");
        return detail;
    }

    /**
     * An interaction item ({type, pollUrl, url, h5Type, id, delayDuration, showClose, ...}).
     */
    public static H5Event parseH5Item(JSONObject json) throws JSONException {
        checkNotNull(json);
        return fill(new H5Event(), json);
    }

    public static H5Entry parseH5Entry(JSONObject json) throws JSONException {
        checkNotNull(json);
        // fill returns the same H5Entry it was given, so the entry-only keys below are added to
        // the already filled object.
        H5Entry entry = fill(new H5Entry(), json);
        entry.key = json.optString("key");
        entry.icon = json.optString("icon");
        entry.count = json.optInt("count");
        return entry;
    }

    public static VoteList parseVoteList(JSONObject json) throws JSONException {
        checkNotNull(json);
        VoteList vote = fill(new VoteList(), json);
        vote.key = json.optString("key");
        vote.icon = json.optString("icon");
        vote.title = json.optString("title");
        vote.endTime = json.optLong("endTime");
        vote.currentTime = json.optLong("currentTime");
        vote.count = json.optInt("count");
        return vote;
    }

    public static EmojiConfig toEmojiConfig(JSONObject json) throws JSONException {
        checkNotNull(json);
        EmojiConfig config = new EmojiConfig();
        config.id = json.optInt("id");
        config.type = json.optInt("type");
        config.enabled = json.optInt("enabled");
        config.url = json.optString("url");
        return config;
    }

    /**
     * Generic over the subtype so each caller gets back its own instance. Two keys land under
     * other names: delayDuration goes into delaySeconds, and showClose (an int) goes into
     * cancelable.
     */
    private static <T extends H5Event> T fill(T event, JSONObject json) {
        event.type = json.optInt("type");
        event.pollUrl = json.optString("pollUrl");
        event.url = json.optString("url");
        event.h5Type = json.optInt("h5Type");
        event.id = json.optString("id");
        event.delaySeconds = json.optLong("delayDuration");
        event.cancelable = json.optInt("showClose");
        event.fullScreen = json.optInt("fullScreen");
        // optJSONObject gives null when the key is absent or is not an object; position then
        // returns null, and the event has no size for that orientation.
        event.portraitPosition = position(json.optJSONObject("portrait"));
        event.landscapePosition = position(json.optJSONObject("landscape"));
        return event;
    }

    /**
     * Width, height and aspectRatio default to 0 when absent. aspectRatio is read with optInt, so
     * a value of 1.5 is stored as 1.
     */
    private static H5Positon position(JSONObject json) {
        if (json == null) {
            return null;
        }
        H5Positon position = new H5Positon();
        position.mWidth = json.optInt("width");
        position.mHeight = json.optInt("height");
        position.mAspectRadio = json.optInt("aspectRatio");
        return position;
    }

    /**
     * This is the only check that throws; every field read after it uses opt getters and cannot
     * fail on a missing key.
     */
    private static void checkNotNull(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("no item");
        }
    }
}
