/*
 * Loads the profile page's data into a HomeContract view. A refresh shows the cached user card at
 * once, fetches the room space detail, and fetches the first timeline page; a load-more fetches
 * the next page from the saved breakpoint. The current user id is read from PlayUrlCache's expire
 * time. A sequence counter and a user-id check make sure only the latest answer, and only one for
 * the user still shown, reaches the view.
 */
package com.jalvebex.miroro.lite.view.home;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.cache.PlayUrlCache;
import com.jalvebex.miroro.lite.api.cache.UserProfileCache;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.SpaceDetailVo;
import com.jalvebex.miroro.lite.bean.TimelineVo;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppLogger;

import java.util.List;

public class HomePresenter implements HomeContract.Presenter{
    /**
     * Set while a timeline request is out. It blocks only load-more calls.
     */
    private boolean requesting = false;
    /**
     * Increases with each timeline request. A callback applies its answer only if its captured
     * number is still the latest.
     */
    private int requestSeq = 0;
    private HomeContract.View view;

    /**
     * Paging cursor from the last accepted page. Null means the first page.
     */
    private String breakpoint;

    public HomePresenter(@NonNull HomeContract.View view) {
        this.view = view;
        // Registers itself with the view, so creating this object is all that is needed to connect
        // the two.
        this.view.setPresenter(this);
    }

    @Override
    public void onStop() {
        // Clears the flag, so load-more works again after returning to the page, even if an answer
        // was lost.
        requesting = false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void setRefreshing(boolean refresh) {
        // A refresh (another user, or the same again) is not held back by a page in flight.
        if (requesting && !refresh) {
            AppLogger.logValue("HomePresenter", "getTimeLine is Requesting");
            return;
        }
        // The user id to load; -1 is written when the page is hidden or destroyed.
        final long uid = PlayUrlCache.getInstance().getExpireTime();
        if (uid < 0) { //非法数据不加载
            return;
        }
        requesting = true;
        // Example: a load-more takes seq 3, then a refresh takes seq 4. When seq 3's answer comes
        // back it is ignored, and requesting stays set until seq 4 answers.
        final int seq = ++requestSeq;
        if (refresh) {
            breakpoint = null;
            UserCardFullVo userCardFullVo = UserProfileCache.getInstance().loadUserCard(uid);
            // Without a cached card, the room id stays -1 and showUser receives null.
            long roomId = -1;
            UserVo user = null;
            if (userCardFullVo != null && userCardFullVo.userCardInfo != null) {
                roomId = userCardFullVo.userCardInfo.getRoomId();
                user = userCardFullVo.userCardInfo;
            }
            if (view != null) {
                view.showUser(user);
            }
            // A failed room-space call is ignored; the header keeps whatever showUser left.
            MiroroApi.getRoomSpace(roomId, uid, new DefaultKSHttpCallback() {
                @Override
                public void onResultWithData(String responseBodyString, String message, String data) {
                    SpaceDetailVo vo = JSON.parseObject(data, SpaceDetailVo.class);
                    if (view != null) {
                        view.showSpaceDetail(vo);
                    }
                }

                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message) {

                }
            });
        }
        MiroroApi.getTimeline(uid, breakpoint, new TimelineHttpCallback(uid) {
            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                // Only the latest request may clear the flag on failure, so an old failure cannot
                // unblock load-more while a newer request is out.
                if (seq == requestSeq) {
                    requesting = false;
                }
            }

            @Override
            public void onTimelineResult(long timelineId, String breakpoint, int count, List<TimelineVo> list) {
                // an answer superseded by a later request is dropped
                if (seq != requestSeq) {
                    return;
                }
                // Cleared before the user check, so an answer for a user no longer shown still
                // ends the in-flight state.
                requesting = false;
                // an answer for a user no longer shown is dropped
                if (timelineId != PlayUrlCache.getInstance().getExpireTime()) {
                    return;
                }
                HomePresenter.this.breakpoint = breakpoint;
                if (view != null) {
                    view.showTimeline(refresh, count, list);
                }
            }
        });
    }
}
