/*
 * Hosts a view pager holding a MainFragment and a HomeFragment, and routes touches, key presses
 * and H5 events to those two fragments. onCreate builds both fragments and their presenters, wires
 * the pager and its touch interceptor, then handles any room link in the launch intent;
 * onNewIntent handles later links the same way. Room links reach the main list through a static
 * one-slot hand-off: setPendingNavItem stores an item and posts NavListEvent, and
 * takePendingNavItem returns it once. Location tracking runs between onStart and onStop, and the
 * network receiver between onCreate and onDestroy.
 */
package com.jalvebex.miroro.lite.view.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.event.NavListEvent;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.location.LocationManager;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.home.HomeFragment;
import com.jalvebex.miroro.lite.view.home.HomePresenter;
import com.jalvebex.miroro.lite.view.main.broadcast.NetConnectReceiver;
import com.jalvebex.miroro.lite.view.main.broadcast.UpdateReceiver;
import com.jalvebex.miroro.lite.view.main.widget.MainPagerAdapter;
import com.jalvebex.miroro.lite.view.main.widget.MainPageViewPager;
import com.jalvebex.miroro.lite.view.main.widget.TouchInterceptor;
import com.jalvebex.miroro.lite.view.mine.TabSwitcher;
import com.jalvebex.miroro.lite.view.splash.SplashActivity;
import com.jalvebex.miroro.player.ui.bet.BetResultPoller;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;

import tv.miroro.hades.ScreenCaptureHelper;
import tv.miroro.zues.event.EventBus;

public class MainActivity extends BaseActivity{
    private MainPageViewPager pagerView;
    private MainPagerAdapter pagerAdapter;
    /**
     * The MainFragment placed in the pager; null until onCreate creates it, so every use checks it
     * first.
     */
    private MainFragment presenter=null;
    private MainPresenter2 dataHelper=null;

    private HomeFragment homeController=null;
    private HomePresenter homeMessageHandler=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is not rebuilt: the task is cleared and the splash screen started,
        // and the early return keeps the rest of onCreate from running on a finishing activity.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // A logged-out user is reported under the uid string "-1".
        if (AppUtils.isLoggedIn()) {
            AppUtils.reportJPushRegistration(String.valueOf(AppUtils.getLoginUid()));
        } else {
            AppUtils.reportJPushRegistration(String.valueOf("-1"));
        }
        setContentView(R.layout.main_activity);
        pagerView = (MainPageViewPager) findViewById(R.id.vp_content);
        // Only the fragment for the visible tab is asked; the main tab claims the gesture while
        // intercepting or scrolling horizontally, the message tab while its detail is visible.
        pagerView.setCallback(new TouchInterceptor() {
            @Override
            public boolean onInterceptTouch(MotionEvent event) {
                int index = pagerView.getCurrentItem();
                if (presenter != null && index == MainPagerAdapter.MAIN_TAB_INDEX) {
                    if (presenter.isInterceptingTouch()) {
                        return true;
                    }
                    if (presenter.isScrollingHorizontally(event)) {
                        return true;
                    }
                } else if (homeController != null && index == MainPagerAdapter.MESSAGE_TAB_INDEX) {
                    if (homeController.isDetailVisible(event)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Both fragments must exist before their presenters and the adapter, which take them as
        // constructor arguments.
        presenter=MainFragment.newInstance();
        homeController = HomeFragment.newInstance();

        dataHelper=new MainPresenter2(presenter);
        homeMessageHandler = new HomePresenter(homeController);
        // pager
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), presenter, homeController);
        pagerView.setAdapter(pagerAdapter);
        // TabSwitcher is a shared singleton, so other screens can switch tabs through this pager.
        TabSwitcher.getInstance().setPager(pagerView);
        onViewsReady();
        if(shouldCheckUpdate()) {
            UpdateReceiver.checkUpdate();
        }
        NetConnectReceiver.register(this);
        // Runs last, after the pager and adapter exist, since setPendingNavItem posts an event the
        // main list may act on.
        openRoomLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openRoomLink(intent);
    }

    /**
     * A room link (chushoulite://room?roomId=, from a tapped push or a room item) queues that room
     * for the main list, which inserts and plays it.
     */
    private void openRoomLink(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        // Only the host and the roomId query parameter are checked, not the scheme; for a room
        // link with roomId=123 the queued item gets targetKey "123".
        if (uri == null || !"room".equals(uri.getHost()) || uri.getQueryParameter("roomId") == null) {
            return;
        }
        NavListItemVo item = new NavListItemVo();
        item.targetKey = uri.getQueryParameter("roomId");
        setPendingNavItem(item);
    }

    /**
     * The screen-capture permission asked for by the share card comes back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screen capture needs the media projection API added in Lollipop, so results on older
        // releases are not forwarded.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScreenCaptureHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        NetConnectReceiver.unregister(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // HomeFragment gets first refusal, then MainFragment; the first to return true consumes
        // the event and the normal dispatch is skipped.
        boolean result=false;
        if (this.homeController != null) {
            result = homeController.dispatchTouchEvent(ev);
        }
        if (result) {
            return true;
        }
        if (this.presenter != null) {
            result = presenter.dispatchTouchEvent(ev);
        }
        if (result) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location runs only while the activity is visible and stops in onStop.
        LocationManager.getInstance().startLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationManager.getInstance().stopLocation();
    }

    public void dispatchH5Event(H5Event event) {
        // Events arriving while the activity is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        if (this.presenter != null) {
            this.presenter.dispatchH5Event(event);
        }
    }

    /**
     * Returns null when the fragment or its roomTracker is not set up yet.
     */
    public BetResultPoller getBetManager() {
        if (this.presenter != null && this.presenter.roomTracker != null) {
            return this.presenter.roomTracker.betManager;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same order as touch dispatch: HomeFragment first, then MainFragment, then the default
        // handling.
        boolean result = false;
        if (this.homeController != null) {
            result = this.homeController.onKeyDown(keyCode, event);
        }
        if (result) {
            return true;
        }
        if (this.presenter != null) {
            result = this.presenter.onKeyDown(keyCode, event);
        }
        if (result) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so it outlives this activity instance and holds one item at a time.
     */
    private static NavListItemVo pendingNavItem;

    public static void setPendingNavItem(NavListItemVo option) {
        // Overwrites any item not yet taken: two links before the list reads the slot leave only
        // the second.
        pendingNavItem = option;
        EventBus.post(new NavListEvent());
    }

    public static NavListItemVo takePendingNavItem() {
        // Clears the slot so each item is handed out once; returns null when nothing is queued.
        NavListItemVo option = pendingNavItem;
        pendingNavItem = null;
        return option;
    }

    public boolean backToHomePage()
    {
        // Returns true only when it actually switched to the main tab, letting callers know
        // whether the back press was handled.
        if(pagerView != null && pagerView.getCurrentItem() != MainPagerAdapter.MAIN_TAB_INDEX) {
            pagerView.setCurrentItem(MainPagerAdapter.MAIN_TAB_INDEX);
            return true;
        }
        return false;
    }

    public HomeFragment getHomeController() {
        return homeController;
    }

    public void updateRoomId(long currentRoomId){
        if (homeController != null) {
            homeController.setCurrentUser(currentRoomId);
        }
    }
}
