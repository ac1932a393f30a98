/*
 * Keeps the state of the current room's detail screen: icon and bang settings, the nav, gift bar
 * and bottom sheet item lists, and five helpers for bang, betting, voting, lucky draws and red
 * packets. Server value objects are converted to the player library's models by writing them to
 * JSON with fastjson and reparsing that text with org.json based parsers; items that fail to parse
 * are dropped. Each helper's listener, and each EventBus handler, forwards to
 * view.getSecondaryPlayer() and does nothing while no view is attached or the view has no
 * secondary player. attachView and detachView must be called in pairs, since attachView registers
 * the presenter on the EventBus for ButtonUIEvent, MessageEvent and MapEvent. onRoomEnter resets
 * all helpers before handing the new room id to three of them.
 */
package com.jalvebex.miroro.lite.view.main;

import android.support.v4.util.SparseArrayCompat;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.event.bus.model.MapEvent;
import com.jalvebex.miroro.event.bus.model.MessageEvent;
import com.jalvebex.miroro.parser.JsonConverter;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.constants.AutoBang;
import com.jalvebex.miroro.constants.BangInfo;
import com.jalvebex.miroro.constants.BangListInfo;
import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.constants.IconConfig;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.bean.DanmuBgItemsVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.REInteractionDetailVo;
import com.jalvebex.miroro.lite.bean.RoomBangListVo;
import com.jalvebex.miroro.lite.bean.RoomExpandAutoBangVo;
import com.jalvebex.miroro.lite.bean.RoomExpandBottomListVo;
import com.jalvebex.miroro.lite.bean.RoomExpandConfigVo;
import com.jalvebex.miroro.lite.bean.RoomExpandFullVo;
import com.jalvebex.miroro.lite.bean.RoomExpandIconConfigVo;
import com.jalvebex.miroro.lite.bean.RoomExpandInteractionVo;
import com.jalvebex.miroro.lite.bean.RoomExpandRedEnvelopeVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.bean.NavListItemUtils;
import com.jalvebex.miroro.player.ui.bang.BangController;
import com.jalvebex.miroro.player.ui.bet.BetResultPoller;
import com.jalvebex.miroro.player.ui.button.ButtonUIEvent;
import com.jalvebex.miroro.player.ui.h5.model.H5Entry;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;
import com.jalvebex.miroro.player.ui.h5.model.H5Item;
import com.jalvebex.miroro.player.ui.h5.model.VoteList;
import com.jalvebex.miroro.player.ui.h5.vote.VoteManager;
import com.jalvebex.miroro.player.ui.h5.luckydraw.LuckyDrawManager;
import com.jalvebex.miroro.player.ui.h5.redpacket.RedPacketManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.utils.StringUtils;

/**
 * 界面展示逻辑
 */

public class MainPresenter {
    /**
     * Null outside attachView/detachView; every callback checks it before reaching the secondary
     * player.
     */
    MainSubContentView view;

    /**
     * Set by onRoomEnter and by updateRoomInfo; onMapEvent compares incoming ids against it.
     */
    private String roomId;
    // 入口配置
    private IconConfig iconConfig = new IconConfig();
    // 喇叭设置
    private BangInfo bangInfo = new BangInfo();
    // 喇叭 icon
    private String bangIcon = null;
    /**
     * Rebuilt from scratch by each updateNavItems call.
     */
    private List<ListItem> navItems = new ArrayList<>();
    /**
     * Bang levels to their list entries, filled by updateRoomInfo and read by updateBangInfo to
     * choose bangIcon.
     */
    private SparseArrayCompat<BangListInfo> bangListInfos = new SparseArrayCompat<>();
    // 自动小喇叭
    private AutoBang autoBang = new AutoBang();

    // 礼物栏 icon
    private List<ListItem> giftBarNavItems = new ArrayList<>();

    // 底部 sheet
    private List<ConfigDetail> bottomItems = new ArrayList<>();

