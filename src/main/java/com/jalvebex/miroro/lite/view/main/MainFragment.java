/*
 * Acts as the main screen's view in a presenter contract and hands nearly every contract call to
 * one of three panels built in onCreate: a favorites/nav panel, a menu panel and a live content
 * panel. It also creates a room tracker presenter that reports to the live panel. Lifecycle
 * callbacks go to all three panels, and event-bus subscriptions (registered in onCreate, removed
 * in onDestroy) pass account, play-URL, push, subscribe and video events on to them. The fragment
 * itself owns key handling (panels first, then a double-back exit), touch routing for a
 * surrounding pager, the search result path, and a dev-only tap gesture that logs out, offers a
 * server choice and restarts the process. The panels must exist before onCreateView wires them to
 * the presenter and to the inflated views.
 */
package com.jalvebex.miroro.lite.view.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.AdItemVo;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.RoomExpandFullVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.support.AppBootstrap;
import com.jalvebex.miroro.lite.event.AccountEvent;
import com.jalvebex.miroro.lite.event.PlayUrlChangeEvent;
import com.jalvebex.miroro.lite.event.NavListEvent;
import com.jalvebex.miroro.lite.event.SubscribeEvent;
import com.jalvebex.miroro.lite.event.VideoVisibilityEvent;
import com.jalvebex.miroro.lite.manager.PlaybackManager;
import com.jalvebex.miroro.lite.manager.SessionManager;
import com.jalvebex.miroro.lite.manager.TaskManager;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.animation.ViewAnimationHelper;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;
import com.jalvebex.miroro.lite.view.mine.LogoutCallback;
import com.jalvebex.miroro.lite.view.mine.TabSwitcher;
import com.jalvebex.miroro.lite.view.search.SearchActivity;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;

import java.util.List;
import java.util.Random;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.record.player.lite.PlayerListener;
import tv.miroro.zues.event.EventBus;

public class MainFragment extends BaseFragment<MainContract.Presenter> implements MainContract.View2 {
    /**
     * Pixel height of one danmu row plus its top margin, set in every onCreate; setTitleAlpha uses
     * it as how far the title slides up when fully hidden, and being static it is shared by all
     * instances.
     */
    protected static int danmuItemHeight;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    protected MainFavoritePanel navPanel;
    protected MainMenuView userPanel;
    protected MainSubContentView livePanel;
    protected MainPresenter roomTracker;
    private LinearLayout titleLayout;

    private Button serverButton;
    private ImageButton searchButton;

