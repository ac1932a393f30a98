/*
 * Base class for one page of the main screen. It holds the host fragment, the presenter, the room
 * data and the bound item view, and it offers overlays that are inflated from ViewStubs the first
 * time they are used: a bubble tip, an H5 panel that slides up from the bottom, a bet panel
 * fragment and an H5 container. bind must come before any show method, because ensureViews and
 * ensureH5Container search itemView; unbind and clear2 drop those references. handleTouch and
 * onKeyDown pass input to the overlays in a fixed order and return true as soon as one of them
 * takes it. Server H5 events go from onInteractionDetail through handleH5Item's type filter and a
 * delayed main-thread task to showH5Item.
 */
package com.jalvebex.miroro.lite.view.main;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.parser.JsonConverter;
import com.jalvebex.miroro.common.AppConfig;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.REInteractionDetailVo;
import com.jalvebex.miroro.lite.bean.RoomExpandFullVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.bean.NavListItemUtils;
import com.jalvebex.miroro.lite.utils.task.DelayedTaskManager;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;
import com.jalvebex.miroro.lite.widget.visible.SizeView;
import com.jalvebex.miroro.player.ui.bet.BetEntranceFragment;
import com.jalvebex.miroro.player.ui.h5.H5Container;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;
import com.jalvebex.miroro.view.fragment.h5.H5Options;
import com.jalvebex.miroro.widget.guide.PaoGuideView;
import com.jalvebex.miroro.widget.menu.H5VisibilityListener;
import com.jalvebex.miroro.widget.menu.PlayShowH5View;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.rxjava.thread.EventThread;

class MainSubView implements SizeView.SizeChangeListener, H5VisibilityListener {
    protected MainFragment host;        // 上级视图: fragment
    protected MainContract.Presenter listener;
    /**
     * Set only through onRoomInfo and cleared by clear2.
     */
    protected RoomFullVo roomInfo;
    protected RoomExpandFullVo roomExpandInfo;
    protected View itemView;            // 偏上层的容器
    protected NavListItemVo navItem;    // 所显示的数据
    protected MainSubContentView parentView;

    protected GlideImageView coverImage;    // nav item 封面
    protected GlideImageView bgImage;       // 背景
    protected Space videoSpace;

    private ViewStub notificationStub;  // 延迟加载相关控件
    private PaoGuideView paoGuideView;  // 泡泡提示
    private PlayShowH5View playShowH5View; // 从底部弹出的 H5 页面
    private FrameLayout betContainer;   // 下注界面的容器
    private BetEntranceFragment betFragment;    // 下注界面
    /**
     * Set by showBetFragment and reset by hideBetFragment. Touch and key handling use the bet
     * panel only while this is true.
     */
    private boolean betShown;           // 下注界面是否显示
    protected H5Container h5Container;         // H5 容器
    private ViewStub h5ViewStub;       // 延迟加载 H5 容器

    private SizeView msgView;           // 消息视图

    private CompositeDisposable disposables = new CompositeDisposable();

    protected MainSubView(MainFragment host) {
        this.host = host;
    }

    /**
     * Reads the nav item from the item view's tag. The presenter is copied from the parent only
     * when there is a parent; otherwise the value set by setPresenter stays.
     */
    protected void bind(MainSubContentView parent, View itemView) {
        this.itemView = itemView;
        this.navItem = (NavListItemVo) itemView.getTag();

        this.parentView = parent;
        if (parentView != null) {
            this.listener = parentView.listener;
        }

        // The stubs are only stored here. They are inflated later, on first use.
        notificationStub = itemView.findViewById(R.id.vs_notification);

        h5ViewStub = itemView.findViewById(R.id.stub_pop_h5_container);
        coverImage = itemView.findViewById(R.id.iv_cover);
        bgImage = itemView.findViewById(R.id.iv_item_bg);
        videoSpace = itemView.findViewById(R.id.space_video);
        msgView = itemView.findViewById(R.id.view_msg);
        // The message view is optional in the layout. When it exists, its size changes come to
        // onSizeChanged.
        if (msgView != null) {
            msgView.setSizeChangeListener(this);
        }
    }

