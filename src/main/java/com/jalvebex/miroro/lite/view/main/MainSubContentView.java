/*
 * Shows a vertical, page-snapping RecyclerView feed of live-room items and gives the item that
 * settles on screen a pair of player views (a MainSubItemView and a MainSubDetailView) stored
 * under its targetKey. The maps of active and released pairs are shared by every method: bindItem
 * fills them, releaseItem moves entries to the released maps, and most public methods forward
 * presenter events to the pair for the current key from getSubtitle. Horizontal swipes reported
 * through SwipeListener switch between a content-visible state and a collapsed playing state.
 * Removals that arrive while the list scrolls or lays out are queued in waitRemoveItems and
 * flushed later. initViews must run before updateList, insertItem or any method that touches the
 * layout manager or adapter, because it creates them.
 */
package com.jalvebex.miroro.lite.view.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.bean.AdItemVo;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.RoomExpandFullVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.event.PlayUrlChangeEvent;
import com.jalvebex.miroro.lite.event.VideoVisibilityEvent;
import com.jalvebex.miroro.lite.task.IntervalListener;
import com.jalvebex.miroro.lite.task.LiveRoomQueryTask;
import com.jalvebex.miroro.lite.task.TimerTaskDispatcher;
import com.jalvebex.miroro.lite.timer.listener.RoomSetListener;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.device.DeviceStatReporter;
import com.jalvebex.miroro.lite.utils.task.DelayedTaskManager;
import com.jalvebex.miroro.lite.view.main.callback.NavItemCallback;
import com.jalvebex.miroro.lite.view.main.danmu2.DanmuRenderer;
import com.jalvebex.miroro.lite.view.main.widget.MainGuideView;
import com.jalvebex.miroro.lite.view.main.widget.ScrollLayoutManager;
import com.jalvebex.miroro.lite.view.main.widget.SnapScrollHelper;
import com.jalvebex.miroro.lite.view.main.widget.SwipeCallback;
import com.jalvebex.miroro.lite.view.main.widget.SwipeListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.adapterview.touch.SwipeTouchHelper;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import tv.miroro.record.player.lite.PlayerListener;

class MainSubContentView extends MainSubView implements SwipeListener {
    /**
     * Attached to recyclerView in initViews; it turns touch gestures into calls on
     * guideController, which reports them back to this class as the onSwiping and onSwiped
     * callbacks.
     */
    protected SwipeTouchHelper prefetchHelper;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SnapScrollHelper snapHelper;
    private SpinKitView loadingView;
    private MainGuideView guideView;
    private ViewStub guideStub;
    /**
     * Renders the shared items list; every change made to items is followed by the matching
     * notifyItem call so positions stay in step.
     */
    private BaseRecyclerAdapter<NavListItemVo> itemAdapter;
    private ScrollLayoutManager layoutManager;
    /**
     * Backing list for itemAdapter; position n on screen is items.get(n).
     */
    private List<NavListItemVo> items = new ArrayList<>();
    /**
     * Active pairs keyed by targetKey; bindItem adds to both maps and releaseItem takes entries
     * out of them.
     */
    private Map<String, MainSubDetailView> secondaryPlayers = new HashMap<>();
    private Map<String, MainSubItemView> primaryPlayers = new HashMap<>();
    /**
     * Pairs detached by releaseItem, parked here until onItemBound hands them the item once and
     * drops them.
     */
    private Map<String, MainSubDetailView> releasedSecondaryPlayers = new HashMap<>();
    private Map<String, MainSubItemView> releasedPrimaryPlayers = new HashMap<>();
    /**
     * True from requestRefresh until ensureViews; while set, canChildScrollUp2 is false, which
     * blocks pull-to-refresh and list scrolling.
     */
    private boolean refreshing = false;
    /**
     * Items waiting for a removal that canRemoveNow did not allow yet, grouped by getKey; the
     * linked map keeps keys in queue order.
     */
    private Map<String, List<NavListItemVo>> waitRemoveItems = new LinkedHashMap<>();
    /**
     * Keeps showPlayError from stacking a second dialog while one is open; both dialog buttons
     * clear it.
     */
    private boolean playErrorShowing = false;
    /**
     * True while the content layer is shown; swiping left or showPlayingUI sets it false and
     * swiping right sets it true again.
     */
    private boolean contentVisible = true;
    /**
     * True only while a horizontal swipe is in progress; each onSwiped or onSwipeCleared callback
     * resets it.
     */
    private boolean userScrolling = false;
    /**
     * Set by resumeLoaded or pauseLoaded when they are called while content is visible;
     * onSwipedLeft consumes one of them after the collapse.
     */
    private boolean pendingVerticalGuide = false;
    private boolean pendingHorizontalGuide = false;
    /**
     * Set by insertItem so that the next inserted search or push item that plays switches to the
     * playing UI once.
     */
    private boolean pendingInsertPlay = false;
    /**
     * Full swipe distance; the swipe callbacks divide by it to get a panel offset between 0 and 1.
     */
    protected int screenWidth;
    protected SwipeCallback guideController;

    MainSubContentView(@NonNull MainFragment host) {
        super(host);
    }