    // H5 items the room's pages show through MainSubView.showPrimaryH5 and the like
    H5Event primaryH5Item;
    H5Event secondaryH5Item;
    H5Event tertiaryH5Item;

    /**
     * Resetting first clears the previous room's bets, votes, draws, packets and bang before the
     * new id is stored; red packets and bang get no room id.
     */
    public void onRoomEnter(String newRoomId) {
        betManager.reset();
        voteManager.reset();
        luckyDrawManager.reset();
        redPacketManager.reset();
        bangManager.reset();
        roomId = newRoomId;
        betManager.setRoomId(roomId);
        voteManager.setRoomId(roomId);
        luckyDrawManager.setRoomId(roomId);
    }

    /**
     * Registration must be undone by detachView, or the EventBus keeps delivering events to this
     * presenter.
     */
    public void attachView(MainSubContentView view) {
        // 订阅事件
        EventBus.register(this);
        this.view = view;
    }

    public void detachView() {
        EventBus.unregister(this);
        this.view = null;
    }

    public void updateIconConfig(RoomExpandConfigVo iconConfig) {
        // Writes into the existing bangConfig object rather than replacing it, so a Config already
        // returned by getBangConfig sees the new values.
        IconConfig.Config config = this.iconConfig.bangConfig;
        config.display = iconConfig.display;
        config.icon = iconConfig.icon;
        config.notifyIcon = iconConfig.notifyIcon;
        config.name = iconConfig.name;
    }

    public IconConfig.Config getBangConfig() {
        return iconConfig.bangConfig;
    }

    /**
     * Counts are stored as strings, points and level as they come.
     */
    public void updateBangInfo(DanmuBgItemsVo bangInfo) {
        this.bangInfo.mOnlineCount = String.valueOf(bangInfo.onlineCount);
        this.bangInfo.mReceivePoint = String.valueOf(bangInfo.receivePoint);
        this.bangInfo.mSubscriberCount = String.valueOf(bangInfo.subscriberCount);
        this.bangInfo.mCurPoint = bangInfo.currentPoint;
        this.bangInfo.mStartPoint = bangInfo.startPoint;
        this.bangInfo.mEndPoint = bangInfo.endPoint;
        this.bangInfo.mLevel = bangInfo.level;
        this.bangInfo.mRoomH5Data = bangInfo.h5Data;


        // The icon follows the level only when updateRoomInfo has loaded that level; otherwise
        // bangIcon keeps its earlier value. With levels 1 to 5 loaded, level 3 picks level 3's
        // icon.
        BangListInfo temp = bangListInfos.get(bangInfo.level);
        if (temp != null) {
            this.bangIcon = temp.icon;
        }
    }

    public BangInfo getBangInfo() {
        return bangInfo;
    }

    public String getBangIcon() {
        return bangIcon;
    }

    /**
     * Only stores the values, taking currentPoint as currentTime; unlike updateAutoBangVo it does
     * not push them to bangManager.
     */
    public void updateAutoBang(DanmuBgItemsVo bang) {
        this.autoBang.bangTime = bang.bangTime;
        this.autoBang.currentTime = bang.currentPoint;
        this.autoBang.isDone = bang.isDone;
    }

