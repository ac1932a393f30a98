/*
 * Drives the main live-list screen. setRefreshing pages the index list from MiroroApi with a
 * breakpoint cursor, prefetches play URLs for the first two entries and hands the items to the
 * view. isNavItemSelected chooses a stream URL, taking a cached one before the response, then
 * starts the player, the danmu timer and slide feedback for the item. recordedItems,
 * frequencyCounts, playingItem, pendingKey and isLastItem are shared state: clicks record items,
 * onStatusChanged caps retries per key, and a refresh clears the records. Most callbacks check
 * view.isAttached() before touching the view.
 */
package com.jalvebex.miroro.lite.view.main;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.AppConstants;
import com.jalvebex.miroro.account.AccountManager;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.cache.PlayUrlCache;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.AdItemVo;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.bean.FollowListLiveVo;
import com.jalvebex.miroro.lite.bean.FollowListVo;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.PlayUrlDetailVo;
import com.jalvebex.miroro.lite.bean.PlayUrlVo;
import com.jalvebex.miroro.lite.bean.RoomExpandFullVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.task.HeartBeatTask;
import com.jalvebex.miroro.lite.task.PlayUrlTask;
import com.jalvebex.miroro.lite.task.RoomInfoTask;
import com.jalvebex.miroro.lite.task.SlideFeedbackTask;
import com.jalvebex.miroro.lite.task.TimerDanmuTask;
import com.jalvebex.miroro.lite.timer.listener.DanmuListener;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.main.callback.AdCallback;
import com.jalvebex.miroro.lite.view.main.callback.PkInfoCallback;
import com.jalvebex.miroro.lite.view.main.callback.PlayQosTracker;
import com.jalvebex.miroro.lite.view.main.danmu2.DanmuRenderer;
import com.jalvebex.miroro.lite.view.usercard.UserCardCallback;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.onething.xylive.XYLiveSDK;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainPresenter2 implements MainContract.Presenter {
    private static final String TAG = "MainPresenter";

    // 主页视图
    private MainContract.View2 view;
    // 停止后恢复时是否需要重新获取列表
    private boolean resumePending = false;

    //当前页数
    private String pageBreakpoint;
    //是否为第一页，方便进行刷新，如果是第一页，则会去做刷新
    private boolean firstPage = true;

    private final int maxRetry = 2;
    // 已记录的列表项
    private Map<String, NavListItemVo> recordedItems = new LinkedHashMap<>();
    // 每个直播间失败重试次数
    private Map<String, Long> frequencyCounts = new LinkedHashMap<>();
    // 正在播放的
    private NavListItemVo playingItem = null;
    // 等待加载的直播间Key
    private String pendingKey = null;
    // 是否正在加载
    private boolean loading = false;
    // 频率限制
    private final long frequencyLimit = 3;
    // 是否为最后一标签
    private boolean isLastItem = false;
    /**
     * Paging cursor for the subscribed-live list in onLoadingChanged. A null value requests the
     * first page, and each successful response replaces it.
     */
    private String followBreakpoint;
    /**
     * Danmu history for the current room. beginPlayView clears it, the danmu timer and onDanmuSent
     * append to it, and the timer trims it to the newest 500. getDanmuItems returns this same
     * list.
     */
    private List<DanmuItemsVo> danmuItems = new ArrayList<>();

    /**
     * The constructor registers itself on the view, so the view must accept setPresenter at
     * construction time.
     */
    public MainPresenter2(@NonNull MainContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onStart() {
        // Only an onStart that follows onStop reloads the list, and it does so without forcing.
        // The first onStart does nothing because resumePending starts false.
        if (resumePending) {
            setRefreshing(false);
        }
        resumePending = false;
    }

    @Override
    public void onStop() {
        resumePending = true;
    }

    @Override
    public void setRefreshing(boolean showLoading) {
        // A call made while a request is in flight is dropped, not queued; it only calls
        // view.showEmpty().
        if (loading) {
            AppLogger.logWarning(TAG, "正在获取列表", new Object[0]);
            if (view.isAttached()) {
                view.showEmpty();
            }
            return;
        }

        loading = true;
        if (view.isAttached()) {
            if (view.isRefreshing()) {
                view.hideLoading();
            }
        }
        // The request refreshes when forced or on the very first load, and a refresh drops the
        // breakpoint so page one is fetched. For example, after the first call firstPage is false,
        // so setRefreshing(false) sends the saved breakpoint and the view appends the next page.
        boolean refresh = showLoading || firstPage;
        if (refresh) {
            pageBreakpoint = null;
        }
        AppLogger.logValue(TAG, "getList forceUpdate = " + showLoading + ", refresh = " + refresh);
        MiroroApi.requestIndex(pageBreakpoint, refresh, new DefaultKSHttpCallback() {

            @Override
            public void onResultWithData(String responseBodyString, String message, String response) {
                // loading is reset before any early return, so an empty body or bad JSON can't
                // leave later calls blocked.
                loading = false;
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                JSONObject data = null;
                try {
                    data = JSON.parseObject(response);
                } catch (Exception e) {
                    AppLogger.logError(TAG, "parseJson Error", new Object[0]);
                }
                if (data == null) {
                    return;
                }
                // The breakpoint is stored even when the page has no items.
                pageBreakpoint = data.getString("breakpoint");
                String items = data.getString("items");
                if (TextUtils.isEmpty(items)) {
                    return;
                }
                List<NavListItemVo> itemsVo = JSONArray.parseArray(items, NavListItemVo.class);
                if (refresh && !AppUtils.isEmpty(itemsVo)) {
                    ServerConfig.loadSavedName().equals("https");
                }
                // On refresh, records and the playing item are dropped before the new list is
                // shown, since their keys belong to the old list.
                if (refresh) {
                    clearRecords();
                }
                prefetchStreams(itemsVo);
                if (view.isAttached()) {
                    view.showNavList(refresh, itemsVo);
                    view.showEmpty();
                } else {
                    AppLogger.logError(TAG, "is not Active", new Object[0]);
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                loading = false;
                if (view.isAttached()) {
                    view.showEmpty();
                    view.showMessage(httpCode, message);
                } else {
                    AppLogger.logError(TAG, "is not Active", new Object[0]);
                }
            }
        });
        // firstPage turns false as soon as the request is sent, not when it succeeds.
        firstPage = false;
    }

    @Override
    public boolean isNavItemVisible(NavListItemVo item) {
        // A visible item starts playback as a non-retry call.
        return isNavItemSelected(false, item);
    }

    //开始播放
    @Override
    public boolean isNavItemSelected(final boolean isRetry, final NavListItemVo item) {
        // Returns false for a null item, or on a non-retry call for the item already playing.
        // Otherwise it returns true at once while the URL request runs asynchronously. A retry
        // (from onStatusChanged) skips the same-key check and beginPlayView, and only requests the
        // URL again.
        if (item == null) {
            return false;
        }
        final String key = item.getKey();
        if (!isRetry && isRoomValid(key)) {
            AppLogger.logWarning(TAG, "startPlay same key " + key + ", PlayingItem " + playingItem, new Object[0]);
            return false;
        }

        // playingItem is set before the request so that isRoomValid checks in the danmu and PK
        // callbacks match this key.
        playingItem = item;
        final String targetKey = item.targetKey;
        PlayUrlCache.getInstance().setPlayKey(item.getSc());
        PlayUrlCache.getInstance().setLoadTime(item.getUid());
        AppLogger.logValue(TAG, "startPlay " + targetKey);
        if (!isRetry) {
            //player loading
            beginPlayView(item);
        }

        //请求取播放地址
        NavListItemMetaVo metaVo = item.meta;
        //直播类型
        int liveType = (metaVo == null || metaVo.liveType <= 0) ? 2 : metaVo.liveType;
        String livePlayTerminal = (4 == liveType) ? "" : "";
        //缓存的播放地址
        final PlayUrlVo cacheUrlBean = PlayUrlCache.getInstance().getPlayUrl();
        final PlayUrlDetailVo cacheUrlBeanDetail = PlayUrlCache.getInstance().getPlayUrlDetail();
        PlayUrlCache.getInstance().clear();
        PlayUrlTask.getInstance().getPlayUrl(targetKey, livePlayTerminal, new PlayUrlTask.PlayUrlCallback() {
            @Override
            public void onSuccess(String key, List<PlayUrlVo> response) {
                PlayUrlVo items = cacheUrlBean;
                // Without a cached URL, the first entry with type 1 and protocol 2 wins. Failing
                // that, the first type-1 entry is used, and failing that, response.get(0). For
                // example, [type 2, type 1/protocol 1, type 1/protocol 2] picks the third entry,
                // and [type 2, type 1/protocol 1] picks the second.
                if (items == null && !AppUtils.isEmpty(response)) {
                    PlayUrlVo fallback = null;
                    for (PlayUrlVo item : response) {
                        if (item.getType() == 1) {
                            if (fallback == null) {
                                fallback = item;
                            }
                            if (2 == item.getProtocol()) {
                                items = item;
                                break;
                            }
                        }
                    }
                    if (items == null) {
                        if (fallback != null) {
                            items = fallback;
                        } else {
                            items = response.get(0);
                        }
                    }
                }
                AppLogger.logValue(TAG, "onGetPlayUrl " + key);
                if (view.isAttached()) {
                    boolean useP2p = false;
                    String playurl = null;
                    boolean isThreshold = false;
                    PlayQosTracker tracker = null;
                    // If items is still null (no cache and an empty response), playurl stays null
                    // and the view receives showRoomAction with code -1.
                    if (items != null) {
                        useP2p = items.getIsUseP2p() > 0;
                        isThreshold = items.getType() == 2;
                        List<PlayUrlDetailVo> urlDetails = items.getUrlDetails();
                        if (urlDetails != null) {
                            int definitionType = Integer.MAX_VALUE;
                            int liveSourceId = Integer.MAX_VALUE;
                            // Without a cached detail, the lowest definitionType wins, and strict
                            // < keeps the first entry on ties. For example, definitions 3, 1, 1
                            // pick the second entry. If every detail reports Integer.MAX_VALUE,
                            // none is chosen and playurl stays null.
                            if (cacheUrlBeanDetail == null) {
                                for (PlayUrlDetailVo detail : urlDetails) {
                                    final int currentDefinition = detail.getDefinitionType();
                                    if (currentDefinition < definitionType) {
                                        definitionType = currentDefinition;
                                        liveSourceId = detail.getLiveSourceId();
                                        playurl = detail.getUrl();
                                    }
                                }
                            } else {
                                definitionType = cacheUrlBeanDetail.getDefinitionType();
                                liveSourceId = cacheUrlBeanDetail.getLiveSourceId();
                                playurl = cacheUrlBeanDetail.getUrl();
                            }
                            // A tracker is built only when urlDetails is present. If no detail was
                            // chosen, it carries the MAX_VALUE starting values as strings.
                            tracker = new PlayQosTracker(key,
                                    String.valueOf(items.getProtocol()),
                                    String.valueOf(definitionType),
                                    playurl, String.valueOf(liveSourceId), null);
                        }
                    }
                    String realUrl = "";
                    if (!TextUtils.isEmpty(playurl)) {
                        // When the P2P flag is set, the URL goes through XYLiveSDK.a before it
                        // reaches the player.
                        if (useP2p) {
                            realUrl = XYLiveSDK.a(playurl);
                        } else {
                            realUrl = playurl;
                        }
                        view.showPlayer(key, isThreshold, realUrl, tracker);
                    } else {
                        view.showRoomAction(key, -1, "empty play url");
                    }
                } else {
                    AppLogger.logError(TAG, "is not Active", new Object[0]);
                }
            }

            @Override
            public void onError(String key, int code, String errorMessage) {
                AppLogger.logValue(TAG, "onError " + key
                        + ", code " + code + " message " + errorMessage);
                if (view.isAttached()) {
                    view.showRoomAction(key, code, errorMessage);
                }
            }
        });
        //如果是最后一个标签会手动的进行刷新
        if (!isRetry && isLastItem) {
            // Starting the last recorded item triggers a non-forced load of the next page.
            // pendingKey stores this key so that beginPlayView won't mark it as last again on a
            // later start.
            pendingKey = key;
            setRefreshing(false);
        }
        return true;
    }

    //不再播放
    @Override
    public boolean isNavItemPinned(NavListItemVo item) {
        // Only tells the view through notifyStop; playingItem and the records are left unchanged.
        if (item == null) {
            return false;
        }
        AppLogger.logValue(TAG, "stopPlay " + item.targetKey + ", playingKey = " + getPlayingKey());
        notifyStop(item);
        return true;
    }

    @Override
    public boolean isNavItemExpanded(NavListItemVo item) {
        // A full stop: it notifies the view like isNavItemPinned, then stops the danmu timer,
        // slide feedback and heartbeat tasks.
        isNavItemPinned(item);
        //关闭弹幕任务
        TimerDanmuTask.getInstance().stop();
        //关闭划屏
        SlideFeedbackTask.getInstance().stop();
        //关闭心跳包
        HeartBeatTask.getInstance().stop();
        return true;
    }

    private void prefetchStreams(final List<NavListItemVo> data) {
        if (!AppUtils.isEmpty(data)) {
            // Only the first two items are prefetched, through the getPlayUrl overload that takes
            // no callback. A five-item list prefetches indices 0 and 1.
            int toIndex = Math.min(2, data.size());
            List<NavListItemVo> displayItems = data.subList(0, toIndex);
            for (NavListItemVo vo : displayItems) {
                final String targetKey = vo.targetKey;
                String livePlayTerminal = "";
                //直播类型
                NavListItemMetaVo metaVo = vo.meta;
                int liveType = (metaVo == null || metaVo.liveType <= 0) ? 2 : metaVo.liveType;
                if (4 == liveType) {
                    livePlayTerminal = "";
                }
                PlayUrlTask.getInstance().getPlayUrl(targetKey, livePlayTerminal);
            }
        }
    }

    @Override
    public void onNavItemClick(NavListItemVo item) {
        if (item == null) {
            return;
        }
        final String key = item.getKey();
        // recordedItems keeps insertion order. Removing before put moves a different instance with
        // the same key to the end, while re-putting the same instance keeps its place.
        // beginPlayView treats the last key as the last item, so this order matters.
        NavListItemVo itemVo = recordedItems.get(key);
        if (itemVo != null && itemVo != item) {
            AppLogger.logValue(TAG, "recordItem remove  " + key);
            recordedItems.remove(key);
        }
        recordedItems.put(key, item);
    }

    @Override
    public void onNavItemLongClick(NavListItemVo item) {
        if (item == null) {
            return;
        }
        final String key = item.getKey();
        // A long click drops the key from the records, so onStatusChanged can no longer find an
        // item for it.
        if (recordedItems.containsKey(key)) {
            AppLogger.logValue(TAG, "removeItem remove  " + key);
            recordedItems.remove(key);
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Returns true only when there is a playing item whose key is non-empty.
        return playingItem != null && !TextUtils.isEmpty(playingItem.getKey());
    }

    @Override
    public boolean isRoomValid(String key) {
        //判断当前播放的和以后播放房间有没有改变
        return key != null && playingItem != null && key.equals(playingItem.getKey());
    }

    public String getPlayingKey() {
        return playingItem != null ? playingItem.getKey() : null;
    }

    @Override
    public NavListItemVo getCurrentNavItem() {
        return playingItem;
    }

    /**
     * 是否可以重复拿起视频
     *
     * @param key key
     * @return true 可以拿起 false不能拿起
     */
    private boolean canRequest(String key) {
        // A null count means no attempt has been counted yet. Otherwise the key may be requested
        // while its count is below frequencyLimit (3).
        Long count = frequencyCounts.get(key);
        return count == null || count < frequencyLimit;
    }

    @Override
    public void onStatusChanged(final boolean isRetry, @NonNull final String key) {
        // A retry resets the key's count; each other call adds one before requesting again. For
        // example, the first three calls for a key store 1, 2 and 3 and each requests the URL,
        // while the fourth finds 3, which is not below 3, and shows "error too frequently".
        NavListItemVo itemVo = recordedItems.get(key);
        if (isRetry) {
            frequencyCounts.remove(key);
        }
        if (canRequest(key)) {
            if (!frequencyCounts.containsKey(key)) {
                frequencyCounts.put(key, 1L);
            } else {
                Long count = frequencyCounts.get(key);
                if (count != null) {
                    count += 1;
                    frequencyCounts.put(key, count);
                }
            }
            // itemVo is null when the key was never recorded or the records were cleared.
            // isNavItemSelected then returns false and does nothing.
            isNavItemSelected(true, itemVo);
        } else {
            if (view.isAttached()) {
                view.showRoomAction(key, -1, "error too frequently");
            }
        }
    }

    @Override
    public boolean isRoomClosed(String key) {
        // True when the key is non-empty and still present in recordedItems.
        return !TextUtils.isEmpty(key) && recordedItems.containsKey(key);
    }

    /**
     * Resets playback tracking. isLastItem is left as is until the next beginPlayView recomputes
     * it.
     */
    private void clearRecords() {
        recordedItems.clear();
        pendingKey = null;
        playingItem = null;
    }

    @Override
    public void onNavItemShow(NavListItemVo item) {
        if (item == null) {
            return;
        }
        //进行划屏操作
        resolveInsertSource(item);
        // Slide feedback is sent first, while isLastItem and the view still reflect the current
        // item; the stop notice and the record reset follow.
        isNavItemPinned(item);
        clearRecords();
    }

    @Override
    public void onNavItemHide(NavListItemVo item) {
        if (item == null) {
            return;
        }
        AppLogger.logValue(TAG, "onHideDetail " + item.targetKey);
        // Sets state 0, so the next beginPlayView won't call onNavItemSelect.
        SlideFeedbackTask.getInstance().setState(0);
    }

    @Override
    public void onNavItemSelect(final NavListItemVo item) {
        if (item == null) {
            return;
        }
        final String key = item.targetKey;
        AppLogger.logValue(TAG, "onShowDetail " + key);
        // Makes three independent requests. Room info and expand info use targetKey. The PK
        // request is tied to getKey(), and its result is dropped if that room is no longer the one
        // playing.
        RoomInfoTask.getInstance().getRoomInfo(key, new RoomInfoTask.RoomInfoCallback() {

            @Override
            public void onSuccess(final String key, final RoomFullVo response) {
                if (view.isAttached()) {
                    view.showRoomInfo(key, response);
                }
            }

            @Override
            public void onError(String key, int code, String msg) {
                ToastUtil.showText(msg);
            }
        });

        RoomInfoTask.getInstance().getRoomExpandInfo(key, new RoomInfoTask.RoomExpandCallback() {

            @Override
            public void onSuccess(String key, RoomExpandFullVo response) {
                // The danmu color mapping is updated even when the view is detached.
                DanmuRenderer.updateColorMapping(response.barrageColorMapping);
                if (view.isAttached()) {
                    view.showRoomExpand(key, response);
                }
            }

            @Override
            public void onError(String key, int code, String msg) {
                ToastUtil.showText(msg);
            }
        });

        MiroroApi.getPkLiveInfo(key, new PkInfoCallback(item.getKey()) {
            @Override
            public void onPkInfo(DanmuPKInfoVo bean) {
                if (!isRoomValid(roomId)) {
                    return;
                }
                if (view != null && view.isAttached()) {
                    view.showPkInfo(bean);
                }
            }
        });
        //开启划屏
        SlideFeedbackTask.getInstance().setState(1);
    }

    public void sendDanmu(final String roomId, final String content) {
        MiroroApi.sendChatMessage(roomId, content, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                if (view == null || !view.isAttached()) {
                    return;
                }
                // Parses the echoed danmu and passes it to the view.
                DanmuItemsVo itemsVo = JSON.parseObject(data, DanmuItemsVo.class);
                view.showDanmuItems(itemsVo);
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                if (view == null || !view.isAttached()) {
                    return;
                }
                // A 403 goes to the view's message handler. Other failures show the server
                // message, or a fixed string when the message is empty.
                if (httpCode == 403) {
                    view.showMessage(httpCode, message);
                } else if (TextUtils.isEmpty(message)) {
                    ToastUtil.showResText(R.string.main_detail_send_danmu_fail_tip);
                } else {
                    ToastUtil.showText(message);
                }
            }
        });
    }

    @Override
    public void onDanmuSent(boolean isLoggedIn, String targetKey, String content, DanmuItemsVo itemsVo) {
        // The danmu is added to local history whether or not the user is logged in; the network
        // send happens only when logged in.
        danmuItems.add(itemsVo);
        if (isLoggedIn) {
            sendDanmu(targetKey, content);
        }
    }

    @Override
    public void onTimedAction(String targetKey, long timeStamp) {
        MiroroApi.subscribe(targetKey, timeStamp, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                if (view == null || !view.isAttached()) {
                    return;
                }
                // On success the view is asked to redraw so it shows the new subscription state.
                view.refreshView();
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                if (view == null || !view.isAttached()) {
                    return;
                }
                // Errors are handled as in sendDanmu, but with the subscription failure string.
                if (httpCode == 403) {
                    view.showMessage(httpCode, message);
                } else if (TextUtils.isEmpty(message)) {
                    ToastUtil.showResText(R.string.main_item_subscribe_failure);
                } else {
                    ToastUtil.showText(message);
                }
            }
        });
    }

    @Override
    public void onAction(long userId, String roomId) {
        // The user card is shown only on success. Failures are logged with the raw response body.
        MiroroApi.getUserCard(userId, roomId, new UserCardCallback(userId) {

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                AppLogger.logValue(TAG, "getUserCard : " + responseBodyString);
            }

            @Override
            public void onUserCard(UserCardFullVo data) {
                if (view == null || !view.isAttached()) {
                    return;
                }
                view.showUserCard(data);
            }
        });
    }

    @Override
    public void onLoadingChanged(boolean isRefresh) {
        // A refresh restarts from the first page of the subscribed list, and isRefresh is passed
        // to the view so it can replace or append. A failure sends (false, null).
        if (isRefresh) {
            followBreakpoint = null;
        }
        MiroroApi.getSubscribedLiveList(followBreakpoint, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                if (view == null || !view.isAttached()) {
                    return;
                }
                FollowListVo followListVo = JSON.parseObject(data, FollowListVo.class);
                FollowListLiveVo subscriberLiveList = followListVo == null ? null : followListVo.subscriberLiveList;
                if (subscriberLiveList != null) {
                    followBreakpoint = subscriberLiveList.breakpoint;
                    List<NavListItemVo> items = subscriberLiveList.items;
                    view.showMoreNavList(isRefresh, items);
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                if (view == null || !view.isAttached()) {
                    return;
                }
                view.showMoreNavList(false, null);
            }
        });
    }

    /**
     * Returns the insert source and sends slide feedback. A non-empty insertFrom is mapped by
     * AppUtils.getSourceType, and values 4 or 5 force the refresh flag. Otherwise the source is 1
     * for the last item and 2 for any other, whatever the view state. Sub-items are fetched only
     * for source 1. If refresh is not forced, it is set when the view is attached and not empty.
     * For example, no insertFrom, isLastItem true and a non-empty attached view give source 1 and
     * refresh 1.
     */
    private int resolveInsertSource(NavListItemVo item) {
        int insertSource;
        String from = item.getInsertFrom();
        boolean refresh = false;
        List<NavListItemVo> viewCount = null;
        if (!TextUtils.isEmpty(from)) {
            insertSource = AppUtils.getSourceType(from);
            if (insertSource == 5 || insertSource == 4) {
                refresh = true;
            }
        } else {
            if (view == null || !view.isAttached()) {
                insertSource = (isLastItem ? 1 : 2);
            } else {
                if (isLastItem) {
                    insertSource = 1;
                } else {
                    insertSource = 2;
                }
            }
        }

        if (insertSource == 1) {
            viewCount = (view != null) ? view.getSubNavItems(item) : null;
        }
        if (!refresh) {
            refresh = (view != null && view.isAttached()) ? !view.isEmpty() : false;
        }
        SlideFeedbackTask.getInstance().sendSlideFeedback(insertSource, refresh ? 1 : 0, item, viewCount);
        return insertSource;
    }

    //播放前的ui
    private void beginPlayView(NavListItemVo item) {
        if (item == null) {
            return;
        }
        if (view != null && view.isAttached()) {
            view.showNavItem(item);
        }
        // isLastItem is recomputed on every non-retry start. It is true only when the item's key
        // equals the most recently recorded key and differs from pendingKey. With records A, B, C
        // and pendingKey null, starting C sets it true.
        isLastItem = false;
        String key = item.getKey();
        if (key != null && !recordedItems.isEmpty()) {
            Set<String> keySet = recordedItems.keySet();
            Object[] array = new String[keySet.size()];
            keySet.toArray((String[]) array);
            if (key.equals(array[array.length - 1]) && !key.equals(pendingKey)) {
                isLastItem = true;
            }
        }
        // This must run after isLastItem is updated, since the source depends on it.
        int source = resolveInsertSource(item);
        // The state is read before start(), and state 1 also loads room details for the new item.
        int state = SlideFeedbackTask.getInstance().getState();
        SlideFeedbackTask.getInstance().start(source, state, item);
        final String targetKey = item.targetKey;
        AppLogger.logValue(TAG, "beginView " + targetKey);
        if (state == 1) {
            onNavItemSelect(item);
        }
        // History is cleared before the new room's danmu timer starts, so old messages don't mix
        // in.
        danmuItems.clear();
        //开启弹幕任务
        TimerDanmuTask.getInstance().start(targetKey, new DanmuListener(item.getKey()) {
            @Override
            public void onDanmu(DanmuFullVo data) {
                // Deliveries for a room that is no longer playing are ignored, by comparing the
                // listener's roomId with the playing key.
                if (!isRoomValid(roomId)) {
                    return;
                }
                if (data != null && !AppUtils.isEmpty(data.items)) {
                    danmuItems.addAll(data.items);
                }
                // The list is capped at the newest 500 entries. With 520 entries, the oldest 20
                // are removed.
                int currentSize = danmuItems.size();
                int max = 500;
                if (currentSize > max) {
                    danmuItems.subList(0, currentSize - max).clear();
                }
                if (view.isAttached()) {
                    view.showDanmu(data);
                }
            }
        });
    }

    @Override
    public List<DanmuItemsVo> getDanmuItems() {
        // Callers get the live list, which the danmu timer and onDanmuSent keep changing.
        return danmuItems;
    }

    //暂停板ui
    private void notifyStop(final NavListItemVo item) {
        if (item == null) {
            return;
        }
        if (view != null && view.isAttached()) {
            view.showNavDetail(item);
        }
    }

    @Override
    public void onRefresh() {
        // Ads are requested only for a logged-in user with a playing item that has a targetKey.
        // The three ad codes are joined with commas, and failures are ignored.
        String uid = AccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        final NavListItemVo item = getCurrentNavItem();
        if (item == null || TextUtils.isEmpty(item.targetKey)) {
            return;
        }
        String codes = AppConstants.AD_CODE_HEADER + "," + AppConstants.AD_CODE_FULL_SCREEN + "," + AppConstants.AD_CODE_FOOTER;
        MiroroApi.getAdverts(codes, item.targetKey, new AdCallback() {
            @Override
            public void onAdListLoaded(List<AdItemVo> data) {
                if (view == null || !view.isAttached()) {
                    return;
                }
                view.showAds(data);
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {

            }
        });
    }
}