    @Override
    protected void initViews(@NonNull View v) {
        // Read first because every swipe offset calculation below depends on it.
        screenWidth = AppUtils.getScreenSize().x;
        guideStub = (ViewStub) v.findViewById(R.id.vs_guide);
        loadingView = (SpinKitView) v.findViewById(R.id.spin_kit);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_content);
        // SwipeRefreshLayout only starts a refresh when this returns false, so returning true
        // while a swipe, refresh or overlay is active turns pull-to-refresh off.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                if (!canChildScrollUp2()) {
                    return true;
                }
                return recyclerView.canScrollVertically(-1);
            }
        });
        // convert loads the cover and stores the item as the view tag; the attach, detach and snap
        // listeners below find the item only through that tag.
        itemAdapter = new BaseRecyclerAdapter<NavListItemVo>(items, R.layout.main_item_content, null) {
            @Override
            public void convert(CommonViewHolder holder, NavListItemVo item) {
                AppLogger.logValue("MainSubContentView", "bind " + item.targetKey + ", hashCode: " + holder.itemView.hashCode());
                ImageView iv = (ImageView) holder.findView(R.id.iv_cover);
                if (iv != null) {
                    iv.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithTransform(iv, item.getDefaultCover(),
                            R.drawable.main_item_default_bg, 100, 100, 20, 1);
                }
                holder.itemView.setTag(item);
            }
        };

        // With nested scrolling off, the list does not hand its scroll to the surrounding refresh
        // layout; that layout asks canChildScrollUp instead.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        snapHelper = new SnapScrollHelper(recyclerView);
        snapHelper.attachToRecyclerView(recyclerView);
        // Attach and detach drive the player lifecycle: detach always releases the players, while
        // attach only reports the item and, for a guest, binds it at once.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                NavListItemVo item = (NavListItemVo) view.getTag();
                if (item == null) {
                    return;
                }
                // Each open room that becomes attached is reported to the presenter through
                // onNavItemClick, even if it never snaps into place.
                if (listener != null && !listener.isRoomClosed(item.targetKey)) {
                    AppLogger.logValue("MainSubContentView", "recordItem " + item.targetKey);
                    listener.onNavItemClick(item);
                }
                // When the user is logged in, binding waits for the idle snap in the scroll
                // listener below instead of happening on attach.
                if (listener != null && !listener.isLoggedIn()) {
                    bindItem(view);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                releaseItem(view);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles, the page the snap helper centres on is bound; this is
                // the usual path that creates players for an item.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = snapHelper.findSnapView(layoutManager);
                    if (view == null) {
                        return;
                    }
                    bindItem(view);
                }
            }
        });
        // Created before setLayoutManager; the scroll listener above reads the field only when it
        // fires, so adding it first is harmless.
        layoutManager = new ScrollLayoutManager(host.getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // This class is the SwipeListener, so the callback reports horizontal swipes back to
        // onSwipingLeft, onSwipedRight and the related methods.
        guideController = new SwipeCallback(this);
        prefetchHelper = new SwipeTouchHelper(guideController);
        prefetchHelper.attachTo(recyclerView);
        recyclerView.setAdapter(itemAdapter);
        // With no item animator, the notifyItemRemoved and notifyItemInserted calls used below
        // apply without animation.
        recyclerView.setItemAnimator(null);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRefresh();
            }
        });
        // The spinner stays up until ensureViews hides it after the first data arrives.
        loadingView.setVisibility(View.VISIBLE);
        requestRefresh();
    }

    /**
     * Moves the item's pair from the active maps to the released maps and unbinds both from the
     * detached view.
     */
    private void releaseItem(View view) {
        NavListItemVo item = (NavListItemVo) view.getTag();
        if (item == null) {
            return;
        }
        String key = item.targetKey;
        // Only items with an active primary are released; a secondary stored under the same key is
        // only looked at past this check.
        if (!primaryPlayers.containsKey(key)) {
            return;
        }
        AppLogger.logValue("MainSubContentView", "releaseItem " + item.targetKey);
        MainSubItemView primary = primaryPlayers.get(key);
        if (primary != null) {
            primaryPlayers.remove(key);
            primary.unbind(view);
            releasedPrimaryPlayers.put(key, primary);
        }
        MainSubDetailView secondary = secondaryPlayers.get(key);
        if (secondary != null) {
            secondaryPlayers.remove(key);
            secondary.unbind(view);
            releasedSecondaryPlayers.put(key, secondary);
        }
        if (listener != null) {
            listener.isNavItemPinned(item);
        }
    }

    /**
     * Without a presenter nothing happens, and refreshing stays false.
     */
    private void requestRefresh() {
        if (listener != null) {
            refreshing = true;
            listener.setRefreshing(true);
        }
    }

    /**
     * Builds a new primary/secondary pair for the view's item, binds both to the view, pushes the
     * item data into them, then asks whether it should play.
     */
    private void bindItem(@NonNull View view) {
        NavListItemVo item = (NavListItemVo) view.getTag();
        if (item == null) {
            return;
        }
        String key = item.targetKey;

        // The room is skipped when the presenter reports it valid; no players are created for it.
        if (listener != null && listener.isRoomValid(key)) {
            return;
        }

        MainSubItemView primary = new MainSubItemView(host);
        // put replaces any pair already stored under the same key.
        primaryPlayers.put(key, primary);
        primary.bind(this, view);

        MainSubDetailView secondary = new MainSubDetailView(host);
        secondaryPlayers.put(key, secondary);
        secondary.bind(this, view);

        attachItem(key, item);

        // When the item may not play and it is the last row, the presenter is told to stop
        // refreshing; getPosition failures are swallowed.
        if (playItem(item)) {
            AppLogger.logValue("MainSubContentView", "startPlay : " + key);
        } else {
            try {
                int position = layoutManager.getPosition(view);
                // reached the last item: ask for more data
                if (position + 1 >= items.size()) {
                    AppLogger.logWarning("MainSubContentView", "Dragging too fast!!!!");
                    listener.setRefreshing(false);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Re-enables horizontal swiping, then asks the presenter whether the item should play; a true
     * answer also flushes queued removals, since the list is idle at this point.
     */
    private boolean playItem(NavListItemVo item) {
        if (listener != null) {
            setGuideEnabled(true);
            boolean needPlay = listener.isNavItemVisible(item);
            if (needPlay) {
                flushWaitRemove();
                String sc = item.getInsertFrom();
                // Only the search and push insert tags trigger the collapse. For example,
                // insertSearched tags the item, insertItem sets pendingInsertPlay, and when that
                // item settles showPlayingUI runs once and the flag is cleared. Subscriber and PK
                // inserts do not collapse.
                if (pendingInsertPlay && !TextUtils.isEmpty(sc) &&
                        (sc.equals("client_search_insert_sc_0") || sc.equals("client_push_insert_sc_0"))) {
                    showPlayingUI();
                    pendingInsertPlay = false;
                }
            }
            return needPlay;
        }
        return false;
    }

    /**
     * Gives the item to whichever players are stored under key, then reports the item's uid to
     * MainActivity if that is the current activity.
     */
    private void attachItem(String key, NavListItemVo item) {
        if (item == null || key == null) {
            return;
        }
        // An empty key skips both maps but still reaches the room-id update below.
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.bindNavItem(item);
            }
        }

        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.updateCreator(item);
            }
        }
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateRoomId(item.getUid());
        }
    }

    @Override
    protected void onDetach() {
        // Starts the singleton room poller on the live items list; stopping it happens in onHide.
        LiveRoomQueryTask.getInstance().start(items, new RoomSetListener() {
            @Override
            public void onRoomsOffline(Set<String> closeKeys) {
                try {
                    if (!AppUtils.isEmpty(closeKeys)) {
                        // A copy, since removeItemNow removes from items.
                        Iterator iterator = new ArrayList<>(items).iterator();
                        // The room currently on screen is not removed: it stays in the list and
                        // shows the offline UI instead.
                        String current = getSubtitle();
                        while (iterator.hasNext()) {
                            NavListItemVo v = (NavListItemVo) iterator.next();
                            if (v == null || !closeKeys.contains(v.targetKey)) {
                                continue;
                            }
                            String key = v.targetKey;
                            v.setLive(false);
                            if (current != null && current.equals(key)) {
                                showOfflineUI();
                            } else {
                                // removeItemNow removes the item at once if the list is idle, or
                                // queues it otherwise.
                                removeItemNow(v);
                            }
                        }
                    }

                    // Counts rooms that are still open, for example 5 items with 2 closed gives 3,
                    // and at 3 or fewer the presenter is told to stop refreshing.
                    int count = items.size();
                    for (NavListItemVo item : items) {
                        if (item == null) {
                            continue;
                        }
                        if (listener != null && listener.isRoomClosed(item.targetKey)) {
                            count--;
                        }
                    }
                    if (count <= 3) {
                        if (listener != null) {
                            listener.setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        // Starts the singleton timer, whose every tick calls setRefreshing(false) on the
        // presenter; onHide stops it.
        TimerTaskDispatcher.getInstance().start(new IntervalListener() {
            @Override
            public void onStart2(long initialDelay, TimeUnit unit) {

            }

            @Override
            public void onTick(long repeatCount, TimeUnit unit, Long currentCount) {
                try {
                    if (listener != null) {
                        listener.setRefreshing(false);
                    }
                } catch (Exception e) {
                    AppLogger.logThrowable("MainSubContentView", "TimerQueryListTask", e);
                }
            }

            @Override
            public void onStop(long repeatCount, TimeUnit unit) {

            }
        });

    }

    @Override
    protected void onHide() {
        // Stops both singletons started in onDetach before passing onHide to the current pair.
        LiveRoomQueryTask.getInstance().stop();
        TimerTaskDispatcher.getInstance().stop();
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.onHide();
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onHide();
            }
        }
    }

    /**
     * Duplicates are allowed; the same object queued twice is removed twice by flushWaitRemove,
     * and the second removal finds no index.
     */
    private void addWaitRemove(NavListItemVo item) {
        if (item == null) {
            return;
        }
        String key = item.getKey();
        // This local list hides the items field for the rest of the method.
        List<NavListItemVo> items = waitRemoveItems.get(key);
        if (items == null) {
            items = new ArrayList<>();
            waitRemoveItems.put(key, items);
        }
        items.add(item);
    }

    /**
     * Removes one matching entry and drops the key once its list is empty, so flushWaitRemove does
     * not visit empty groups.
     */
    private void removeWaitRemove(NavListItemVo item) {
        if (item == null) {
            return;
        }
        String key = item.getKey();
        List<NavListItemVo> items = waitRemoveItems.get(key);
        if (items != null) {
            items.remove(item);
        }
        if (AppUtils.isEmpty(items)) {
            waitRemoveItems.remove(key);
        }
    }

    /**
     * Removes every queued item while canRemoveNow holds, and only afterwards takes them out of
     * the queue. Editing waitRemoveItems inside the keySet loop would break the iteration.
     */
    private void flushWaitRemove() {
        if (listener == null) {
            return;
        }
        List<NavListItemVo> itemVos = new ArrayList<>();
        for (String key : waitRemoveItems.keySet()) {
            // Checked per key; when the list is scrolling or laying out, nothing is removed and
            // the queue is kept for a later call.
            if (canRemoveNow()) {
                List<NavListItemVo> vo = waitRemoveItems.get(key);
                if (AppUtils.isEmpty(vo)) {
                    continue;
                }
                for (NavListItemVo item : vo) {
                    removeItemNow(item);
                    itemVos.add(item);
                }
            }
        }
        for (NavListItemVo item : itemVos) {
            removeWaitRemove(item);
        }
        if (!AppUtils.isEmpty(itemVos)) {
            AppLogger.logValue("MainSubContentView", "removeAllWaitRemoveItems " + joinTargetKeys(itemVos));
        }
    }

    /**
     * Changing the adapter while RecyclerView computes a layout is rejected by RecyclerView, and
     * removing rows mid-scroll would shift pages under the user.
     */
    private boolean canRemoveNow() {
        return recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE &&
                !recyclerView.isComputingLayout();
    }

    /**
     * Removes the item if the list is idle and tells the presenter through onNavItemLongClick;
     * otherwise queues it for flushWaitRemove.
     */
    private void removeItemNow(NavListItemVo item) {
        if (item == null || itemAdapter == null || recyclerView == null) {
            return;
        }
        if (canRemoveNow()) {
            // indexOf relies on equals, so an item that is no longer in the list is silently
            // skipped.
            int index = items.indexOf(item);
            if (index >= 0) {
                items.remove(index);
                itemAdapter.notifyItemRemoved(index);
                if (listener != null) {
                    listener.onNavItemLongClick(item);
                }
            }
        } else {
            addWaitRemove(item);
        }
    }

    /**
     * Called after the item is already in items; the smooth scroll then brings the new row into
     * view.
     */
    private void notifyItemAdded(int index) {
        if (itemAdapter == null || recyclerView == null) {
            return;
        }
        AppLogger.logValue("MainSubContentView", "notifyItemInserted " + index);
        itemAdapter.notifyItemInserted(index);
        recyclerView.smoothScrollToPosition(index);
    }

    /**
     * Chains the guides: vertical first, then horizontal. Each is posted 4 seconds later under its
     * own task key and rechecked when it runs. If the guide is no longer wanted, showGuide is
     * called again to move on to the next one, and a click on the guide also does this.
     */
    private void showGuide() {
        if (MainGuideView.shouldShowVertical()) {
            DelayedTaskManager.postOnMainDelayed("KEY_VERTICAL_GUIDE", 4L, TimeUnit.SECONDS, new Runnable() {
                @Override
                public void run() {
                    if (MainGuideView.shouldShowVertical()) {
                        if (guideView == null) {
                            // The stub is inflated only once; later guides reuse the same view
                            // because guideView is no longer null.
                            guideView = (MainGuideView) guideStub.inflate();
                            guideView.setMyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showGuide();
                                }
                            });
                        }
                        // Mode 2 is used for the vertical guide here and mode 1 for the horizontal
                        // guide below.
                        guideView.showGuide(2);
                    } else {
                        showGuide();
                    }
                }
            });
        } else if (MainGuideView.shouldShowHorizontal()) {
            DelayedTaskManager.postOnMainDelayed("KEY_HORIZONTAL_GUIDE", 4L, TimeUnit.SECONDS, new Runnable() {
                @Override
                public void run() {
                    if (MainGuideView.shouldShowHorizontal()) {
                        if (guideView == null) {
                            guideView = (MainGuideView) guideStub.inflate();
                            guideView.setMyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showGuide();
                                }
                            });
                        }
                        guideView.showGuide(1);
                    } else {
                        showGuide();
                    }
                }
            });
        } else {
            // With no guide left to show, the click listener is cleared so a tap no longer
            // restarts the chain.
            if (guideView != null) {
                guideView.setMyClickListener(null);
            }
        }
    }

    /**
     * Restarts the guide chain, then plays on the current item's primary player only.
     */
    void playVideo(String navKey, boolean isPrivateVideo, String script, PlayerListener deadroom) {
        showGuide();
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.playVideo(navKey, isPrivateVideo, script, deadroom);
            }
        }
    }

    /**
     * Acts only when a primary is bound and its handleBack returns false. It then turns off
     * horizontal swiping and passes the current item to the presenter's isNavItemExpanded.
     */
    private void showOfflineUI() {
        MainSubItemView view = getPrimaryPlayer();
        if (view != null && !view.handleBack()) {
            AppLogger.logValue("MainSubContentView", "直播已结束 : showOfflineUI");
            setGuideEnabled(false);
            if (listener != null) {
                NavListItemVo vo = listener.getCurrentNavItem();
                listener.isNavItemExpanded(vo);
            }
        }
    }

    /**
     * With refresh true, the list is replaced and a pending pushed item is inserted. Otherwise
     * incoming rooms are merged and appended, and rooms missing from the new list are removed.
     */
    public void updateList(boolean refresh, List<NavListItemVo> list) {
        AppLogger.logValue("MainSubContentView", "updateList refresh start : " + refresh + ", data: " + joinTargetKeys(items) + ", list: " + joinTargetKeys(list));
        if (refresh) {
            // Visible rows are released and their tags cleared, so the attach listener does not
            // bind stale items when the rows are reused.
            int childCount = layoutManager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = layoutManager.getChildAt(i);
                if (child != null) {
                    releaseItem(child);
                    child.setTag(null);
                }
            }
            int count = items.size();
            items.clear();
            itemAdapter.notifyItemRangeRemoved(0, count);
            if (!AppUtils.isEmpty(list)) {
                items.addAll(list);
                count = items.size();
                itemAdapter.notifyItemRangeInserted(0, count);
            }

            // takePendingNavItem hands over the item waiting in MainActivity; insertPushed ignores
            // null.
            NavListItemVo nav = MainActivity.takePendingNavItem();
            insertPushed(nav);
            return;
        }
        if (AppUtils.isEmpty(list)) {
            return;
        }
        Iterator iterator;
        // Collects the incoming targetKeys. Keys already present are taken out again, so only the
        // keys of new rooms remain.
        Set<String> set = new HashSet<>();
        if (!AppUtils.isEmpty(list)) {
            for (NavListItemVo item : list) {
                set.add(item.targetKey);
            }
        }
        for (NavListItemVo item : items) {
            if (item == null) {
                continue;
            }
            String key = item.targetKey;
            if (set.contains(key)) {     // 之前也有, 保留
                set.remove(key);
            } else {    // 之前的数据已经没有. 移除
                // An existing room missing from the new data is queued for removal unless it is
                // already closed.
                if (listener != null && !listener.isRoomClosed(key)) {
                    addWaitRemove(item);
                }
            }
        }
        flushWaitRemove();
        // Filters the caller's list in place through iterator.remove. For example, with items
        // A,B,C and list B,D, the set ends as {D}. A and C are queued for removal, B is dropped as
        // a duplicate and D stays, provided getKey matches targetKey.
        for (iterator = list.iterator(); iterator.hasNext(); ) {
            NavListItemVo item = (NavListItemVo) iterator.next();
            if (item == null) {
                continue;
            }
            String key = item.getKey();
            if (!set.contains(key)) {
                iterator.remove();
                continue;
            }
            if (listener != null) {
                // Only open, live rooms are appended, and their covers are preloaded into the
                // activity's image cache.
                if (!listener.isRoomClosed(key) && item.isLive()) {
                    FragmentActivity activity = host.getActivity();
                    if (activity != null) {
                        ImageLoader.loadImageIntoContext(activity, item.getDefaultCover(),
                                R.drawable.main_item_default_bg, 100, 100, 20, 1);
                    }
                } else {
                    iterator.remove();
                }
            }
        }

        AppLogger.logValue("MainSubContentView", "updateList  refresh end : " + refresh + ", data: " + joinTargetKeys(items) + ", list: " + joinTargetKeys(list));
        int count = items.size();
        // Appended after the current rows, so the insert notification starts at the old size.
        items.addAll(list);
        itemAdapter.notifyItemRangeInserted(count, list.size());
    }

    /**
     * Builds a log string of target keys with a trailing comma after each one; an empty list gives
     * an empty string.
     */
    String joinTargetKeys(List<NavListItemVo> list) {
        StringBuilder builder = new StringBuilder();
        for (NavListItemVo vo : list) {
            builder.append(vo.targetKey);
            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Ends a refresh: stops the swipe indicator, hides the spinner and clears refreshing so
     * pull-to-refresh can start again.
     */
    public void ensureViews() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        loadingView.setVisibility(View.GONE);
        refreshing = false;
    }

    public void hideBetFragment() {
        // Shows the loading spinner again; ensureViews hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    public boolean ensureH5Container() {
        // True only when the feed has no items at all.
        return items != null && items.isEmpty();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void setPresenter(MainContract.Presenter listener) {
        this.listener = listener;
    }

    /**
     * A 404 code shows the offline UI. Any other code opens a single dialog that cannot be
     * cancelled, whose positive button asks the presenter to replay the id through
     * onStatusChanged(true, id).
     */
    public void showPlayError(String id, int code, String message) {
        if (code == 404) {
            AppLogger.logValue("MainSubContentView", "直播已结束 : showPlayError");
            showOfflineUI();
        } else if (host.getActivity() != null && !playErrorShowing) {
            AppLogger.logTagged("MainSubContentView", "showPlayError : " + message);
            playErrorShowing = true;
            new AlertDialog.Builder(host.getActivity()).setMessage("播放出错, 是否重新播放")
                    .setPositiveButton("重播", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playErrorShowing = false;
                            if (listener != null) {
                                listener.onStatusChanged(true, id);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    playErrorShowing = false;
                }
            }).setCancelable(false).show();
        }
    }

    @Override
    protected void onShow() {
        // Passes onShow to the current key's pair, primary first.
        final String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.onShow();
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onShow();
            }
        }
    }

    @Override
    public void onHidden() {
        // Only the primary player receives onHidden.
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.onHidden();
            }
        }
    }

    /**
     * Returns the rows after the first item whose getKey matches. For example, A,B,C with B gives
     * [C], the last item gives an empty list, and no match gives null. The result is a subList
     * view backed by items, so later structural changes to items make it unusable.
     */
    public List<NavListItemVo> getItemsAfter(NavListItemVo item) {
        if (AppUtils.isEmpty(items) || item == null) {
            return null;
        }
        int size = items.size();
        int index = -1;
        String key = item.getKey();
        for (int i = 0; i < size; i++) {
            NavListItemVo vo = items.get(i);
            if (vo == null) {
                continue;
            }
            String id = vo.getKey();
            if (id == null) {
                continue;
            }
            if (id.equals(key)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            // Math.min keeps start within range; for the last index, start equals size and the
            // view is empty.
            int start = Math.min(index + 1, size);
            return items.subList(start, size);
        }
        return null;
    }

    /**
     * Passes a ratio to the host panel: 1 while content is shown, 0 once collapsed, with values in
     * between during a swipe.
     */
    private void dispatchOffset(float offset) {
        if (host != null) {
            host.setPanelOffset(offset, true);
        }
    }

    /**
     * Forwards an expand progress value to the current primary.
     */
    void onPrimaryOffset(float offset) {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.applyExpandProgress(offset);
            }
        }
    }

    /**
     * Forwards a drag value to the current primary as alpha progress.
     */
    void onPrimaryDrag(float dx) {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.applyAlphaProgress(dx);
            }
        }
    }

    /**
     * Moves the current secondary horizontally; screenWidth is its resting position while content
     * is shown and 0 once collapsed.
     */
    void onSecondaryOffset(float offset) {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.applyOffset(offset);
            }
        }
    }

    @Override
    public boolean isParentInvalid() {
        // Returns contentVisible unchanged.
        return contentVisible;
    }

    @Override
    public void onSwipeCleared() {
        userScrolling = false;
        syncScrollState();
        if (contentVisible) {
            dispatchOffset(1);
            onSecondaryOffset(screenWidth);
        } else {
            dispatchOffset(0);
            onSecondaryOffset(0);
        }
    }

    /**
     * Collapses without a swipe gesture. It does nothing if already collapsed; otherwise it hides
     * the title, collapses the primary, sends hideBetFragment to the secondary and reports the
     * current item to the presenter.
     */
    private void showPlayingUI() {
        if (!contentVisible) {
            return;
        }
        contentVisible = false;
        if (host != null) {
            host.setTitleAlpha(0);
        }
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.collapse(false);
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.hideBetFragment();
            }
        }
        if (listener != null) {
            listener.onNavItemSelect(listener.getCurrentNavItem());
        }
    }

    @Override
    public void onSwipedLeft() {
        userScrolling = false;
        if (!contentVisible) {
            return;
        }
        syncScrollState();
        MainGuideView.markHorizontalShown();
        contentVisible = false;
        dispatchOffset(0);
        onSecondaryOffset(0);
        if (listener != null) {
            listener.onNavItemSelect(listener.getCurrentNavItem());
        }
        final String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.collapse();
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.hideBetFragment();
            }
        }
        // Runs a deferred resumeLoaded or pauseLoaded, now with contentVisible false so each
        // reaches its player branch; vertical wins when both are pending.
        if (pendingVerticalGuide) {
            pendingVerticalGuide = false;
            resumeLoaded();
        } else if (pendingHorizontalGuide) {
            pendingHorizontalGuide = false;
            pauseLoaded();
        }
    }

    @Override
    public void onSwipedRight() {
        userScrolling = false;
        if (contentVisible) {
            return;
        }
        syncScrollState();
        contentVisible = true;
        dispatchOffset(1);
        onSecondaryOffset(screenWidth);
        if (listener != null) {
            listener.onNavItemHide(listener.getCurrentNavItem());
        }
        final String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.expand();
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.ensureViews();
            }
        }
    }

    @Override
    public void onSwipingLeft(float dx) {
        userScrolling = true;
        if (!contentVisible) {
            return;
        }
        syncScrollState();
        // This local copy has the same value as the field.
        int screenWidth = MainSubContentView.this.screenWidth;
        float offsetX = screenWidth + dx;
        dispatchOffset(offsetX / screenWidth);
        onSecondaryOffset(offsetX);
    }

    @Override
    public void onSwipingRight(float dx) {
        userScrolling = true;
        if (contentVisible) {
            return;
        }
        syncScrollState();
        dispatchOffset(dx / screenWidth);
        onSecondaryOffset(dx);
    }

    @Override
    protected void clear2() {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.clear2();
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.clear2();
            }
        }
        if (listener != null) {
            listener.onNavItemShow(listener.getCurrentNavItem());
        }
        DanmuRenderer.releaseResources();
        super.clear2();
    }

    @Override
    public void onRoomInfo(String key, RoomFullVo vo) {
        super.onRoomInfo(key, vo);
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.onRoomInfo(key, vo);
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onRoomInfo(key, vo);
            }
        }
    }

    @Override
    public void onRoomExpandInfo(String key, RoomExpandFullVo vo) {
        super.onRoomExpandInfo(key, vo);
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.onRoomExpandInfo(key, vo);
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onRoomExpandInfo(key, vo);
            }
        }
    }

    @Override
    public String getSubtitle() {
        if (listener != null) {
            NavListItemVo item = listener.getCurrentNavItem();
            if (item != null) {
                return item.targetKey;
            }
        }
        return super.getSubtitle();
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        syncScrollState();
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null && primary.handleTouch(event)) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null && secondary.handleTouch(event)) {
                return true;
            }
        }
        return super.handleTouch(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null && primary.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null && secondary.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only pauses device statistics reporting.
     */
    public void pausePlayer() {
        DeviceStatReporter.pauseReport();
    }

    /**
     * Only resumes device statistics reporting.
     */
    public void resumePlayer() {
        DeviceStatReporter.resumeReport();
    }

    /**
     * While content is visible, it resumes reporting and sets pendingVerticalGuide so onSwipedLeft
     * runs it again later; once collapsed, it sends hideBetFragment to the current primary.
     */
    public void resumeLoaded() {
        if (isHostInvalid()) {
            return;
        }
        if (contentVisible) {
            resumePlayer();
            pendingVerticalGuide = true;
            return;
        }

        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.hideBetFragment();
            }
        }
    }

    /**
     * While content is visible, it calls resumePlayer and sets pendingHorizontalGuide for
     * onSwipedLeft; once collapsed, it calls ensureH5Container on the current secondary.
     */
    public void pauseLoaded() {
        if (isHostInvalid()) {
            return;
        }
        if (contentVisible) {
            resumePlayer();
            pendingHorizontalGuide = true;
            return;
        }

        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.ensureH5Container();
            }
        }
    }

    /**
     * Sets list scrolling and horizontal swiping together.
     */
    public void setRefreshState(boolean enable) {
        setScrollLayoutEnabled(enable);
        setGuideEnabled(enable);
    }

    public void setScrollLayoutEnabled(boolean enable) {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(enable);
        }
    }

    public void setGuideEnabled(boolean enable) {
        if (guideController != null) {
            guideController.setSwipeEnabled(enable);
        }
    }

    /**
     * True only when no swipe is in progress, no refresh is running and no overlay is showing.
     */
    private boolean canChildScrollUp2() {
        return !userScrolling && !refreshing && !isOverlayShowing();
    }

    /**
     * Called on touch and during swipes, so scrolling and swiping are re-enabled as soon as all
     * three conditions clear.
     */
    public void syncScrollState() {
        boolean canChildScrollUp2 = canChildScrollUp2();
        setRefreshState(canChildScrollUp2);
    }

    /**
     * True if the base class, the current primary or the current secondary reports an overlay; for
     * example, a primary overlay alone is enough.
     */
    @Override
    public boolean isOverlayShowing() {
        boolean visible = super.isOverlayShowing();
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                if (visible || primary.isOverlayShowing()) {
                    visible = true;
                } else {
                    visible = false;
                }
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                if (visible || secondary.isOverlayShowing()) {
                    visible = true;
                } else {
                    visible = false;
                }
            }
        }
        return visible;
    }

    /**
     * Passes full danmu data to the current pair: the primary through updateDanmu, the secondary
     * through onDanmuFull.
     */
    public void onDanmuFull(DanmuFullVo vo) {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.updateDanmu(vo);
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onDanmuFull(vo);
            }
        }
    }

    @Override
    public void onPrivilegesUpdate(DanmuItemsVo vo) {
        super.onPrivilegesUpdate(vo);
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onPrivilegesUpdate(vo);
            }
        }
    }

    /**
     * Marks the current pair as subscribed.
     */
    public void refreshPlayers() {
        refreshItemPlayers(true);
    }

    /**
     * Sets the subscribe state on the current pair: updateSubscribe on the primary, setSubscribed
     * on the secondary.
     */
    public void refreshItemPlayers(boolean enable) {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.updateSubscribe(enable);
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.setSubscribed(enable);
            }
        }
    }

    /**
     * Matches the card by room id turned into a string, for example roomId 123 becomes "123". The
     * card reaches any bound pair with that targetKey, not only the current one; without a room id
     * nothing happens.
     */
    public void updateUserCard(UserCardFullVo vo) {
        String key = null;
        if (vo != null && vo.userCardInfo != null && vo.userCardInfo.meta != null) {
            key = String.valueOf(vo.userCardInfo.meta.roomId);
        }
        if (key == null) {
            return;
        }
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.updateUserCard(vo);
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.updateUserCard(vo);
            }
        }
    }

    /**
     * Puts a room right after the current item and returns its index, or -1 when the item has no
     * key, there is no presenter, or it is the room already playing.
     */
    private int insertItem(NavListItemVo vo) {
        if (vo == null || TextUtils.isEmpty(vo.targetKey) || listener == null) {
            return -1;
        }
        String key = vo.targetKey;
        String currentKey = getSubtitle();
        if (currentKey != null && currentKey.equals(key)) {
            AppLogger.logValue("MainSubContentView", "insert the playing room : " + key);
            return -1;
        }

        // Existing rows with the same key are removed first, together with anything else queued,
        // so the room appears only once and the index below is computed on the final list.
        for (NavListItemVo item : items) {
            if (item == null || item.targetKey == null) {
                continue;
            }
            if (item.targetKey.equals(key)) {
                addWaitRemove(item);
            }
        }
        flushWaitRemove();

        NavListItemVo currentItem = listener.getCurrentNavItem();
        // Fetches the room's online data asynchronously; when it arrives, attachItem passes it to
        // the players if that room is bound by then.
        MiroroApi.getOnlineRoom(key, new NavItemCallback(vo) {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                super.onResultWithData(responseBodyString, message, data);
                attachItem(navItem.targetKey, navItem);
            }
        });

        // If the current item is not in the list, indexOf gives -1 and the room goes to index 0; a
        // current item at index 2 gives index 3.
        int currentIndex = items.indexOf(currentItem);
        int index = currentIndex + 1;
        items.add(index, vo);
        notifyItemAdded(index);
        pendingInsertPlay = true;
        return index;
    }

    /**
     * Tags the item as a subscriber insert; unlike the other inserts it leaves the avatar as it
     * is.
     */
    public void insertSubscribed(NavListItemVo vo) {
        if (vo == null || TextUtils.isEmpty(vo.targetKey)) {
            return;
        }
        if (listener != null && listener.isRoomValid(vo.targetKey)) {
            return;
        }
        if (vo.meta == null) {
            vo.meta = new NavListItemMetaVo();
        }
        vo.meta._sc = "client_subscriber_insert_sc_0";
        insertItem(vo);
    }

    /**
     * Tags the item as a search insert, which playItem later turns into a collapse; an empty
     * avatar is filled from the cover.
     */
    public void insertSearched(NavListItemVo vo) {
        if (vo == null || TextUtils.isEmpty(vo.targetKey)) {
            return;
        }
        if (listener != null && listener.isRoomValid(vo.targetKey)) {
            return;
        }
        if (vo.meta == null) {
            vo.meta = new NavListItemMetaVo();
        }
        vo.meta._sc = "client_search_insert_sc_0";
        if (TextUtils.isEmpty(vo.meta.avatar)) {
            vo.meta.avatar = vo.cover;
        }
        insertItem(vo);
    }

    /**
     * Tags the item as a push insert, the other tag that collapses on play; updateList uses this
     * for the pending pushed item.
     */
    public void insertPushed(NavListItemVo vo) {
        if (vo == null || TextUtils.isEmpty(vo.targetKey)) {
            return;
        }
        if (listener != null && listener.isRoomValid(vo.targetKey)) {
            return;
        }
        if (vo.meta == null) {
            vo.meta = new NavListItemMetaVo();
        }
        vo.meta._sc = "client_push_insert_sc_0";
        if (TextUtils.isEmpty(vo.meta.avatar)) {
            vo.meta.avatar = vo.cover;
        }
        int index = insertItem(vo);
        if (index < 0) {
            return;
        }
    }

    /**
     * Tags the item as a PK insert; this tag does not collapse in playItem.
     */
    public void insertPk(NavListItemVo vo) {
        if (vo == null || TextUtils.isEmpty(vo.targetKey)) {
            return;
        }
        if (listener != null && listener.isRoomValid(vo.targetKey)) {
            return;
        }

        if (vo.meta == null) {
            vo.meta = new NavListItemMetaVo();
        }
        vo.meta._sc = "client_pk_insert_sc_0";
        if (TextUtils.isEmpty(vo.meta.avatar)) {
            vo.meta.avatar = vo.cover;
        }
        insertItem(vo);
    }

    /**
     * Passes PK info to the current pair: updatePk on the primary, onPkInfo on the secondary.
     */
    public void onPkInfo(DanmuPKInfoVo vo) {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.updatePk(vo);
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onPkInfo(vo);
            }
        }
    }

    /**
     * The current key's primary, or null when none is bound.
     */
    public MainSubItemView getPrimaryPlayer() {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                return primary;
            }
        }
        return null;
    }

    /**
     * The current key's secondary, or null when none is bound.
     */
    public MainSubDetailView getSecondaryPlayer() {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                return secondary;
            }
        }
        return null;
    }

    @Override
    public void handleH5Item(H5Event event) {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.handleH5Item(event);
            }
        }
    }

    /**
     * The parameter hides the items field; the ads go to the current pair.
     */
    public void updateAds(List<AdItemVo> items) {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.updateAds(items);
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onAdItems(items);
            }
        }
    }

    /**
     * Forwards a detail click to the current secondary only.
     */
    public void onConfigDetail(View view, ConfigDetail info) {
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onDetailClicked(view, info);
            }
        }
    }

    @Override
    public void onItemSelected(NavListItemVo item) {
        if (item == null) {
            return;
        }
        String key = item.targetKey;
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.onItemSelected(item);
            }
        }
        if (!TextUtils.isEmpty(key) && secondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = secondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onItemSelected(item);
            }
        }
    }

    @Override
    public void onItemBound(NavListItemVo item) {
        if (item == null) {
            return;
        }
        String key = item.targetKey;
        if (!TextUtils.isEmpty(key) && releasedPrimaryPlayers.containsKey(key)) {
            MainSubItemView primary = releasedPrimaryPlayers.get(key);
            if (primary != null) {
                primary.onItemBound(item);
            }
            releasedPrimaryPlayers.remove(key);
        }
        if (!TextUtils.isEmpty(key) && releasedSecondaryPlayers.containsKey(key)) {
            MainSubDetailView secondary = releasedSecondaryPlayers.get(key);
            if (secondary != null) {
                secondary.onItemBound(item);
            }
            releasedSecondaryPlayers.remove(key);
        }
    }

    public void onLinesChanged(PlayUrlChangeEvent event) {
        // Uses the event's own item key; only that primary shows the line-change state.
        NavListItemVo item = event.navItem;
        if (item == null) {
            return;
        }
        String key = item.targetKey;
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.showChangingLines(item);
            }
        }
    }

    public void onVideoVisibility(VideoVisibilityEvent event) {
        // Forwards the visibility event to the current primary as a play control.
        String key = getSubtitle();
        if (!TextUtils.isEmpty(key) && primaryPlayers.containsKey(key)) {
            MainSubItemView primary = primaryPlayers.get(key);
            if (primary != null) {
                primary.onPlayControl(event);
            }
        }
    }
}