    /**
     * Hides the popup H5 and the bubble tip and drops the item, nav and parent references. The
     * overlay view fields themselves are kept.
     */
    protected void unbind(View view) {
        if (playShowH5View != null) {
            playShowH5View.hide();
            playShowH5View.setVisibility(View.GONE);
        }
        if (paoGuideView != null) {
            paoGuideView.setVisibility(View.GONE);
        }
        itemView = null;
        navItem = null;
        parentView = null;
        listener = null;
    }

    /**
     * 用 nav item 的默认封面显示背景
     *
     * @param navItem 所要显示的 nav item
     */
    protected void displayBgWithCover(NavListItemVo navItem) {
        // Loads the nav item's default cover into bgImage at a fixed 100 by 100 size with corner
        // radius 20, using main_item_default_bg as the fallback.
        if (navItem == null) {
            return;
        }
        AppLogger.logValue("MainSubView", "displayBg 1");
        if (bgImage != null) {
            int radius = 20;
            int main_menu_distance = 100;
            int item_bg_width = main_menu_distance;
            int item_bg_height = main_menu_distance;

            ImageLoader.loadImageWithTransform(bgImage, navItem.getDefaultCover(), R.drawable.main_item_default_bg,
                    item_bg_width, item_bg_height, radius, 1);
        }

    }

    /**
     * 显示背景
     */
    protected void displayBgResource(int resId) {
        AppLogger.logValue("MainSubView", "displayBg 2");
        if (bgImage != null) {
            // Clears whatever ImageLoader placed in bgImage before setting the local drawable.
            ImageLoader.clearImage(bgImage);
            bgImage.setImageResource(resId);
        }
    }

    /**
     * Runs only while one of the three overlay views is still missing. One stub holds all three,
     * so a single inflate covers the bubble tip, the popup H5 and the bet container.
     */
    private void ensureViews() {
        if (paoGuideView == null || playShowH5View == null || betContainer == null) {
            // 泡泡提示, 弹出的 H5 页面, 下注容器
            try {
                // An inflate error is ignored, because the finally block nulls the stub. Inflation
                // is therefore tried at most once, and later calls only look up the views by id.
                if (notificationStub != null) {
                    notificationStub.inflate();
                }
            } catch (Exception e) {
                // 控件已经加载过. 不理
            } finally {
                notificationStub = null;
            }
            paoGuideView = itemView.findViewById(R.id.rlPaoGuideView);
            playShowH5View = itemView.findViewById(R.id.rl_playshowh5);
            betContainer = itemView.findViewById(R.id.bet_fragment_container);
        }

    }

