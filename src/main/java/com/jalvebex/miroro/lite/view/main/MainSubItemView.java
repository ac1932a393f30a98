/*
 * Drives one page of the main list: it binds a room item's views, plays that room's live video and
 * danmu, and animates the gift and subscribe controls. bind finds the views, builds the PK and
 * user-card sub-panels, inflates the gift widgets and applies the expanded or collapsed layout,
 * while unbind releases all of it. The video and danmu widgets each live as the only child of
 * their container. They are reused when present, and onChildViewRemoved stops or releases them
 * whenever a container drops them. Room info, danmu, PK, user-card and ad updates arrive from
 * outside and are passed on to the gift view or the sub-panels. Touch and key events go to the
 * sub-panels in a fixed order until one consumes them, and player callbacks do nothing once the
 * bound item's key no longer matches the room they were started for.
 */
package com.jalvebex.miroro.lite.view.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.jalvebex.miroro.AppConstants;
import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.constants.FullRoomInfo;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.cache.PlayUrlCache;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.AdItemVo;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.PlayUrlDetailVo;
import com.jalvebex.miroro.lite.bean.PlayUrlVo;
import com.jalvebex.miroro.lite.bean.RoomExpandFullVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.bean.RoomTabsVo;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.event.VideoVisibilityEvent;
import com.jalvebex.miroro.lite.support.BeanConverter;
import com.jalvebex.miroro.lite.task.HeartBeatTask;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.utils.animation.ViewAnimationHelper;
import com.jalvebex.miroro.lite.view.main.danmu.DanmuAnimQueue;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.lite.widget.animation.AnimationEndAdapter;
import com.jalvebex.miroro.lite.widget.animation.WeakAnimationListener;
import com.jalvebex.miroro.lite.widget.danmu.DanmuView;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;
import com.jalvebex.miroro.widget.gifts.RoomSendGiftView;
import com.jalvebex.miroro.widget.menu.KasBaseMenuView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.miroro.record.animation.frame.FrameAnimation;
import tv.miroro.record.animation.frame.FrameAnimationListener;
import tv.miroro.record.animation.frame.FrameAnimationScheduler;
import tv.miroro.record.common.widget.textview.DrawableResizeTextView;
import tv.miroro.record.player.lite.IMediaPlayer;
import tv.miroro.record.player.lite.PlayerListener;
import tv.miroro.record.player.lite.RecVideoView;
import tv.miroro.zues.utils.DrawableUtils;
import tv.miroro.zues.widget.emanate.view.EmanateView;

/**
 * 主页item
 */
class MainSubItemView extends MainSubView implements View.OnClickListener, ViewGroup.OnHierarchyChangeListener {
    /**
     * Ids of the views that applyExpandProgress and applyAlphaProgress fade and slide. The set is
     * static, so every instance shares it, and it is filled once by the static block below.
     */
    protected static Set<Integer> animViewIds = new HashSet<>();

    static {
        animViewIds.add(R.id.ll_simple_detail);
        animViewIds.add(R.id.ll_tools);
        animViewIds.add(R.id.danmu);
    }

    private View videoAnchorTop;
    private FrameLayout videoContainer;
    private FrameLayout danmuContainer;
    private LinearLayout llUser;
    private LinearLayout llSimpleDetail;
    private TextView tvIntro;
    private ImageView ivUser;
    private CheckedTextView tvNickname;
    private FlexboxLayout flexLiveTags;
    private RelativeLayout rlPluginAnim;
    private LinearLayout llTools;
    private DrawableResizeTextView tvDanmu;
    private LinearLayout llGift;
    private ImageView ivGift;
    private FrameLayout flGiftContainer;
    private FrameLayout flGiftAnimContainer;
    private EmanateView emanateView;
    private RoomSendGiftView giftView;
    /**
     * Fraction of the sent gift view's size used for the emanate drawable and for centering it.
     * With a 100 px wide view, the drawable is 80 px wide and is shifted (100 - 80) / 2 = 10 px to
     * the right.
     */
    private double giftScale = 0.8;
    private FrameLayout flSubscribe;
    private ImageView ivSubscribe;
    /**
     * Fed by updateDanmu with the items of each danmu batch and shown inside rlPluginAnim. unbind
     * releases it.
     */
    protected DanmuAnimQueue navAnimHelper;

    private View viewSubscribeForeground;
    private MainPkView pkView;
    private UserCardPanel userCardPanel;

    private FrameAnimation giftAnim;
    private FrameAnimation subscribeAnim;
    private AnimatorSet subscribeAnimSet;

    /**
     * Height of the video anchor when expanded. expand and applyExpandProgress at progress 1 both
     * end on this value.
     */
    private int videoMarginTop = 0;
    /**
     * Height of the video anchor in the collapsed state. setPkMode swaps it between the default
     * and the PK dimension.
     */
    private int videoMarginTopDetail = 0;
    /**
     * Always videoMarginTop minus videoMarginTopDetail. It is recomputed in bind and setPkMode
     * whenever either value changes, and applyExpandProgress interpolates across it.
     */
    private int marginTopDiff = 0;

    /**
     * Static, so RecVideoView.init() runs only once across all instances. clear2 resets it, and
     * the next obtainVideoView then calls init again.
     */
    private static boolean recVideoInited = false;

    /**
     * Set by onHide when background play is off and the video was stopped. onShow reads it to know
     * that playback has to be started again, then clears it.
     */
    private boolean bgPlayPaused = false;
    private boolean danmuPaused = false;

    protected MainSubItemView(MainFragment fragment) {
        super(fragment);
    }