    @Override
    public void onViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        StatusBarUtil.setup(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panels are built here rather than in onCreateView because onCreateView immediately calls
        // setPresenter and initViews on them, and the lifecycle callbacks below use them without
        // null checks.
        navPanel = new MainFavoritePanel(this);
        userPanel = new MainMenuView(this);
        livePanel = new MainSubContentView(this);
        roomTracker = new MainPresenter();
        // The tracker's view is the live panel, not this fragment; showRoomInfo and showRoomExpand
        // feed it room data alongside the panel.
        roomTracker.attachView(livePanel);
        // Paired with unregister in onDestroy, so the @Subscribe handlers below only receive
        // events between these two calls.
        EventBus.register(this);

        // For example, a 40px row and an 8px top margin give danmuItemHeight 48.
        danmuItemHeight = getResources().getDimensionPixelSize(R.dimen.main_item_danmu_height) + getResources().getDimensionPixelSize(R.dimen.main_item_danmu_margin_top);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        // Only the live and nav panels receive the contract presenter; the menu panel is given
        // none.
        livePanel.setPresenter(presenter);
        navPanel.setPresenter(presenter);
        navPanel.initViews(view);
        userPanel.initViews(view);
        livePanel.initViews(view);
        serverButton = view.findViewById(R.id.btn_server);
        serverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside dev mode the button does nothing at all.
                if (!AppUtils.isDevMode()) {
                    return;
                }
                AppLogger.logValue("MainFragment", "TEST ....");
                long time = System.currentTimeMillis();
                // The very first tap seeds the timestamp, so its gap is 0 and it counts as a quick
                // tap.
                if (lastServerTapTime <= 0) {
                    lastServerTapTime = time;
                }
                // A pause of one second or more resets the count to 0, so after a pause it takes
                // that tap plus ten quick ones (count 1 to 10) to trigger; from a fresh fragment
                // the first tap already counts, so ten quick taps suffice.
                if (((time - lastServerTapTime) >= 1 * 1000)) {
                    serverTapCount = 0;
                } else {
                    serverTapCount++;
                }
                lastServerTapTime = time;
                // The count is cleared before the logout so a later sequence starts from zero.
                if (serverTapCount >= 10) {
                    serverTapCount = 0;
                    logoutAndRestart();
                }
            }
        });

        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                // Request code 2 is the one onActivityResult matches to read the picked nav item.
                startActivityForResult(intent, 2);
            }
        });

        titleLayout = view.findViewById(R.id.ll_title);
        // The title is hidden while the live panel has valid content and shown when it is empty,
        // the same condition isEmpty reports.
        if (livePanel != null && !livePanel.isParentInvalid()) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }


        return view;
    }

    @Override
    public boolean isAttached() {
        // Attachment is judged by isAdded, i.e. whether the fragment is currently added to its
        // activity.
        return isAdded();
    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public boolean isRefreshing() {
        return livePanel.ensureH5Container();
    }

    @Override
    public void hideLoading() {
        livePanel.hideBetFragment();
    }

    @Override
    public void showNavList(boolean fromRefresh, List<NavListItemVo> nv) {
        livePanel.updateList(fromRefresh, nv);
    }

    @Override
    public void showEmpty() {
        livePanel.ensureViews();
    }

    @Override
    public void showMessage(int code, String msg) {
        // A 403 with an empty message shows the blacklist string; any other code, or a 403 that
        // carries text, shows the server message as is.
        ToastUtil.showText(code == 403 && AppUtils.isEmpty(msg) ? getString(R.string.str_blacklist) : msg);
    }

    @Override
    public void showPlayer(String playUrl, boolean isPlay, String superFrom, PlayerListener callback) {
        livePanel.playVideo(playUrl, isPlay, superFrom, callback);
    }

    @Override
    public void showDanmu(DanmuFullVo vo) {
        livePanel.onDanmuFull(vo);
    }

    @Override
    public void showRoomAction(String id, int type, String info) {
        livePanel.showPlayError(id, type, info);
    }

    @Override
    public List<NavListItemVo> getSubNavItems(NavListItemVo vo) {
        return livePanel.getItemsAfter(vo);
    }

    /**
     * The title's alpha follows the offset only while the user is dragging, but the live panel
     * gets every offset.
     */
    public void setPanelOffset(float offset, boolean dragging) {
        if (dragging) {
            setTitleAlpha(offset);
        }
        if (livePanel != null) {
            livePanel.onPrimaryOffset(offset);
        }
    }

    public void setPanelHidden(boolean hidden) {
        if (livePanel != null) {
            // Hidden maps to drag value 0.0 and shown to 1.0.
            livePanel.onPrimaryDrag(hidden ? 0.0f : 1.0f);
        }
    }

    @Override
    public void showRoomInfo(String tag, RoomFullVo room) {

        // Each step is null-guarded: tracker first, then the live panel renders the room, then the
        // presenter is asked to refresh on every room info delivery.
        if (roomTracker != null) {
            roomTracker.updateRoomInfo(room);
        }

        if (livePanel != null) {
            livePanel.onRoomInfo(tag, room);
        }

        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    @Override
    public void showRoomExpand(String id, RoomExpandFullVo full) {
        // The tracker stores the expanded data before the panel renders it, and its interactions
        // are updated only after the panel has handled the same data.
        if (roomTracker != null) {
            roomTracker.updateExpandFull(full);
        }
        if (livePanel != null) {
            livePanel.onRoomExpandInfo(id, full);
        }
        if (roomTracker != null) {
            roomTracker.updateInteractions(full);
        }
    }

    @Override
    public boolean isEmpty() {
        // With no live panel the screen counts as empty; isScrollingHorizontally then treats every
        // touch as horizontal.
        if (livePanel != null) {
            return livePanel.isParentInvalid();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shared managers and app-wide helpers are released together with the panels when this
        // fragment is destroyed.
        SessionManager.getInstance().release();
        PlaybackManager.getInstance().release();
        TaskManager.getInstance().release();
        navPanel.clear2();
        userPanel.clear2();
        livePanel.clear2();
        AppBootstrap.release();
        AppUtils.release();
        // Detaching the tracker and unregistering from the event bus come last, after the panels
        // are cleared.
        roomTracker.detachView();
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle step is forwarded to the panels in the same order: nav, menu, then live.
        navPanel.onShow();
        userPanel.onShow();
        livePanel.onShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        navPanel.onHidden();
        userPanel.onHidden();
        livePanel.onHidden();
    }

    @Override
    public void onStart() {
        super.onStart();
        navPanel.onDetach();
        userPanel.onDetach();
        livePanel.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        navPanel.onHide();
        userPanel.onHide();
        livePanel.onHide();
    }


    public void showMineTab() {
        // Index 3 is the tab checkLoginOrShowMine relies on to show the mine page.
        TabSwitcher.getInstance().switchTab(3);
    }

    @Override
    public void showDanmuItems(DanmuItemsVo items) {
        if (livePanel != null) {
            livePanel.onPrivilegesUpdate(items);
        }
    }

    @Override
    public void refreshView() {
        if (livePanel != null) {
            livePanel.refreshPlayers();
        }
    }

    @Override
    public void showUserCard(UserCardFullVo user) {
        if (livePanel != null) {
            livePanel.updateUserCard(user);
        }
    }

    @Override
    public void showMoreNavList(boolean fromRefresh, List<NavListItemVo> nv) {
        if (navPanel != null) {
            navPanel.updateFavorites(fromRefresh, nv);
        }
    }

    public void onNavItemAdded(NavListItemVo item) {
        if (livePanel != null) {
            // Items added from the nav side are inserted into the live panel as subscribed
            // entries.
            livePanel.insertSubscribed(item);
        }
    }

    public void onNavItemRemoved(NavListItemVo item) {
        if (livePanel != null) {
            // Search results from onActivityResult reach the live panel through this method as
            // searched entries.
            livePanel.insertSearched(item);
        }
    }

    public void onNavItemChanged(NavListItemVo item, boolean isAdd) {
        if (livePanel != null) {
            // Used by onPushEvent for the pending item taken from MainActivity; the item goes in
            // as a pushed entry.
            livePanel.insertPushed(item);
        }
    }

    public void onNavItemUpdated(NavListItemVo item) {
        if (livePanel != null) {
            livePanel.insertPk(item);
        }
    }


    /**
     * State for the double-back exit: the time of the last back press, how many fall within
     * backPressInterval (2000 ms) of each other, and that interval.
     */
    private long lastBackPressTime = 0;
    private int backPressCount = 0;
    private final long backPressInterval = 2000;
    private final long serverTapInterval = 2;

    /**
     * State for the dev server gesture's tap counting.
     */
    private int serverTapCount = 0;
    private long lastServerTapTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Panels see keys in the order nav, menu, live; the first one that consumes the key ends
        // the chain, so the exit logic below only runs when none of them handles it.
        if (navPanel != null && navPanel.onKeyDown(keyCode, event)) {
            return true;
        }

        if (userPanel != null && userPanel.onKeyDown(keyCode, event)) {
            return true;
        }

        if (livePanel != null && livePanel.onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            long time = System.currentTimeMillis();
            if (lastBackPressTime <= 0) {
                lastBackPressTime = time;
            }
            // Trace: first back press gives count 1 and a toast; a second within 2000 ms gives
            // count 2 and finishes the activity; after a longer pause the count falls back to 1
            // and the toast shows again.
            if (time - lastBackPressTime <= backPressInterval) {
                backPressCount = backPressCount + 1;
            } else {
                backPressCount = 1;
            }
            lastBackPressTime = time;
            if (backPressCount < 2) {
                ToastUtil.showResText(R.string.main_quit_tip);
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
            // Back is always consumed here and never reaches the base class.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are read; request 2 is the search screen started from the search
        // button.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data == null) {
                        return;
                    }
                    NavListItemVo item = data.getParcelableExtra("nav_item");
                    if (item == null) {
                        return;
                    }
                    NavListItemMetaVo meta = item.meta;
                    if (meta == null) {
                        return;
                    }
                    // A picked user who is not live only gets a toast; a live one is handed to the
                    // live panel through onNavItemRemoved.
                    if (!meta.live) {
                        ToastUtil.showResText(R.string.main_favorite_user_not_live);
                        return;
                    }
                    onNavItemRemoved(item);
                    break;
            }
        }

    }

    @Override
    public void showPkInfo(DanmuPKInfoVo info) {
        if (livePanel != null) {
            livePanel.onPkInfo(info);
        }
    }

    @Override
    public void showAds(List<AdItemVo> nv) {
        if (livePanel != null) {
            livePanel.updateAds(nv);
        }
    }

    @Override
    public void showNavItem(NavListItemVo item) {
        if (livePanel != null) {
            livePanel.onItemSelected(item);
        }
    }

    @Override
    public void showNavDetail(NavListItemVo vo) {
        if (livePanel != null) {
            livePanel.onItemBound(vo);
        }
    }

    /**
     * 未登录时切到"我的"页并返回 true
     */
    protected boolean checkLoginOrShowMine() {
        // 未登录状态
        if (!AppUtils.isLoggedIn()) {
            showMineTab();
            return true;
        }
        return false;
    }

    public MainPresenter getRoomTracker() {
        return roomTracker;
    }

    public void dispatchH5Event(H5Event event) {
        if (livePanel != null) {
            livePanel.handleH5Item(event);
        }
    }

    @Subscribe
    public void onMineEvent(AccountEvent event) {
        // Only account event types 1 and 2 refresh the menu panel's user info and the nav panel;
        // other types are ignored.
        if (event == null) return;

        if (event.type == 1 || event.type == 2) {
            if (userPanel != null) {
                userPanel.refreshUserInfo();
            }
            if (navPanel != null) {
                navPanel.ensureViews();
            }
        }
    }

    @Subscribe
    public void onPlayEvent(PlayUrlChangeEvent event) {
        if (event == null) return;
        if (livePanel != null) {
            livePanel.onLinesChanged(event);
        }
    }

    @Subscribe
    public void onPushEvent(NavListEvent event) {
        if (event == null) return;
        if (livePanel != null) {
            // The pending item is fetched from MainActivity and forwarded only when the live panel
            // has no H5 container and is not refreshing; otherwise the event has no effect here.
            if (!livePanel.ensureH5Container() && !livePanel.isRefreshing()) {
                NavListItemVo nv = MainActivity.takePendingNavItem();
                onNavItemChanged(nv, true);
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        if (event == null) return;
        if (livePanel != null) {
            NavListItemVo item = event.getNavItem();
            livePanel.insertSubscribed(item);
            // Posters send no item, only the user and the new state, which the playing room's
            // buttons take when that user is its anchor.
            NavListItemVo current = presenter.getCurrentNavItem();
            if (current != null && current.meta != null && current.meta.creatorUid == event.uid) {
                livePanel.refreshItemPlayers(event.subscribed);
            }
        }
    }

    @Subscribe
    public void onVideoControlEvent(VideoVisibilityEvent event) {
        if (event == null) return;
        if (livePanel != null) {
            livePanel.onVideoVisibility(event);
        }
    }

    /**
     * Alpha 0 sets the title to GONE so it takes no layout space; any other value makes it
     * visible.
     */
    public void setTitleAlpha(float alpha) {

        if (alpha == 0) {
            titleLayout.setVisibility(View.GONE);
        } else if (alpha == 1) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        ViewAnimationHelper.setAlpha(titleLayout, alpha);
        // Translation is -(h - h*alpha): with h = 48, alpha 0 gives -48 (slid fully up), 0.5 gives
        // -24, and 1 gives 0.
        ViewAnimationHelper.setTranslationY(titleLayout, -(danmuItemHeight - (danmuItemHeight * alpha)));
    }


    /**
     * A logged-out user goes straight to the server dialog; a logged-in one is logged out first
     * and then the push logout report is sent.
     */
    private void logoutAndRestart() {
        if (!AppUtils.isLoggedIn()) {
            showServerDialog();
        } else {
            MiroroApi.logout(new LogoutCallback() {

                @Override
                public void onResultWithData(String responseBodyString, String message, String data) {
                    super.onResultWithData(responseBodyString, message, data);
                    AppLogger.debugLog("MainFragment退出登录");
                    String type = "-1";       // -1: 退出
                    AppUtils.reportJPush(type, new DefaultKSHttpCallback() {

                        @Override
                        public void onResultWithData(String responseBodyString, String message, String data) {
                            AppLogger.debugLog("jiguang 退出登录上报成功" + responseBodyString + " uid");
                            // The dialog opens whether the push report succeeds or fails, so a
                            // report error never blocks the switch.
                            showServerDialog();
                        }

                        @Override
                        public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                            AppLogger.debugLog("jiguang 退出登录上报失败" + responseBodyString);
                            showServerDialog();
                        }
                    });
                }

                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                    // A failed logout stops the switch without showing the dialog; the tap gesture
                    // has to be repeated.
                    ToastUtil.showImmediately("环境切换失败 请重试");
                }
            });

        }
    }

    private void showServerDialog() {

        // The current environment is preselected, and since the dialog cannot be cancelled,
        // choosing a server (which restarts the app) is the only way out.
        int index = ServerConfig.getEnvIndex();
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.main_servers, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchServer(which);
                    }
                })
                .setCancelable(false)
                .show();


    }

    //重启
    private void switchServer(int index) {
        // The chosen server is applied before the process exits.
        ServerConfig.selectByIndex(index);

        Context context = AppUtils.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A random request code keeps this PendingIntent apart from earlier ones, and
        // FLAG_CANCEL_CURRENT cancels any matching one still pending.
        PendingIntent restartIntent = PendingIntent.getActivity(context, new Random(System.currentTimeMillis()).nextInt(),
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent); // 0.5秒后重启应用
        // The process ends at once; the alarm set 500 ms ahead is what launches the app's entry
        // activity again.
        System.exit(0);
    }

    private float touchDownX = 0;
    private float touchDownY = 0;
    private int touchSlop = 0;

    /**
     * While the live panel shows an overlay, the pager leaves the touch to it.
     */
    public boolean isInterceptingTouch() {
        // True only when a live panel exists and reports an overlay showing.
        return livePanel != null && livePanel.isOverlayShowing();
    }

    /**
     * Touch slop is read lazily once from ViewConfiguration. ACTION_DOWN records the origin, and
     * ACTION_MOVE returns true only for a rightward move whose horizontal distance beats both slop
     * and the vertical distance. Example with slop 16 and down at (100,100): a move to (130,110)
     * gives dx 30 and dy 10, so true; a move to (70,105) gives dx -30, so false.
     */
    public boolean isScrollingHorizontally(MotionEvent ev) {

        if (isEmpty()) {
            return true;
        }

        if (touchSlop <= 0) {
            ViewConfiguration vc = ViewConfiguration.get(getContext());
            touchSlop = vc.getScaledTouchSlop();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = ev.getX() - touchDownX;
                float offsetY = ev.getY() - touchDownY;
                if (Math.abs(offsetX) > touchSlop && Math.abs(offsetX) > Math.abs(offsetY)) {
                    if (offsetX > 0) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The normal dispatch always runs first; on ACTION_DOWN the nav panel and then the live
        // panel may claim the event, which makes the result true whatever the base dispatch
        // returned.
        boolean handled = super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (navPanel != null && navPanel.handleTouch(event)) {
                    return true;
                }
                if (livePanel != null && livePanel.handleTouch(event)) {
                    return true;
                }
            }
            break;
        }
        return handled;
    }
}