    /**
     * 从底部弹出 H5 页面
     */
    protected void showPlayShowH5(String statUrl, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ensureViews();
        if (playShowH5View != null && host != null) {
            // The panel's top margin is set to the height of a 16:9 video at full screen width, so
            // it opens below the video. For example, a width of 1080 gives 1080 * 9 / 16 = 607.
            int videoHeight = AppUtils.getScreenSize().x * 9 / 16;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playShowH5View.getLayoutParams();
            params.topMargin = videoHeight;
            playShowH5View.setLayoutParams(params);

            // Registers this class, so the panel's show and hide events reach onH5Shown and
            // onH5Hidden.
            playShowH5View.setVisibilityListener(this);

            Context context = playShowH5View.getContext();
            Animation animationEnterFromBottom = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_anim);
            Animation animationExitFromBottom = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_anim);
            H5Options options = new H5Options();
            options.transparentBackground = true;
            options.url = url;
            options.showTitleBar = false;
            playShowH5View.show(host.getChildFragmentManager(), statUrl, options, animationEnterFromBottom, animationExitFromBottom);
        }
    }

    /**
     * Hides the panel when it is visible, or its H5 is visible, and the touch lands outside it.
     * The return value tells handleTouch whether this touch was used.
     */
    private boolean handlePlayShowTouch(MotionEvent event) {
        boolean hide = playShowH5View != null
                && (playShowH5View.getVisibility() == View.VISIBLE || playShowH5View.isH5Visible())
                && MainFragment.isTouchOutside(playShowH5View, event);
        if (hide) {
            playShowH5View.hide();
        }
        return hide;
    }

    /**
     * 显示泡泡提示
     */
    protected void showPaoGuide(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ensureViews();
        if (paoGuideView != null) {
            // The content is rebuilt only when the tip is empty or the text differs from the one
            // stored in the tag. The tip is always prepared and shown again. maxWidth is 70% of
            // the screen width, for example 1080 gives 756.
            if ((!paoGuideView.hasContent()) || (!text.equals(paoGuideView.getTag()))) {
                int maxWidth = (int) (AppUtils.getScreenSize().x * 0.7f);
                paoGuideView.setContent(host.getActivity(), maxWidth, text);
                paoGuideView.setTag(text);
            }
            paoGuideView.prepare();
            paoGuideView.show();
        }
    }

    private boolean handlePaoGuideTouch(MotionEvent event) {
        // A touch outside a visible tip dismisses it and is consumed. A touch inside is passed on.
        boolean hide = paoGuideView != null && paoGuideView.isShown() && (!(MainFragment.isTouchInside(paoGuideView, event)));
        if (hide) {
            paoGuideView.dismiss();
        }
        return hide;
    }

    /**
     * 展示下注界面
     */
    protected void showBetFragment() {
        // isHostInvalid is false for a null host, so the next check also guards against a missing
        // host and item view.
        if (isHostInvalid()) {
            return;
        }
        if (itemView == null || host == null) {
            return;
        }
        ensureViews();
        // Marked as shown before the transaction, so touch and key handling treat the panel as
        // open right away.
        betShown = true;
        // An existing fragment is only shown again. A new fragment goes through the branch that
        // sizes the container.
        if (betFragment != null) {
            FragmentTransaction ft = host.getChildFragmentManager().beginTransaction();
            ft.show(betFragment);
            ft.commitAllowingStateLoss();
        } else {
            Point size = AppUtils.getScreenSize();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) betContainer.getLayoutParams();
            layoutParams.width = size.x;
            // The container fills the screen below a 16:9 video. For example, 1080x1920 gives 1920
            // - 607 = 1313 pixels.
            layoutParams.height = size.y - size.x * 9 / 16;
            layoutParams.bottomMargin = 0;
            betContainer.setLayoutParams(layoutParams);
            FragmentTransaction ft = host.getChildFragmentManager().beginTransaction();
            if (betFragment == null) {
                betFragment = new BetEntranceFragment();
            }
            ft.setCustomAnimations(R.anim.commonres_activity_enter_bottom, android.R.anim.fade_out);
            ft.add(R.id.bet_fragment_container, betFragment);
            // commitAllowingStateLoss lets the commit go through even after the fragment state has
            // been saved.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The fragment is removed and the field nulled, not just hidden, so the next showBetFragment
     * creates and sizes a new one. Returns true only when a shown panel was removed.
     */
    private boolean hideBetFragment() {
        if (betFragment == null) {
            return false;
        }
        if (betShown) {
            FragmentTransaction ft = host.getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, R.anim.commonres_activity_exit_bottom);
            ft.remove(betFragment);
            ft.commitAllowingStateLoss();
            betFragment = null;
            betShown = false;
            return true;
        }
        return false;
    }

    /**
     * The bet fragment gets the touch first. Only a touch it does not take, and that lands outside
     * the container, closes the panel.
     */
    private boolean handleBetTouch(MotionEvent event) {
        if (betFragment != null && betShown) {
            if (betFragment.handleTouch(event)) {
                return true;
            }
            boolean hide = betShown && MainFragment.isTouchOutside(betContainer, event);
            if (hide) {
                hideBetFragment();
            }
            return hide;
        }
        return false;
    }

    /**
     * Follows the same pattern as ensureViews: one inflate attempt, the stub nulled in finally,
     * then a lookup by id.
     */
    private void ensureH5Container() {
        if (h5Container == null) {
            try {
                if (h5ViewStub != null) {
                    h5ViewStub.inflate();
                }
            } catch (Exception e) {
                // 控件已经加载过. 不理
            } finally {
                h5ViewStub = null;
            }
            h5Container = itemView.findViewById(R.id.view_h5_container);
        }

    }

    /**
     * Shows the room tracker's primary H5 item in the container. It passes 2, the portrait value
     * described in showH5Item. It stops when the host is invalid, the host or its tracker is null,
     * or there is no valid parent.
     */
    public void showPrimaryH5() {
        if (isHostInvalid()) {
            return;
        }
        if (host != null && host.roomTracker != null) {
            if (isParentInvalid()) {
                return;
            }
            ensureH5Container();
            h5Container.setVisibility(View.VISIBLE);
            h5Container.showItem(2, host.roomTracker.primaryH5Item);
        }
    }


    /**
     * Same guards and portrait value as showPrimaryH5, but uses the secondary item.
     */
    public void showSecondaryH5() {
        if (isHostInvalid()) {
            return;
        }
        if (host != null && host.roomTracker != null) {
            if (isParentInvalid()) {
                return;
            }
            ensureH5Container();
            h5Container.setVisibility(View.VISIBLE);
            h5Container.showItem(2, host.roomTracker.secondaryH5Item);
        }
    }

    /**
     * Same guards and portrait value as showPrimaryH5, but uses the tertiary item.
     */
    public void showTertiaryH5() {
        if (isHostInvalid()) {
            return;
        }
        if (host != null && host.roomTracker != null) {
            if (isParentInvalid()) {
                return;
            }
            ensureH5Container();
            h5Container.setVisibility(View.VISIBLE);
            h5Container.showItem(2, host.roomTracker.tertiaryH5Item);
        }
    }

    public void showH5Item(H5Event h5item) {
        if (h5item == null) {
            return;
        }
        if (host != null && host.roomTracker != null) {
            if (isParentInvalid()) {
                return;
            }
            Point point = AppUtils.getScreenSize();
            // 横屏传 1, 竖屏传 2
            int orientation = point.x > point.y ? 1 : 2;
            ensureH5Container();
            h5Container.setVisibility(View.VISIBLE);
            h5Container.showItem(orientation, h5item);
        }
    }

    protected void onInteractionDetail(REInteractionDetailVo h5) {
        if (h5 == null) {
            return;
        }

        // The bean is serialized with fastjson and parsed into an org.json object so that
        // JsonConverter can build the H5Event. If parsing fails, nothing is shown.
        String data = JSON.toJSONString(h5);
        H5Event h5item = null;
        try {
            h5item = JsonConverter.parseH5Item(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        handleH5Item(h5item);
    }

    /**
     * Type 0 is always shown. Type 2 is shown unless AppConfig lists its id as blocked. Any other
     * type is logged and dropped.
     */
    protected void handleH5Item(H5Event h5Item) {
        boolean show = true;
        if (h5Item.h5Type == 0) {
            show = true;
        } else if (h5Item.h5Type == 2) {
            // 过滤已经屏蔽的事件
            show = !AppConfig.getInstance().getBlockedH5Ids().contains(h5Item.id);
        } else {
            show = false;
            AppLogger.logValue("MainSubView", "Unknown h5item h5type=" + h5Item.h5Type);
        }
        if (show) {
            // A negative delay is clamped to 0, so the item runs right away on the main thread
            // instead of being passed a negative time.
            if (h5Item.delaySeconds < 0) {
                h5Item.delaySeconds = 0;
            }
            DelayedTaskManager.postDelayed("KEY_PROCESS_H5_ITEM",
                    EventThread.MAIN_THREAD, h5Item.delaySeconds, TimeUnit.SECONDS, () -> runH5Item(h5Item));
        }
    }

    private void runH5Item(H5Event h5Item) {
        showH5Item(h5Item);
    }

    /**
     * Empty hooks that subclasses override; MainMenuView uses initViews, onShow and onHide.
     */
    public void onItemBound(NavListItemVo navItem) {
    }

    public void onItemSelected(NavListItemVo navItem) {
    }


    protected void initViews(View view) {

    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onHidden() {
    }

    protected void onDetach() {
    }

    /**
     * Replaces the presenter; bind overwrites it again whenever a parent is given.
     */
    protected void setPresenter(MainContract.Presenter listener) {
        this.listener = listener;
    }

    public String getSubtitle() {
        return null;
    }

    protected void clear2() {
        // Drops the host, presenter and room data. After this, isHostInvalid returns false because
        // the host is null.
        this.host = null;
        this.listener = null;
        this.roomInfo = null;
        this.roomExpandInfo = null;
    }

    /**
     * 获取到房间信息
     */
    public void onRoomInfo(String workId, RoomFullVo workInfo) {
        this.roomInfo = workInfo;
    }

    public void onRoomExpandInfo(String workId, RoomExpandFullVo workInfo) {
        this.roomExpandInfo = workInfo;
    }

    public void onPrivilegesUpdate(DanmuItemsVo privileges) {
        // Ignored until onRoomExpandInfo has supplied data. The first update is stored as is;
        // later ones are copied into the existing privileges object.
        if (roomExpandInfo != null) {
            if (roomExpandInfo.privileges == null) {
                roomExpandInfo.privileges = privileges;
            } else {
                NavListItemUtils.copyPrivileges(roomExpandInfo.privileges, privileges);
            }
        }
    }

    /**
     * 事件分发
     */
    public boolean handleTouch(MotionEvent event) {

        //是否命中弹出的 H5 页面
        boolean playShow = handlePlayShowTouch(event);
        // Order matters: the popup H5 is checked first, then the bubble tip, then the bet panel.
        // The first one that takes the touch stops the rest.
        if (playShow) {
            return true;
        }
        //是否命中泡泡提示
        boolean paogude = handlePaoGuideTouch(event);
        if (paogude) {
            return true;
        }
        //是否命中下注界面
        boolean bet = handleBetTouch(event);
        if (bet) {
            return true;
        }
        return false;
    }


    /**
     * 返回键处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes, in order, to the popup H5 (only if its own handler consumes it), to a visible
        // bubble tip, which is dismissed, to the H5 container, and to the bet fragment's own
        // handler; finally an open bet panel is removed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //弹出的 H5 页面
            if (playShowH5View != null && playShowH5View.isH5Visible()) {
                if (playShowH5View.onKeyDown(keyCode, event)) {
                    return true;
                }
            }

            //泡泡提示
            if (paoGuideView != null && paoGuideView.isShown()) {
                paoGuideView.dismiss();
                return true;
            }

            //H5 容器
            if (h5Container != null) {
                boolean consume = h5Container.handleKeyDown(keyCode, event);
                if (consume) {
                    return true;
                }
            }

            //下注界面
            if (betFragment != null && betShown && betFragment.handleKeyDown(keyCode, event)) {
                return true;
            }
            // Reached when the bet fragment did not take Back itself. This closes the panel, and
            // returns false when no panel is shown.
            if (hideBetFragment()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a null host, so it only reports an existing host that marks itself
     * invalid.
     */
    protected boolean isHostInvalid() {
        return host != null && host.isInvalid();
    }

    protected boolean isParentInvalid() {
        // Without a parent the page counts as invalid, so the H5 show methods do nothing before
        // bind or after unbind.
        return parentView == null || parentView.isParentInvalid();
    }

    /**
     * Checks the same four overlays as onKeyDown. For the popup, only isH5Visible counts here,
     * while handlePlayShowTouch also counts plain view visibility.
     */
    protected boolean isOverlayShowing() {
        if (playShowH5View != null && playShowH5View.isH5Visible()) {
            return true;
        } else if (paoGuideView != null && paoGuideView.isShown()) {
            return true;
        } else if (h5Container != null && h5Container.getVisibility() == View.VISIBLE) {
            return true;
        } else if (betFragment != null && betShown) {
            return true;
        }
        return false;
    }

    /**
     * Called through the listener set in showPlayShowH5. The base class does nothing here.
     */
    @Override
    public void onH5Shown() {

    }

    @Override
    public void onH5Hidden() {

    }

    /**
     * Called by msgView after bind registers this class. The base class ignores it.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

    }


}