    @Override
    public void bind(MainSubContentView parent, View view) {
        super.bind(parent, view);
        // Both margins are read from resources on every bind, so a PK value left by setPkMode on
        // an earlier bind is replaced by the default.
        videoMarginTop = view.getResources().getDimensionPixelSize(R.dimen.main_item_video_margin_top);
        videoMarginTopDetail = view.getResources().getDimensionPixelSize(R.dimen.main_item_video_margin_top_in_detail_default);
        marginTopDiff = videoMarginTop - videoMarginTopDetail;

        // The PK and user-card panels bind to the same item view and call back into this object.
        // unbind nulls them, which is why every later use checks for null.
        pkView = new MainPkView(host);
        pkView.bind(parent, view);
        pkView.setCallback(this);

        userCardPanel = new UserCardPanel(host);
        userCardPanel.bind(parent, view);
        userCardPanel.setListener(this);

        videoAnchorTop = view.findViewById(R.id.view_video_anchor_top);
        videoContainer = view.findViewById(R.id.video);
        danmuContainer = view.findViewById(R.id.danmu);

        llUser = view.findViewById(R.id.ll_user);
        llSimpleDetail = view.findViewById(R.id.ll_simple_detail);
        tvIntro = view.findViewById(R.id.tv_intro);
        ivUser = view.findViewById(R.id.iv_user);
        tvNickname = view.findViewById(R.id.tv_nickname);
        flSubscribe = view.findViewById(R.id.fl_subscribe);
        viewSubscribeForeground = view.findViewById(R.id.view_subscribe_foreground);
        ivSubscribe = view.findViewById(R.id.iv_subscribe);
        flexLiveTags = view.findViewById(R.id.flex_live_tags);
        rlPluginAnim = view.findViewById(R.id.rl_plugin_anim);

        llTools = view.findViewById(R.id.ll_tools);
        tvDanmu = view.findViewById(R.id.tv_danmu);
        llGift = view.findViewById(R.id.ll_gift);
        ivGift = view.findViewById(R.id.iv_gift);
        flGiftContainer = view.findViewById(R.id.fl_gift_container);
        flGiftAnimContainer = view.findViewById(R.id.fl_gift_anim_container);

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // The merge layouts are attached straight into their containers, so the gift and emanate
        // views can only be looked up inside those containers after inflation.
        inflater.inflate(R.layout.main_item_merge_gift, flGiftContainer, true);
        giftView = flGiftContainer.findViewById(R.id.view_gift);

        inflater.inflate(R.layout.main_item_merge_gift_anim, flGiftAnimContainer, true);
        emanateView = flGiftAnimContainer.findViewById(R.id.view_emanate);

        giftView.setContext(host.getActivity());

        tvDanmu.setOnClickListener(this);
        llGift.setOnClickListener(this);
        flSubscribe.setOnClickListener(this);
        llUser.setOnClickListener(this);

        // With these listeners set, every removeAllViews on the danmu or video container ends in
        // onChildViewRemoved, which stops the removed video or releases the removed danmu widget.
        danmuContainer.setOnHierarchyChangeListener(this);
        videoContainer.setOnHierarchyChangeListener(this);

        // The queue animates inside rlPluginAnim, so it is created only after that view has been
        // found.
        navAnimHelper = new DanmuAnimQueue(rlPluginAnim);
        displayBgWithCover(navItem);

        // Applies the first layout without animation: expanded when the parent reports
        // isParentInvalid, collapsed otherwise. Both paths also set the video anchor height.
        if (parentView.isParentInvalid()) {
            expand(false);
        } else {
            collapse(false);
        }

        startGiftAnim();
    }

    @Override
    public void unbind(View view) {
        // Teardown order: the queue is released, the containers are emptied (which triggers
        // onChildViewRemoved), the sub-panels are unbound and nulled, the cover is made visible
        // again, and both frame animations are cancelled before super.unbind runs.
        if (navAnimHelper != null) {
            navAnimHelper.release();
        }

        if (null != flGiftContainer) {
            flGiftContainer.removeAllViews();
        }

        if (null != flGiftAnimContainer) {
            flGiftAnimContainer.removeAllViews();
        }

        if (null != videoContainer) {
            // The player is stopped here, and removing it from the container stops it a second
            // time through onChildViewRemoved.
            pauseVideo();
            videoContainer.removeAllViews();
        }

        if (null != danmuContainer) {
            stopDanmu();
            danmuContainer.removeAllViews();
        }

        if (null != pkView) {
            pkView.unbind(view);
            pkView = null;
        }

        if (null != userCardPanel) {
            userCardPanel.unbind(view);
            userCardPanel = null;
        }

        // hideCoverAndLines may have faded the cover out to GONE, so its animation is cleared and
        // it is made visible again for the next bind.
        if (null != coverImage) {
            coverImage.clearAnimation();
            coverImage.setVisibility(View.VISIBLE);
        }

        cancelGiftAnim();
        stopSubscribeAnim();
        super.unbind(view);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view identity: the gift area calls parentView.resumeLoaded, the
        // danmu label calls pauseLoaded, the subscribe button starts the subscribe animation, and
        // the user area opens a user card dialog.
        if (v == llGift) {
            parentView.resumeLoaded();
        } else if (v == tvDanmu) {
            parentView.pauseLoaded();
        } else if (v == flSubscribe) {
            if (isHostInvalid()) {
                return;
            }

            final FrameLayout target = flSubscribe;
            // A selected subscribe button ignores clicks. updateSubscribe clears the selection
            // when it shows the button again.
            if (target.isSelected()) {
                return;
            }

            // The animation starts before onTimedAction runs, and it still plays when no item is
            // bound.
            startSubscribeAnim();
            if (navItem != null) {
                listener.onTimedAction(navItem.targetKey, navItem.getUid());
            }
        } else if (v == llUser) {
            if (navItem == null) {
                return;
            }
            // Opens the card for the bound item's uid and targetKey. Nothing happens while no item
            // is bound.
            new UserCardDialog(host.getActivity()).showUserCardFrom(navItem.getUid(), navItem.targetKey);
        }
    }

    private void cancelGiftAnim() {
        FrameAnimationScheduler.getInstance().cancel(giftAnim);
    }

