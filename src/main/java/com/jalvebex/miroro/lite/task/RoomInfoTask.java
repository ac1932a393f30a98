/*
 * Issues room-detail and extended room-detail requests through MiroroApi without caching, so each
 * call goes to the network. Each request captures roomId and the caller's callback in an anonymous
 * DefaultKSHttpCallback. The reply is parsed with fastjson into RoomFullVo or RoomExpandFullVo and
 * handed back through the matching notify helper, with roomId echoed so one callback can tell
 * several rooms apart. A null callback makes a call fire-and-forget.
 */
package com.jalvebex.miroro.lite.task;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.RoomExpandFullVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.utils.AppLogger;

/**
 * 房间信息的请求
 */
public class RoomInfoTask {

    private static RoomInfoTask instance = new RoomInfoTask();

    public static RoomInfoTask getInstance() {
        return instance;
    }

    private RoomInfoTask() {
    }

    /**
     * Concurrent calls for the same room are not merged; each issues its own request.
     */
    public void getRoomInfo(final String roomId, final RoomInfoCallback callback) {
        AppLogger.logValue("RoomInfoTask", "getRoomInfo roomId = " + roomId);

        MiroroApi.getRoom(roomId, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                // The parsed object is passed on without a null or content check, so callers
                // receive whatever fastjson yields.
                RoomFullVo roomFullVo = JSON.parseObject(data, RoomFullVo.class);

                notifyRoomInfo(roomId, callback, roomFullVo);
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                // onError receives the HTTP status code and message exactly as delivered.
                notifyRoomInfoError(roomId, callback, httpCode, message);
            }
        });
    }

    public void getRoomExpandInfo(final String roomId, final RoomExpandCallback callback) {
        AppLogger.logValue("RoomInfoTask", "getRoomExpandInfo roomId = " + roomId);

        // Same flow as getRoomInfo, but parsed into RoomExpandFullVo and routed to a
        // RoomExpandCallback.
        MiroroApi.getRoomExpand(roomId, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                RoomExpandFullVo roomFullVo = JSON.parseObject(data, RoomExpandFullVo.class);

                notifyRoomExpandInfo(roomId, callback, roomFullVo);
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                notifyRoomExpandError(roomId, callback, httpCode, message);
            }
        });
    }

    /**
     * The four notify helpers differ only in callback type, and each skips a null callback.
     */
    private void notifyRoomInfo(String roomId, RoomInfoCallback callback, RoomFullVo roomFullVo) {
        if (callback != null) {
            callback.onSuccess(roomId, roomFullVo);
        }
    }

    private void notifyRoomInfoError(String roomId, RoomInfoCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onError(roomId, code, msg);
        }
    }

    private void notifyRoomExpandInfo(String roomId, RoomExpandCallback callback, RoomExpandFullVo roomExpandFullVo) {
        if (callback != null) {
            callback.onSuccess(roomId, roomExpandFullVo);
        }
    }

    private void notifyRoomExpandError(String roomId, RoomExpandCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onError(roomId, code, msg);
        }
    }

    /**
     * 回调方法
     */
    public interface RoomInfoCallback {
        /**
         * roomId is the one passed to getRoomInfo, letting a shared callback match replies to
         * rooms.
         */
        void onSuccess(String roomId, RoomFullVo roomFullVo);

        /**
         * code is the httpCode from onResultWithCode.
         */
        void onError(String roomId, int code, String msg);
    }

    /**
     * 回调方法
     */
    public interface RoomExpandCallback {
        void onSuccess(String roomId, RoomExpandFullVo roomExpandFullVo);

        void onError(String roomId, int code, String msg);
    }
}