    /**
     * Bang updates are forwarded to the secondary player's embedded bang view.
     */
    public final BangController bangManager = new BangController(new BangController.BangListener() {

        @Override
        public void onUpdate(long serverTime, BangInfo info, String action) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.updateEmbeddedBang(serverTime, info, action);
        }
    });

    /**
     * A null bang zeroes the stored values; either time being zero then stops the push, so
     * bangTime 30 with currentTime 0 is stored but not sent to bangManager.
     */
    public void updateAutoBangVo(RoomExpandAutoBangVo bang) {
        if (bang == null) {
            this.autoBang.bangTime = 0;
            this.autoBang.currentTime = 0;
            this.autoBang.isDone = false;
        } else {
            this.autoBang.bangTime = bang.bangTime;
            this.autoBang.currentTime = bang.currentTime;
            this.autoBang.isDone = bang.isDone;
        }
        if (this.autoBang.currentTime == 0 || this.autoBang.bangTime == 0) {
            return;
        }
        bangManager.updateBang(this.autoBang);
    }

    /**
     * A null expand keeps the previous items, but a non-null one clears them first, so an empty
     * nav list leaves navItems empty.
     */
    public void updateNavItems(RoomExpandFullVo expand) {
        if (expand == null) {
            return;
        }
        this.navItems.clear();
        List<NavListItemVo> list = expand.expandNavList;
        if (!AppUtils.isEmpty(list)) {
            for (NavListItemVo item : list) {
                // Round-trips through JSON text so ResponseParser can build the library's ListItem
                // from the bean's fields.
                String json = JSON.toJSONString(item);
                try {
                    ListItem listItem = ResponseParser.parseListItem(new JSONObject(json));
                    navItems.add(listItem);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Returns the live list, which later updates clear and refill.
     */
    public List<ListItem> getNavItems() {
        return navItems;
    }

    public List<ListItem> getGiftBarNavItems() {
        return giftBarNavItems;
    }

    public List<ConfigDetail> getBottomItems() {
        return bottomItems;
    }

    /**
     * The bang list is replaced only when the new one is non-empty; a missing or empty list keeps
     * the previous levels.
     */
    public void updateRoomInfo(RoomFullVo room) {
        if (room != null && room.room != null) {
            this.roomId = String.valueOf(room.room.id);
        }
        if (room == null) {
            return;
        }
        List<RoomBangListVo> list = room.bangList;
        if (!AppUtils.isEmpty(list)) {
            bangListInfos.clear();
            for (RoomBangListVo item : list) {
                BangListInfo info = new BangListInfo();
                info.icon = item.icon;
                info.level = item.level;
                info.name = item.name;
                bangListInfos.put(info.level, info);
            }
        }
    }

    /**
     * Gift bar and bottom items are cleared even when the new data has none, while auto bang and
     * nav items follow their own null rules.
     */
    public void updateExpandFull(final RoomExpandFullVo expand) {
        if (expand == null) {
            return;
        }
        updateAutoBangVo(expand.autoBang);

        // 广告入口
        giftBarNavItems.clear();
        if (expand.ads != null && !AppUtils.isEmpty(expand.ads.giftBarAdNavList)) {
            List<NavListItemVo> barList = expand.ads.giftBarAdNavList;
            if (!AppUtils.isEmpty(barList)) {
                for (NavListItemVo item : barList) {
                    String json = JSON.toJSONString(item);
                    try {
                        ListItem listItem = ResponseParser.parseListItem(new JSONObject(json));
                        giftBarNavItems.add(listItem);
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        bottomItems.clear();
        RoomExpandIconConfigVo configVo = expand.iconConfig;
        if (configVo != null && !AppUtils.isEmpty(configVo.bottomList)) {
            for (RoomExpandBottomListVo item : configVo.bottomList) {
                String json = JSON.toJSONString(item);
                try {
                    ConfigDetail configDetail = JsonConverter.parseConfigDetail(new JSONObject(json));
                    bottomItems.add(configDetail);
                } catch (JSONException ignored) {
                }
            }
        }
        updateNavItems(expand);
    }

    /**
     * expand must be non-null, as its fields are read directly; each section updates its helper
     * only when the server sent data for it.
     */
    public void updateInteractions(RoomExpandFullVo expand) {
        // 红包列表
        updateRedEnvelopes(expand.redEnvelope);

        // 投票
        RoomExpandInteractionVo interactionVo = expand.vote;
        if (interactionVo != null && interactionVo.currentVote != null) {
            String json = JSON.toJSONString(interactionVo.currentVote);
            try {
                VoteList vote = JsonConverter.parseVoteList(new JSONObject(json));
                voteManager.update(vote);
            } catch (JSONException ignored) {
            }
        }
        // 抽奖
        interactionVo = expand.luckyDraw;
        if (interactionVo != null && !AppUtils.isEmpty(interactionVo.luckDrawList)) {
            List<VoteList> items = new ArrayList<>();
            for (REInteractionDetailVo item : interactionVo.luckDrawList) {
                try {
                    String json = JSON.toJSONString(item);
                    items.add(JsonConverter.parseVoteList(new JSONObject(json)));
                } catch (JSONException ignored) {
                }
            }
            // Called even if every draw failed to parse, so the helper then receives an empty
            // list.
            luckyDrawManager.update(items);
        }
        // 竞猜
        interactionVo = expand.guess;
        if (interactionVo != null && interactionVo.currentGuess != null) {
            String json = JSON.toJSONString(interactionVo.currentGuess);
            try {
                H5Item guess = JsonConverter.parseH5Item(new JSONObject(json));
                betManager.update(guess);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Guess items are forwarded to the secondary player as H5 items, and removals as bet item
     * removals.
     */
    public final BetResultPoller betManager = new BetResultPoller(new BetResultPoller.BetItemCallback() {

        @Override
        public void onItemUpdated(H5Item item) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.onH5Item(item);
        }

        @Override
        public void onItemRemoved(H5Item item) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.onBetItemRemoved(item);
        }
    });
    public final RedPacketManager redPacketManager = new RedPacketManager(new RedPacketManager.RedPacketListener() {

        @Override
        public void onRedPacketCount(int count) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.showRedpacket(count);
        }

        @Override
        public void onRedPacketClicked() {
            // Tapping a packet only opens it automatically when the app's auto red packet setting
            // is on.
            if (!AppUtils.isAutoRedPacket()) {
                return;
            }
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.openRedPacket();
        }
    });
    /**
     * Lucky draw timers, events and counts go to the secondary player's type-one timer, H5 event
     * and count views.
     */
    public final LuckyDrawManager luckyDrawManager = new LuckyDrawManager(new LuckyDrawManager.LuckyDrawListener() {

        @Override
        public void onLuckyDrawTime(long time) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.onTimerTypeOne(time);
        }

        @Override
        public void onLuckyDrawEvent(H5Event event) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.onH5Event(event);
        }

        @Override
        public void onLuckyDrawCount(int count) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.onCountTypeOne(count);
        }
    });
    /**
     * Vote timers go to the type-two timer, vote events to the same H5 event handler as lucky
     * draws.
     */
    public final VoteManager voteManager = new VoteManager(new VoteManager.VoteListener() {

        @Override
        public void onVoteTime(long time) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.onTimerTypeTwo(time);
        }

        @Override
        public void onVoteEvent(H5Event event) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.onH5Event(event);
        }
    });

    @Subscribe
    public void onButtonUIEvent(ButtonUIEvent event) {
        if (event.type == 1) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.onCloseClicked();
        } else if (event.type == 2) {
            // This type needs a ListItem payload, whose name and url are passed to openUrl.
            if (!(event.data instanceof ListItem)) {
                return;
            }
            ListItem item = (ListItem) event.data;
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.openUrl(item.mName, item.mUrl);
        } else if (event.type == 8) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.showGiftPanel();
        } else if (event.type == 6) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.openRedPacket();
        } else if (event.type == 3) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.showVotePanel();
        } else if (event.type == 4) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.showAwardPanel();
        } else if (event.type == 5) {
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.refreshRoomState();
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // The lucky draw message is handled even with no view attached, as it goes to the helper
        // rather than the screen.
        if (event.type == 54) {
            if (event.data instanceof String) {
                String msg = (String) event.data;
                luckyDrawManager.handleMessage(msg);
            }
        } else if (event.type == 50) {
            if (event.data instanceof ListItem) {
                ListItem item = (ListItem) event.data;
                // Items without a url are ignored before the view is checked.
                if (StringUtils.isEmpty(item.mUrl)) {
                    return;
                }
                if (view == null) {
                    return;
                }
                MainSubDetailView detailView = view.getSecondaryPlayer();
                if (detailView == null) {
                    return;
                }
                detailView.showH5Panel(item);
            }
        } else if (event.type == 46) {
            if (event.data instanceof String) {
                String url = (String) event.data;
                if (view == null) {
                    return;
                }
                MainSubDetailView detailView = view.getSecondaryPlayer();
                if (detailView == null) {
                    return;
                }
                detailView.sendRoomMessage(url);
            }
        }
    }

    @Subscribe
    public void onMapEvent(MapEvent event) {
        // The id is read with a default of empty string and must match the current room, so
        // refreshes for other rooms are ignored.
        if (event.type == 1) {
            String id = String.valueOf(event.get("roomId", ""));
            if (!NavListItemUtils.isSame(this.roomId, id)) {
                return;
            }
            if (view == null) {
                return;
            }
            MainSubDetailView detailView = view.getSecondaryPlayer();
            if (detailView == null) {
                return;
            }
            detailView.refreshRoomState();
        }
    }

    /**
     * Entries that are null or have a blank key are skipped, and unlike the other conversions a
     * parse failure prints its stack trace.
     */
    public void updateRedEnvelopes(RoomExpandRedEnvelopeVo envelope) {
        if (envelope == null || AppUtils.isEmpty(envelope.list)) {
            return;
        }
        List<H5Entry> items = new LinkedList<>();
        for (REInteractionDetailVo item : envelope.list) {
            if (item == null || AppUtils.isBlank(item.key)) {
                continue;
            }
            try {
                // Inserting at the head reverses the order: server entries a, b, c reach the
                // helper as c, b, a.
                items.add(0, JsonConverter.parseH5Entry(new JSONObject(JSON.toJSONString(item))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        redPacketManager.update(items);
    }

    /**
     * Same filtering, reversal and H5Entry parsing as updateRedEnvelopes, applied to
     * DanmuBgItemsVo items.
     */
    public void updateVoteList(List<DanmuBgItemsVo> items) {
        if (AppUtils.isEmpty(items)) {
            return;
        }
        List<H5Entry> vectors = new LinkedList<>();
        for (DanmuBgItemsVo item : items) {
            if (item == null || AppUtils.isBlank(item.key)) {
                continue;
            }
            try {
                vectors.add(0, JsonConverter.parseH5Entry(new JSONObject(JSON.toJSONString(item))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        redPacketManager.update(vectors);
    }

    /**
     * A null vote is ignored, and a vote that fails to parse is dropped without any log.
     */
    public void updateVote(DanmuBgItemsVo vote) {
        if (vote == null) {
            return;
        }
        String json = JSON.toJSONString(vote);
        try {
            VoteList vote2 = JsonConverter.parseVoteList(new JSONObject(json));
            voteManager.update(vote2);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Filters out null and blank-key items and reverses the order like updateRedEnvelopes, but
     * parses each into a VoteList for the lucky draw helper.
     */
    public void updateLuckyDrawList(List<DanmuBgItemsVo> items) {
        if (AppUtils.isEmpty(items)) {
            return;
        }
        List<VoteList> vectors = new LinkedList<>();
        for (DanmuBgItemsVo item : items) {
            if (item == null || AppUtils.isBlank(item.key)) {
                continue;
            }
            try {
                vectors.add(0, JsonConverter.parseVoteList(new JSONObject(JSON.toJSONString(item))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        luckyDrawManager.update(vectors);
    }

    /**
     * A null guess is ignored; a parsed one replaces or updates the bet helper's current item.
     */
    public void updateGuess(DanmuBgItemsVo guess) {
        if (guess == null) {
            return;
        }
        String json = JSON.toJSONString(guess);
        try {
            H5Item guess2 = JsonConverter.parseH5Item(new JSONObject(json));
            betManager.update(guess2);
        } catch (JSONException ignored) {
        }
    }
}