    private void startGiftAnim() {
        // Eighteen frames, numbered 00 to 17, are drawn into ivGift.
        final int[] iconIds = {
                R.drawable.main_item_gift_anim_00,
                R.drawable.main_item_gift_anim_01,
                R.drawable.main_item_gift_anim_02,
                R.drawable.main_item_gift_anim_03,
                R.drawable.main_item_gift_anim_04,
                R.drawable.main_item_gift_anim_05,
                R.drawable.main_item_gift_anim_06,
                R.drawable.main_item_gift_anim_07,
                R.drawable.main_item_gift_anim_08,
                R.drawable.main_item_gift_anim_09,
                R.drawable.main_item_gift_anim_10,
                R.drawable.main_item_gift_anim_11,
                R.drawable.main_item_gift_anim_12,
                R.drawable.main_item_gift_anim_13,
                R.drawable.main_item_gift_anim_14,
                R.drawable.main_item_gift_anim_15,
                R.drawable.main_item_gift_anim_16,
                R.drawable.main_item_gift_anim_17,
        };
        // The animation goes to the shared FrameAnimationScheduler after a 10000 ms delay.
        // cancelGiftAnim removes it through the same scheduler, which unbind relies on.
        giftAnim = new FrameAnimation(ivGift, iconIds, 20, Integer.MAX_VALUE, 10000L);
        ivGift.setVisibility(View.VISIBLE);
        giftAnim.setListener(new FrameAnimationListener() {
            @Override
            public void onStart(FrameAnimation task) {
                // The background resource of ivGift is cleared once the frames begin.
                ivGift.setBackgroundResource(0);
            }

            @Override
            public void onLoop(FrameAnimation task) {

            }

            @Override
            public void onFinish(FrameAnimation task) {
                // When the animation finishes, its view is hidden.
                task.hideView();
            }
        });
        FrameAnimationScheduler.getInstance().postDelayed(giftAnim, 10000L);
    }

    private void stopSubscribeAnim() {
        // Both subscribe animation fields are cancelled and nulled. The nulling matters because
        // updateSubscribe refuses to run while either field is non-null.
        FrameAnimationScheduler.getInstance().cancel(subscribeAnim);
        subscribeAnim = null;
        if (subscribeAnimSet != null) {
            subscribeAnimSet.cancel();
            subscribeAnimSet = null;
        }
    }

    private void startSubscribeAnim() {
        // Any earlier sequence is stopped first, so repeated clicks never leave two animations
        // driving flSubscribe.
        stopSubscribeAnim();

        // 关注头像动画
        final int[] iconIds = {
                R.drawable.main_item_subscribe_00,
                R.drawable.main_item_subscribe_01,
                R.drawable.main_item_subscribe_02,
                R.drawable.main_item_subscribe_03,
                R.drawable.main_item_subscribe_04,
                R.drawable.main_item_subscribe_05,
                R.drawable.main_item_subscribe_06,
                R.drawable.main_item_subscribe_07,
                R.drawable.main_item_subscribe_08,
                R.drawable.main_item_subscribe_09,
                R.drawable.main_item_subscribe_10,
                R.drawable.main_item_subscribe_11,
                R.drawable.main_item_subscribe_12,
                R.drawable.main_item_subscribe_13,
                R.drawable.main_item_subscribe_14,
                R.drawable.main_item_subscribe_15,
                R.drawable.main_item_subscribe_16,
                R.drawable.main_item_subscribe_17,
                R.drawable.main_item_subscribe_18,
        };
        // Nineteen frames, numbered 00 to 18, are posted immediately below. Their onFinish starts
        // the three-step animator sequence.
        subscribeAnim = new FrameAnimation(ivSubscribe, 30, iconIds, 0);
        subscribeAnim.setListener(new FrameAnimationListener() {
            @Override
            public void onStart(FrameAnimation task) {

            }

            @Override
            public void onLoop(FrameAnimation task) {

            }

            @Override
            public void onFinish(FrameAnimation task) {
                // 头像变粉
                ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(flSubscribe,
                        PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.0f, 1.0f, 1.0f, 1.2f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.0f, 1.0f, 1.0f, 1.2f)
                );
                animator2.setDuration(760L);
                // 缩小消失
                ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(flSubscribe,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f, 0.0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f, 0.0f)
                );
                animator4.setDuration(240L);

                // 收缩
                ValueAnimator animator6 = ValueAnimator.ofInt(flSubscribe.getMeasuredWidth(), 0);
                animator6.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final int width = (Integer) animation.getAnimatedValue();
                        final ViewGroup.LayoutParams para = flSubscribe.getLayoutParams();
                        para.width = width;
                        flSubscribe.setLayoutParams(para);
                    }
                });
                animator6.addListener(new AnimationEndAdapter<View>(flSubscribe) {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // By this point the scale has already reached 0, and hiding the view keeps
                        // it hidden while the width collapses.
                        flSubscribe.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // When the 760 + 240 + 400 = 1400 ms sequence ends, both fields are
                        // cleared, which lets updateSubscribe apply state again.
                        stopSubscribeAnim();
                    }
                });
                animator6.setDuration(400L);

                // The button stays unclickable from here on. Only updateSubscribe with
                // isSubscribed false makes it clickable again.
                flSubscribe.setClickable(false);
                AnimatorSet set = new AnimatorSet();
                set.playSequentially(
                        animator2,
                        animator4,
                        animator6
                );
                set.start();
                // Stored so that stopSubscribeAnim can cancel the running set from unbind or from
                // a new click.
                subscribeAnimSet = set;
            }
        });
        ivSubscribe.setVisibility(View.VISIBLE);
        FrameAnimationScheduler.getInstance().post(subscribeAnim);

        // The foreground fades over 760 ms while the frames play. This animator is not stored, so
        // stopSubscribeAnim does not cancel it, and updateSubscribe resets the alpha to 1 itself.
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewSubscribeForeground, "alpha", 1.0f, 0.0f);
        animator.setDuration(760L);
        animator.start();
    }

    @Override
    public String getSubtitle() {
        // Returns the bound item's targetKey, or null when no item is bound.
        return navItem != null ? navItem.targetKey : null;
    }

    @Override
    public void onRoomInfo(String roomKey, RoomFullVo roomInfo) {
        super.onRoomInfo(roomKey, roomInfo);
        // The gift view is configured only when both the converted model and the gift view exist.
        // The subscribe and user-card updates below still run either way.
        final FullRoomInfo model = BeanConverter.toFullRoomInfo(roomKey, roomInfo);
        if (model != null && giftView != null) {
            giftView.setRoomInfo(model);

            // The second argument is true only when the screen density is at least 2.
            giftView.setup(true, giftView.getResources().getDisplayMetrics().density >= 2);
            giftView.setVisibilityListener(new KasBaseMenuView.MenuVisibilityListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onHidden() {
                    // Once the gift menu reports it is hidden, its container view is also set to
                    // GONE.
                    giftView.setVisibility(View.GONE);
                }
            });
            giftView.setOnGiftSendListener(new RoomSendGiftView.OnGiftSendListener() {
                @Override
                public void onGiftSend(View view, String s) {
                    if (null != emanateView && view != null) {
                        // The emanation starts only when the sent view lies on screen at x >= 0
                        // and y > 0. Otherwise the send is ignored visually.
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        final int x = location[0];
                        final int y = location[1];
                        if (x >= 0 && y > 0) {
                            // A cached drawable for the given string is used first, and the
                            // drawable is loaded only on a cache miss.
                            Drawable drawable = DrawableUtils.getCachedDrawable(s);
                            if (drawable == null) {
                                drawable = DrawableUtils.loadDrawable(s);
                            }

                            emanateView.setEmanateDrawable(drawable,
                                    (int) (view.getMeasuredWidth() * giftScale),
                                    (int) (view.getMeasuredHeight() * giftScale)
                            );

                            if (view != null) {
                                // 设置view在礼物按钮上的位置
                                emanateView.setLocation((int) (x + (view.getMeasuredWidth() - (view.getMeasuredWidth() * giftScale)) / 2), (int) (y + (view.getMeasuredHeight() - (view.getMeasuredHeight() * giftScale)) / 2));
                            }
                            emanateView.emanate();
                        }
                    }
                }
            });
            giftView.setOnH5ConfigClickListener(new RoomSendGiftView.OnH5ConfigClickListener() {
                @Override
                public void onH5ConfigClick(ConfigDetail configDetail) {
                    if (configDetail != null && parentView != null) {
                        parentView.onConfigDetail(giftView, configDetail);
                    }
                }
            });

            if (host != null && host.roomTracker != null) {
                MainPresenter presenter = host.roomTracker;
                // The gift bar's top icons come from the host's room tracker, and are skipped when
                // the host or tracker is null.
                giftView.setGiftTopIcon(presenter.getGiftBarNavItems());
            }
        }

        // This is ignored while a subscribe animation is running, so a room update cannot cancel
        // the click feedback.
        updateSubscribe(roomInfo.isSubscribed);

        if (userCardPanel != null) {
            userCardPanel.onRoomInfo(roomKey, roomInfo);
        }
    }

    @Override
    public void onRoomExpandInfo(String roomKey, RoomExpandFullVo roomInfo) {
        super.onRoomExpandInfo(roomKey, roomInfo);
    }

    @Override
    protected void clear2() {
        // Clears the same video and danmu containers as unbind but keeps the sub-panels and
        // listeners bound. It also resets recVideoInited so init runs on the next video inflation.
        super.clear2();

        if (null != videoContainer) {
            pauseVideo();
            videoContainer.removeAllViews();
        }

        if (null != danmuContainer) {
            stopDanmu();
            danmuContainer.removeAllViews();
        }

        recVideoInited = false;
    }

    @Override
    protected void onShow() {
        super.onShow();
        final DanmuView danmuView = getDanmuView();
        // The danmu widget, if present, resumes on every show, independent of the background play
        // setting below.
        if (danmuView != null) danmuView.resume();

        // 如果允许后台播放
        if (KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_ALLOW_BG_PLAY", true) && !bgPlayPaused) {
            return;
        }

        // 不允许后台播放或已暂停, 则进行播放操作
        if (listener != null && navItem != null) {
            // Playback is restarted by re-selecting the current item through the listener, because
            // onHide stopped rather than paused the player.
            listener.isNavItemSelected(true, navItem);
        }
        bgPlayPaused = false;
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        final DanmuView danmuView = getDanmuView();
        if (danmuView != null) danmuView.pause();
    }

    /**
     * Only the container's first child is checked, and only a DanmuView is returned. Null covers
     * both an empty container and a child of another type.
     */
    private DanmuView getDanmuView() {
        if (danmuContainer != null && danmuContainer.getChildCount() > 0) {
            View view = danmuContainer.getChildAt(0);
            if (view instanceof DanmuView) {
                return (DanmuView) view;
            }
        }

        return null;
    }

    /**
     * Same lookup as getDanmuView but for RecVideoView, used by pauseVideo and onPlayControl.
     */
    RecVideoView ensureViews() {
        if (videoContainer != null && videoContainer.getChildCount() > 0) {
            View view = videoContainer.getChildAt(0);
            if (view instanceof RecVideoView) {
                return (RecVideoView) view;
            }
        }
        return null;
    }

    public boolean handlePlayShowTouch(MotionEvent ev) {
        // A touch outside the gift panel's content while the panel is shown hides it with
        // animation and consumes the event.
        if (ensureH5Container() && !BaseFragment.isTouchInside(giftView.contentView, ev)) {
            hideGiftView();
            return true;
        }
        return false;
    }

    private void hideGiftView() {
        giftView.hideWithAnim();
    }

    public void hideBetFragment() {
        // Hides immediately, without animation, only when the gift view reports it is opened while
        // isShown is false.
        if (null != giftView && giftView.isOpened() && !giftView.isShown()) {
            giftView.hideDirectly();
        }
    }

    /**
     * True only when giftView exists and isShown reports true. handleTouch, onKeyDown and
     * isOverlayShowing use it to decide whether the gift panel is up.
     */
    public boolean ensureH5Container() {
        return null != giftView && giftView.isShown();
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean anim) {
        if (itemView == null) return;
        // Progress 1 makes the animated views fully opaque, puts them at their resting offsets and
        // enables them.
        applyExpandProgress(1);

        DanmuView danmuView = getDanmuView();
        if (danmuView != null) {
            danmuPaused = false;
            danmuView.show();
        }

        if (null != pkView) {
            // On expand, the PK panel's bet fragment is hidden and the user-card panel is
            // released. collapse instead calls ensureViews and ensureH5Container on them.
            pkView.hideBetFragment();
        }

        if (null != userCardPanel) {
            userCardPanel.release();
        }

        // Overrides the interpolated anchor height from applyExpandProgress with the exact
        // expanded value.
        ViewGroup.LayoutParams params = videoAnchorTop.getLayoutParams();
        params.height = videoMarginTop;
        videoAnchorTop.setLayoutParams(params);
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean anim) {
        if (itemView == null) return;
        // Progress 0 makes the animated views fully transparent, slides them out by their own
        // heights and disables them.
        applyExpandProgress(0);

        DanmuView danmuView = getDanmuView();
        if (danmuView != null) {
            danmuPaused = false;
            danmuView.hide();
        }

        if (null != pkView) {
            pkView.ensureViews();
        }

        if (null != userCardPanel) {
            userCardPanel.ensureH5Container();
        }

        ViewGroup.LayoutParams params = videoAnchorTop.getLayoutParams();
        // Uses the collapsed anchor height, which setPkMode may have switched to the PK dimension.
        params.height = videoMarginTopDetail;
        videoAnchorTop.setLayoutParams(params);
    }

    /**
     * Interpolates each view in animViewIds by progress from 0 to 1. All of them get alpha equal
     * to progress and are enabled only at 1. The danmu view slides up, the two bottom bars slide
     * down, and the video anchor height is interpolated between the two margins.
     */
    public void applyExpandProgress(float progress) {
        if (itemView == null) return;
        View view;
        for (Integer viewId : animViewIds) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                ViewAnimationHelper.setAlpha(view, progress);

                if (viewId == R.id.danmu && host != null) {
                    DanmuView danmuView = getDanmuView();
                    // A hidden danmu widget is shown again as soon as progress is above 0, so it
                    // is visible throughout the transition.
                    if (danmuView != null && !danmuView.isShown() && progress > 0f) {
                        danmuView.show();
                    }
                    // At progress 0.25 with danmuItemHeight 80, the translation is -(80 - 20) =
                    // -60, moving the danmu up by 60 px.
                    ViewAnimationHelper.setTranslationY(view, -(MainFragment.danmuItemHeight - MainFragment.danmuItemHeight * progress));
                    // With videoMarginTop 100 and videoMarginTopDetail 60 the difference is 40, so
                    // progress 0.25 gives 100 - 40 * 0.75 = 70.
                    ViewAnimationHelper.setHeight(videoAnchorTop, (int) (videoMarginTop - (marginTopDiff * (1 - progress))));
                } else if (viewId == R.id.ll_simple_detail) {
                    int height = llSimpleDetail.getMeasuredHeight();
                    // The cast assumes both bottom bars sit directly in a ConstraintLayout. Their
                    // bottom margin is added, so at progress 0 they move fully below their resting
                    // place.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llSimpleDetail.getLayoutParams();
                    if (layoutParams != null) {
                        height += layoutParams.bottomMargin;
                    }
                    // With a measured height of 100 and a bottom margin of 20, progress 0.5 gives
                    // a downward offset of 120 - 60 = 60.
                    ViewAnimationHelper.setTranslationY(view, height - height * progress);
                } else if (viewId == R.id.ll_tools) {
                    int height = llTools.getMeasuredHeight();
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llTools.getLayoutParams();
                    if (layoutParams != null) {
                        height += layoutParams.bottomMargin;
                    }
                    ViewAnimationHelper.setTranslationY(view, height - height * progress);
                }
                AppUtils.setViewEnabled(view, progress >= 1);
            }
        }
    }

    /**
     * Like applyExpandProgress but changes only alpha, visibility and enabled state, leaving
     * translations and the anchor height as they are.
     */
    public void applyAlphaProgress(float progress) {
        if (itemView == null) return;
        View view;
        for (Integer viewId : animViewIds) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                ViewAnimationHelper.setAlpha(view, progress);
                AppUtils.setViewEnabled(view, progress >= 1);
            }
        }
    }

    public void updateDanmu(DanmuFullVo entity) {
        // Danmu text is added to the widget only while the parent reports isParentInvalid. The
        // item animation queue and the PK panel receive every batch.
        if (parentView != null && parentView.isParentInvalid()) {
            DanmuView view = getDanmuView();
            if (view != null) {
                view.addDanmus(entity);
            }
        }

        if (entity != null && navAnimHelper != null) {
            navAnimHelper.enqueue(entity.items);
        }

        if (pkView != null) {
            pkView.onDanmuFull(entity);
        }
    }

    /**
     * Returns the video widget for playVideo. An existing RecVideoView child is stopped and
     * reused, a child of any other type is removed, and otherwise the merge layout is inflated
     * into the empty container.
     */
    private RecVideoView obtainVideoView() {
        RecVideoView recVideoView;
        if (videoContainer.getChildCount() > 0) {
            // 优先复用, 或直接使用
            View view = videoContainer.getChildAt(0);
            if (view instanceof RecVideoView) {
                recVideoView = (RecVideoView) view;
                recVideoView.stop(true);
                AppLogger.logValue("MainSubItemView", "已经存在视频控件, 直接使用");
                return recVideoView;
            } else {
                // Removing a child of another type still goes through onChildViewRemoved, which
                // ignores it.
                videoContainer.removeAllViews();
            }
        }

        // 根据布局重新创建
        AppLogger.logValue("MainSubItemView", "使用布局的视频控件");
        LayoutInflater inflater = LayoutInflater.from(host.getContext());
        inflater.inflate(R.layout.main_item_merge_video, videoContainer, true);
        recVideoView = videoContainer.findViewById(R.id.view_video);
        if (!recVideoInited) {
            // Runs before the first inflated widget is returned, and again only after clear2 has
            // reset the flag.
            RecVideoView.init();
            recVideoInited = true;
        }

        return recVideoView;
    }

    /**
     * Reuses an existing DanmuView by restarting it. Otherwise it empties the container and
     * inflates a fresh one from the merge layout.
     */
    private DanmuView obtainDanmuView() {
        if (danmuContainer.getChildCount() > 0) {
            // 优先复用, 或直接使用
            View view = danmuContainer.getChildAt(0);
            if (view instanceof DanmuView) {
                DanmuView danmuView = (DanmuView) view;
                danmuView.restartDanmu();
                AppLogger.logValue("MainSubItemView", "已经存在弹幕控件, 直接使用");
                return danmuView;
            } else {
                danmuContainer.removeAllViews();
            }
        }

        // 根据布局重新创建
        AppLogger.logValue("MainSubItemView", "使用布局的弹幕控件");
        LayoutInflater inflater = LayoutInflater.from(host.getContext());
        inflater.inflate(R.layout.main_item_merge_danmu, danmuContainer, true);
        return danmuContainer.findViewById(R.id.view_danmu);
    }

    /**
     * Plays url in this item's video widget when roomKey matches the bound item. It ensures the
     * danmu widget, wires listeners that re-check the room key, records the url in PlayUrlCache
     * and then starts playback.
     */
    public void playVideo(final String roomKey, boolean hasBackup, String url, final PlayerListener playerListener) {
        if (parentView == null) {
            return;
        }
        String currentKey = null;
        if (navItem != null) {
            currentKey = navItem.getKey();
        }

        // A null roomKey skips the check. Any other key that differs from the bound item's key,
        // including when no item is bound, stops here.
        if (roomKey != null && !roomKey.equals(currentKey)) {
            // 不是当前房间, 不播放
            AppLogger.logValue("MainSubItemView", "updateVideo not same room key = " + roomKey + ", currentKey = " + currentKey);
            return;
        }

        // The returned widget is not kept. onRenderStart finds it later through getDanmuView.
        obtainDanmuView();
        RecVideoView videoView = obtainVideoView();
        if (null != videoView) {
            videoView.setPlayerListener(playerListener);
            // The url is recorded in PlayUrlCache before it is set as the video path.
            PlayUrlCache.getInstance().setToken(url);
            videoView.setVideoPath(url);
            videoView.setOnSizeChangeListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    adjustVideoSize(roomKey, width, height);
                }
            });

            videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(final IMediaPlayer mp, int what, int extra) {
                    // Code 3 is treated as render start, and 701 and 702 are only logged as
                    // buffering start and end. Any other code returns false.
                    if (what == 3) {
                        // 开始渲染
                        onRenderStart(roomKey);
                        return true;
                    } else if (what == 701) {
                        AppLogger.logValue("MainSubItemView", "MEDIA_INFO_BUFFERING_START " + mp.getPlayInfo());
                        return true;
                    } else if (what == 702) {
                        AppLogger.logValue("MainSubItemView", "MEDIA_INFO_BUFFERING_END " + mp.getPlayInfo());
                        return true;
                    }
                    return false;
                }
            });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
                    AppLogger.logTagged("MainSubItemView", "onError what:" + what + ", extra:" + extra + ", key:" + roomKey);

                    // When the user card panel claims the error, playback is left alone. Otherwise
                    // the heartbeat stops and the room is requested again through
                    // listener.onStatusChanged(false, ...). Either way the error is reported as handled.
                    if (userCardPanel != null && userCardPanel.ensureViews()) {
                        return true;
                    }

                    HeartBeatTask.getInstance().stop();
                    if (listener != null) {
                        listener.onStatusChanged(false, roomKey);
                    }
                    return true;
                }
            });

            videoView.start();
        }
    }

    /**
     * Runs on the first rendered frame. It does nothing when the bound item changed since
     * playVideo; otherwise it hides the cover and line hint, starts danmu and starts the heartbeat
     * for this room.
     */
    private void onRenderStart(String roomKey) {
        String currentKey = null;
        if (navItem != null) {
            currentKey = navItem.getKey();
        }

        if (roomKey != null && !roomKey.equals(currentKey)) {
            return;
        }

        AppLogger.logValue("MainSubItemView", "updateWhenRenderStart " + roomKey);
        hideCoverAndLines();

        DanmuView danmuView = getDanmuView();
        if (danmuView != null) {
            danmuView.startDanmu(navItem.targetKey);
        }

        // The heartbeat started here is the one that the video error listener stops.
        HeartBeatTask.getInstance().start(roomKey);
    }

    /**
     * Fades out a visible cover with anim_cover_out and sets it to GONE at the end, reading the
     * view back from viewRef and skipping it if that is null. It also hides the changing-lines
     * text inside the video container.
     */
    private void hideCoverAndLines() {
        // 隐藏封面
        if (coverImage != null && coverImage.getVisibility() == View.VISIBLE) {
            final Animation animation = AnimationUtils.loadAnimation(coverImage.getContext(), R.anim.anim_cover_out);
            animation.setAnimationListener(new WeakAnimationListener<View>(coverImage) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    View view = viewRef.get();
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
            coverImage.startAnimation(animation);

        }

        // 隐藏线路
        TextView tvChangeLines = videoContainer.findViewById(R.id.tv_change_lines);
        if (tvChangeLines != null && tvChangeLines.getVisibility() == View.VISIBLE) {
            tvChangeLines.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out the video for its reported size, again only for the bound item and only when the
     * container's first child is a RecVideoView.
     */
    private void adjustVideoSize(String roomKey, int width, int height) {
        String currentKey = navItem != null ? navItem.getKey() : null;
        if (roomKey != null && !roomKey.equals(currentKey)) {
            return;
        }

        View viewAnchorTop = videoAnchorTop;
        RecVideoView recVideoView;
        FrameLayout layContainer = videoContainer;
        if (layContainer.getChildCount() > 0) {
            View view = layContainer.getChildAt(0);
            if (view instanceof RecVideoView) {
                recVideoView = (RecVideoView) view;
            } else {
                return;
            }
        } else {
            return;
        }

        // Without item meta, liveType defaults to 2. That is not 1, so a portrait video then gets
        // the portrait ratio.
        int liveType = navItem != null && navItem.meta != null ? navItem.meta.liveType : 2;

        // 竖屏视频且直播类型不为1时使用竖屏比例
        recVideoView.setAspectRatio(width >= height || liveType == 1 ? 0 : 1);
        boolean isPhotoVideo = width >= height;
        ViewGroup.LayoutParams videoLayoutParams;
        // Landscape or square video wraps its height, and the anchor above it uses the expanded or
        // collapsed margin depending on isParentInvalid.
        if (isPhotoVideo) {
            videoLayoutParams = layContainer.getLayoutParams();
            videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layContainer.setLayoutParams(videoLayoutParams);

            if (isParentInvalid()) {
                videoLayoutParams = viewAnchorTop.getLayoutParams();
                videoLayoutParams.height = videoMarginTop;
                viewAnchorTop.setLayoutParams(videoLayoutParams);
            } else {
                videoLayoutParams = viewAnchorTop.getLayoutParams();
                videoLayoutParams.height = videoMarginTopDetail;
                viewAnchorTop.setLayoutParams(videoLayoutParams);
            }

            videoLayoutParams = recVideoView.getLayoutParams();
            videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recVideoView.setLayoutParams(videoLayoutParams);
        } else {
            videoLayoutParams = layContainer.getLayoutParams();
            videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layContainer.setLayoutParams(videoLayoutParams);

            // Portrait video fills the container, and the anchor height drops to 0 so the video
            // starts at the top.
            videoLayoutParams = viewAnchorTop.getLayoutParams();
            videoLayoutParams.height = 0;
            viewAnchorTop.setLayoutParams(videoLayoutParams);

            videoLayoutParams = recVideoView.getLayoutParams();
            videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            recVideoView.setLayoutParams(videoLayoutParams);
        }
    }

    public void updateSubscribe(boolean isSubscribed) {
        // 动画中不更新订阅状态
        if (flSubscribe == null || subscribeAnimSet != null || subscribeAnim != null) {
            return;
        }

        final FrameLayout target = flSubscribe;
        if (isSubscribed) {
            // For a subscribed user, the button is hidden and made unclickable.
            target.setVisibility(View.GONE);
            target.setClickable(false);
        } else {
            // Undoes everything the subscribe animation changed: the scale goes back to 1, the
            // width back to 40 dp, the foreground alpha back to 1, and the selection and
            // clickability are reset.
            target.clearAnimation();
            target.setScaleX(1f);
            target.setScaleY(1f);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            params.width = DensityUtils.dpToPx(40.0F);
            target.setLayoutParams(params);

            target.setVisibility(View.VISIBLE);

            viewSubscribeForeground.setBackgroundResource(R.drawable.main_item_subscribe_bg_foreground);
            viewSubscribeForeground.setAlpha(1.0f);

            ivSubscribe.setVisibility(View.VISIBLE);
            ivSubscribe.setImageResource(R.drawable.main_item_subscribe);
            target.setSelected(false);
            target.setClickable(true);
        }
    }

    /**
     * Shows a changing-lines message over the video, then asks the listener to select the entity
     * again. It returns early when the host or entity is null.
     */
    public void showChangingLines(NavListItemVo entity) {
        if (host == null || entity == null) {
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(host.getString(R.string.changing_lines));

        PlayUrlVo vo = PlayUrlCache.getInstance().getPlayUrl();
        PlayUrlDetailVo detailVo = PlayUrlCache.getInstance().getPlayUrlDetail();
        // 线路名 清晰度
        builder.append(vo.getName()).append(" ");
        int index = builder.length();
        builder.append(detailVo.getName());
        // The color span covers only the detail name: index marks its start, and builder.length()
        // is taken before please_waiting is appended.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5959")), index, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(host.getString(R.string.please_waiting));

        TextView tvChangeLines = videoContainer.findViewById(R.id.tv_change_lines);
        if (tvChangeLines != null) {
            tvChangeLines.setText(builder);
            tvChangeLines.setVisibility(View.VISIBLE);
        }

        // Re-selecting the entity is what triggers playback on the new line. hideCoverAndLines
        // removes the message once rendering starts.
        listener.isNavItemSelected(true, entity);
    }

    public void onPlayControl(VideoVisibilityEvent event) {
        if (event == null) {
            return;
        }

        // Visible starts the current video widget and hidden pauses it, while onHide's path uses
        // stop.
        if (event.isVisible()) {
            RecVideoView recVideoView = ensureViews();
            if (null != recVideoView) {
                recVideoView.start();
            }
        } else {
            RecVideoView recVideoView = ensureViews();
            if (null != recVideoView) {
                recVideoView.pause();
            }
        }
    }

    public void bindNavItem(NavListItemVo item) {
        // Fills the avatar, nickname, intro and live tags from item. The avatar url is null
        // without meta, and the loader then shows the default user icon.
        NavListItemMetaVo meta = item.meta;
        String avatar = null;
        if (meta != null) {
            avatar = meta.avatar;
        }
        if (ivUser != null) {
            ImageLoader.loadRoundedImage(ivUser, avatar, R.drawable.main_default_user_icon, 100, 100);
        }
        if (tvNickname != null && meta != null) {
            tvNickname.setText(meta.creator);
            tvNickname.setChecked(meta.isFeMale());
        }
        if (tvIntro != null) {
            tvIntro.setText(item.name);
        }

        if (flexLiveTags != null) {
            // The tags are cleared first, so each inflated tag is child i and getChildAt(i) finds
            // the one just added.
            flexLiveTags.removeAllViews();
            List<RoomTabsVo> tags = item.getLiveTags();
            if (!AppUtils.isEmpty(tags)) {
                LayoutInflater inflater = LayoutInflater.from(flexLiveTags.getContext());

                int len = tags.size();
                for (int i = 0; i < len; i++) {
                    inflater.inflate(R.layout.main_item_merge_live_tag, flexLiveTags, true);
                    TextView tv = (TextView) flexLiveTags.getChildAt(i);
                    tv.setText(tags.get(i).name);
                }
            }
        }

        if (listener != null) {
            long uid = item.getUid();
            // Only uids above 0 are reported to the listener. A zero or negative uid skips it.
            if (uid > 0) {
                // 更新用户关注
                listener.onAction(uid, item.targetKey);
            }
        }
    }

    public void updateUserCard(UserCardFullVo data) {
        if (data == null) {
            return;
        }

        // The subscribe state comes from the card's userCardInfo when present. It is still subject
        // to the animation guard in updateSubscribe.
        if (data.userCardInfo != null) {
            // 更新用户关注
            updateSubscribe(data.userCardInfo.isSubscribe());
        }

        if (userCardPanel != null) {
            userCardPanel.setUserCard(data);
        }
    }

    /**
     * Offers the touch in turn to the superclass, the gift panel's outside tap, the PK panel and
     * the user-card panel. The first that returns true consumes it.
     */
    @Override
    public boolean handleTouch(MotionEvent ev) {
        if (super.handleTouch(ev)) {
            return true;
        }

        if (handlePlayShowTouch(ev)) {
            return true;
        }

        if (pkView != null) {
            if (pkView.handleTouch(ev)) {
                return true;
            }
        }

        if (userCardPanel != null) {
            if (userCardPanel.handleTouch(ev)) {
                return true;
            }
        }

        return false;
    }

    public void updatePk(DanmuPKInfoVo entity) {
        if (pkView != null) {
            pkView.onPkInfo(entity);
        }
    }

    /**
     * Keys go to the superclass, the PK panel and then the user-card panel. If none consumes the
     * key and the gift panel is shown, it is hidden and the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }

        if (pkView != null) {
            if (pkView.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        if (userCardPanel != null && userCardPanel.onKeyDown(keyCode, event)) {
            return true;
        }

        if (ensureH5Container()) {
            hideGiftView();
            return true;
        }
        return false;
    }

    public void updateAds(List<AdItemVo> list) {
        // A null or empty list returns before the gift view is touched, so the ads it already has
        // stay in place.
        if (AppUtils.isEmpty(list)) {
            return;
        }

        ListItem adHeader = null;
        ListItem adFullScreen = null;
        ListItem adFooter = null;
        for (AdItemVo ad : list) {
            String code = ad.getPositionCode();
            if (code == null) {
                continue;
            }
            // Ads with a null code, or a code matching none of the three, are skipped. If two ads
            // share a code, the later one replaces the earlier.
            if (code.equals(AppConstants.AD_CODE_HEADER)) {
                // 横幅
                adHeader = BeanConverter.adToListItem(ad);
            } else if (code.equals(AppConstants.AD_CODE_FULL_SCREEN)) {
                // 全屏
                adFullScreen = BeanConverter.adToListItem(ad);
            } else if (code.equals(AppConstants.AD_CODE_FOOTER)) {
                // 底部banner
                adFooter = BeanConverter.adToListItem(ad);
            }
        }

        // All three slots are passed together. A slot without a matching ad in this list is passed
        // as null.
        if (giftView != null) {
            giftView.setAds(adHeader, adFullScreen, adFooter, true);
        }
    }

    public boolean handleBack() {
        // Defaults to true when there is no user-card panel. Otherwise it returns the panel's
        // result and also hides the cover and line hint.
        boolean handled = true;
        if (null != userCardPanel) {
            handled = userCardPanel.hideBetFragment();
            hideCoverAndLines();
        }
        return handled;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {

    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Reached through the hierarchy listeners from bind whenever a child leaves either
        // container. The video widget is stopped, the danmu widget is released, and other children
        // are ignored.
        if (child instanceof RecVideoView) {
            ((RecVideoView) child).stop(true);
            AppLogger.logValue("MainSubItemView", "回收视频控件");
        } else if (child instanceof DanmuView) {
            ((DanmuView) child).release();
            AppLogger.logValue("MainSubItemView", "回收弹幕控件");
        }
    }

    /**
     * Switches the collapsed anchor height between the PK and default dimensions and recomputes
     * marginTopDiff. An empty roomKey or a view that is not bound returns without change.
     */
    public void setPkMode(String roomKey, boolean isPk) {
        if (videoAnchorTop == null || TextUtils.isEmpty(roomKey)) {
            return;
        }

        final Resources resources = videoAnchorTop.getResources();
        if (isPk) {
            videoMarginTopDetail = resources.getDimensionPixelSize(R.dimen.main_item_video_margin_top_in_detail_pk);
        } else {
            videoMarginTopDetail = resources.getDimensionPixelSize(R.dimen.main_item_video_margin_top_in_detail_default);
        }

        marginTopDiff = videoMarginTop - videoMarginTopDetail;
        // The new height is applied right away only in the state that uses the collapsed margin.
        // Otherwise applyExpandProgress and collapse pick it up later.
        if (!isParentInvalid()) {
            ViewGroup.LayoutParams params = videoAnchorTop.getLayoutParams();
            params.height = videoMarginTopDetail;
            videoAnchorTop.setLayoutParams(params);
        }
    }

    @Override
    public void onItemSelected(NavListItemVo item) {
        super.onItemSelected(item);
    }

    @Override
    public void onItemBound(NavListItemVo item) {
        super.onItemBound(item);
    }

    @Override
    protected void onHide() {
        super.onHide();

        // 判断: 是否后台播放
        if (!KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_ALLOW_BG_PLAY", true)) {
            // Playback is stopped rather than paused, so onShow() has to start it again through
            // listener.isNavItemSelected; bgPlayPaused records that.
            pauseVideo();
            bgPlayPaused = true;
        }
    }

    /**
     * Calls stop(true) on the current video widget, if any. unbind, clear2 and onHide all rely on
     * it.
     */
    private void pauseVideo() {
        RecVideoView recVideoView = ensureViews();
        if (recVideoView != null) {
            recVideoView.stop(true);
        }
    }

    /**
     * Releases the current danmu widget, if any. removeAllViews then releases it again through
     * onChildViewRemoved.
     */
    private void stopDanmu() {
        DanmuView danmuView = getDanmuView();
        if (danmuView != null) {
            danmuView.release();
        }
    }

    @Override
    protected boolean isOverlayShowing() {
        if (super.isOverlayShowing()) {
            return true;
        }

        return giftView != null && giftView.isOpened() && giftView.isShown();
    }
}
