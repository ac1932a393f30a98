/*
 * Drives the detail overlay of a live room: the creator header, the loyal-fan row, the chat
 * (danmu) list, the bottom input and edit bar, two reminder banners and an H5 panel at the bottom.
 * bind looks up every view and builds the adapters and listeners, so it has to run before anything
 * else, and unbind undoes it: it cancels delayed tasks and animators, clears the message list and
 * drops inflated children. Room data arrives through the base-class callbacks in a fixed order of
 * use. onRoomInfo pins the system notice and sets the subscribe state. onRoomExpandInfo rebuilds
 * the bottom buttons, emoji menu and H5 panel and reloads messages. onDanmuFull then delivers each
 * periodic batch of counters, interaction items and chat lines. Outgoing text goes through
 * sendInputMessage or sendHotword, which share static duplicate and rate checks, and then through
 * sendDanmu, which appends a local copy before handing the message to the listener.
 */
package com.jalvebex.miroro.lite.view.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.constants.BangInfo;
import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.constants.FullRoomInfo;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.guide.GuideManager;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.AdItemVo;
import com.jalvebex.miroro.lite.bean.DanmuBgItemsVo;
import com.jalvebex.miroro.lite.bean.DanmuColorPrivilegesVo;
import com.jalvebex.miroro.lite.bean.DanmuCoolPrivilegesVo;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.bean.DanmuGiftVo;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.REInteractionDetailVo;
import com.jalvebex.miroro.lite.bean.RoomExpandFullVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.bean.UserFullVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.support.BeanConverter;
import com.jalvebex.miroro.lite.api.net.HttpClient;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.StatusCodes;
import com.jalvebex.miroro.lite.utils.animation.ViewAnimationHelper;
import com.jalvebex.miroro.lite.utils.bean.NavListItemUtils;
import com.jalvebex.miroro.lite.utils.task.DelayedTaskManager;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.lite.view.main.danmu2.DanmuRenderer;
import com.jalvebex.miroro.lite.view.main.danmu2.ShareHelper;
import com.jalvebex.miroro.lite.view.main.popup.FilterSettingPopup;
import com.jalvebex.miroro.lite.view.main.popup.HotWordPopup;
import com.jalvebex.miroro.lite.view.main.popup.QualityPopup;
import com.jalvebex.miroro.lite.view.main.widget.MsgRecyclerView;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;
import com.jalvebex.miroro.player.gift.GiftAnimationController;
import com.jalvebex.miroro.player.ui.InteractNotifier;
import com.jalvebex.miroro.player.ui.bet.InteractionView;
import com.jalvebex.miroro.player.ui.button.ButtonUIEvent;
import com.jalvebex.miroro.player.ui.button.EmbeddedButtonLayout;
import com.jalvebex.miroro.player.ui.h5.model.H5Entry;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;
import com.jalvebex.miroro.player.ui.h5.model.H5Item;
import com.jalvebex.miroro.player.ui.h5.redpacket.RedpacketDialog;
import com.jalvebex.miroro.player.ui.h5.redpacket.RedpacketNotifier;
import com.jalvebex.miroro.player.ui.popup.PopupWebView;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.router.Router2;
import com.jalvebex.miroro.view.fragment.badge.RedPointManager;
import com.jalvebex.miroro.widget.GiftAnimationLayout;
import com.jalvebex.miroro.widget.gifts.RoomSendGiftView;
import com.jalvebex.miroro.widget.cswebview.WebViewCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.EmojiConfigClickListener;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.model.EmojiConfig;
import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.view.CSEmojiLayout;
import tv.miroro.zues.SafeClickListener;
import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.toolkit.listener.SimpleAnimationListener;
import tv.miroro.zues.toolkit.listener.SimpleTextWatcher;
import tv.miroro.zues.toolkit.richtext.ColorTextBuilder;
import tv.miroro.zues.toolkit.richtext.RichTextItem;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.util.RecyclerViewUtils;
import tv.miroro.zues.widget.edittext.PastedEditText;
import tv.miroro.zues.widget.fresco.FrescoOptions;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ImageSize;
import tv.miroro.zues.widget.span.RichText;

/**
 * Acts as the single click listener for most of its own views; onClick tells them apart by
 * identity against the bound fields, so a new clickable view needs both setOnClickListener(this)
 * in bind and its own branch in onClick.
 */
class MainSubDetailView extends MainSubView implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * One per detail view, so the nickname it caches is its own room's. It is always the pinned
     * first row: the adapter recognises it by identity (==), trimMessages never removes index 0,
     * and onRoomInfo overwrites its fields.
     */
    private final DanmuItemsVo systemNoticeItem = new DanmuItemsVo();

    // last sent content and time, shared to block repeated and too frequent messages
    private static long lastSendTime = 0;
    /**
     * Both fields are written only after a message passes the duplicate and interval checks, and
     * being static they carry over to every detail view instance, so switching rooms does not
     * reset them.
     */
    private static String lastSentContent = null;

    /**
     * Orders users by ascending uid. It is used only in onDanmuFull, to put the old and new loyal
     * lists into the same order before comparing them element by element.
     */
    private static Comparator<UserVo> userOrderComparator = new Comparator()
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            return compareUserUid((UserVo) o1, (UserVo) o2);
        }

        public int compareUserUid(UserVo o1, UserVo o2)
        {
            // A null user sorts as uid 0, so [5, null, 2] sorts to [null, 2, 5].
            long u1 = o1 != null ? o1.uid : 0L;
            long u2 = o2 != null ? o2.uid : 0L;
            // Comparing instead of returning (int) (u1 - u2) keeps the sign correct even when two
            // uids are far apart and their difference would not fit in an int.
            if (u1 < u2)
            {
                return -1;
            }
            else if (u1 > u2)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    };

    //detail layout
    private ConstraintLayout detailLayout;
    private LinearLayout creatorLayout;
    private ImageView creatorAvatarView;
    private TextView creatorNameText;
    private TextView creatorOnlineText;
    private CheckedTextView subscribeCheckedText;
    private TextView loyalCountText;
    private ImageButton closeButton;
    private RecyclerView loyalRecyclerView;
    private Button contributionButton;
    private EmbeddedButtonLayout embeddedButtonLayout;
    private MsgRecyclerView msgRecyclerView;

    private Button scrollBottomButton;
    /**
     * Cleared as soon as the user drags the message list, and set again when the list settles at
     * the bottom or when scrollMessagesToBottom runs. While it is false, new messages reveal
     * scrollBottomButton instead of scrolling.
     */
    private boolean autoScrollEnabled = true;

    //gift animation
    private GiftAnimationLayout giftAnimationLayout;
    private FrescoThumbnailView packThumbnailView;

    private InteractNotifier interactNotifier;
    private RedpacketNotifier redpacketNotifier;

    private LinearLayout notifierContainer;

    private GiftAnimationController animationController;

    //h5/ad
    private PopupWebView h5PopupView;

    private final int loyalItemLimit = 18;

    /**
     * Backing list of messageAdapter, which reads this same list. Every change must be followed by
     * the matching notify call. Index 0 holds systemNoticeItem once onRoomInfo or refreshDanmu has
     * run, and trimMessages caps the list at 101 entries.
     */
    private List<DanmuItemsVo> messageList = new ArrayList<>();
    private BaseRecyclerAdapter<DanmuItemsVo> messageAdapter;

    /**
     * Backing list of loyalAdapter. onDanmuFull replaces its whole content when the server's
     * online VIP list differs from it.
     */
    private List<UserVo> loyalList = new ArrayList<>();
    private BaseRecyclerAdapter<UserVo> loyalAdapter;
    private LinearLayoutManager loyalLayoutManager;
    private LinearLayoutManager messageLayoutManager;

    /**
     * Click handlers for message rows. Each one reads the DanmuItemsVo stored on the clicked view
     * under R.id.tag_position and ignores the click when that tag is missing.
     */
    private SafeClickListener contentClickListener;
    private SafeClickListener userClickListener;
    private SafeClickListener navClickListener2;
    private SafeClickListener navClickListener;

    //input and interaction
    private RelativeLayout bottomAdContainer;
    private RelativeLayout bottomInputContainer;
    private LinearLayout bottomInputLayout;
    private ImageView hotwordButton;
    private ImageView taskBadgeView;
    private TextView bottomInputText;
    private ImageView settingsButton;

    private LinearLayout bottomButtonsLayout;
    private InteractionView interactionView;

    private RelativeLayout editBarLayout;

    private LinearLayout trumpetHeadLayout;
    private RelativeLayout trumpetLayout;
    private CheckBox trumpetCheckBox;
    private TextView trumpetCountText;

    private FrameLayout giftAnimationContainer;
    private FrameLayout emojiMenuContainer;
    private PastedEditText inputEditText;
    private ImageView emojiButton;
    private TextView sendButton;
    private KPSwitchPanelLinearLayout keyboardPanelLayout;
    private KeyboardUtil.OnKeyboardShowingListener keyboardStateListener;
    private CSEmojiLayout emojiLayout;

    /**
     * Mirrors the last state reported by keyboardStateListener. isInputShowing also counts the
     * emoji panel as input being shown.
     */
    private boolean inputShowing = false;

    /**
     * Seconds a reminder banner stays on screen before it is animated out. Both the subscribe and
     * the danmaku reminders use it.
     */
    private final int reminderDuration = 20;
    private final String reminderShowDelayKey = "KEY_REMINDER_SHOW_DELAY";
    private final String reminderDurationKey = "KEY_REMINDER_DURATION";
    private final String reminderSplashKey = "KEY_REMINDER_SPLASH";
    /**
     * Holds every key this view posts through DelayedTaskManager. unbind cancels each of them, so
     * no delayed show, hide or splash replay fires after the view is detached. The constructor
     * fills it.
     */
    private Set<String> delayKeys = new HashSet<>();

    private FrameLayout subscribeReminderView;
    private TextView subscribeReminderText;
    private ImageView subscribeSplashView;
    private Animator subscribeSplashAnimator;

    private FrameLayout danmakuReminderView;
    private TextView danmakuReminderText;
    private ImageView danmakuSplashView;
    private Animator danmakuSplashAnimator;
    /**
     * Set the first time the delayed danmaku reminder is posted and not cleared by any code here,
     * so that delay is posted at most once per instance.
     */
    private boolean danmakuDelayScheduled = false;

    /**
     * Seconds to wait before showing the danmaku reminder to a new user.
     */
    private final int danmuShowDelay = 60;
    private final String danmuShowDelayKey = "KEY_DANMU_SHOW_DELAY";
    private final String danmuDurationKey = "KEY_DANMU_DURATION";
    private final String danmuSplashKey = "KEY_DANMU_SPLASH";
    /**
     * Minimum gap in milliseconds between two sends. The checks use <=, so a send exactly 3000 ms
     * after the last one is still refused.
     */
    private final int sendIntervalMs = 3000;

    private long lastLoyalRefresh;

    private HotWordPopup hotWordPopup;
    private FilterSettingPopup filterSettingPopup;
    private QualityPopup qualityPopup;

    /**
     * Returned by KeyboardUtil.attach in bind and handed back to KeyboardUtil.detach in unbind. It
     * stays null when bind ran without an activity.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Registers all six delay keys up front, so unbind can cancel them even if this view never
     * posted some of them.
     */
    protected MainSubDetailView(MainFragment host)
    {
        super(host);
        delayKeys.add(danmuDurationKey);
        delayKeys.add(danmuShowDelayKey);
        delayKeys.add(danmuSplashKey);
        delayKeys.add(reminderDurationKey);
        delayKeys.add(reminderShowDelayKey);
        delayKeys.add(reminderSplashKey);
    }

    @Override
    public void bind(MainSubContentView contentView, View root)
    {
        super.bind(contentView, root);

        Context context = root.getContext();

        detailLayout = root.findViewById(R.id.layout_detail);
        creatorLayout = root.findViewById(R.id.ll_creator);
        creatorAvatarView = root.findViewById(R.id.iv_creator_user);
        creatorNameText = root.findViewById(R.id.tv_creator_nickname);
        creatorOnlineText = root.findViewById(R.id.tv_creator_online_count);
        subscribeCheckedText = root.findViewById(R.id.tv_creator_subscribe);

        loyalCountText = root.findViewById(R.id.tv_loyal_counts);
        closeButton = root.findViewById(R.id.btn_close);

        loyalRecyclerView = root.findViewById(R.id.rv_loyal);
        contributionButton = root.findViewById(R.id.btn_contribution);
        embeddedButtonLayout = root.findViewById(R.id.embedded_button_layout);

        // 消息列表
        msgRecyclerView = root.findViewById(R.id.rv_msg);

        // 关注提醒
        subscribeReminderView = root.findViewById(R.id.view_reminder_subscribe);
        subscribeReminderText = root.findViewById(R.id.tv_reminder_subscribe);
        subscribeSplashView = root.findViewById(R.id.spash_subscribe);
        // The reminder text is an icon, a space and a string. The reminder view itself takes the
        // click, which onClick turns into a follow.
        RichText remindText = new RichText()
                .appendImage(context, R.drawable.videoplayer_reminder_subscribe).append(" ")
                .append(context.getString(R.string.videoplayer_reminder_subscribe));
        subscribeReminderText.setText(remindText);
        subscribeReminderView.setOnClickListener(this);

        // 弹幕提醒
        danmakuReminderView = root.findViewById(R.id.view_reminder_danmaku);
        danmakuReminderText = root.findViewById(R.id.tv_reminder_danmaku);
        danmakuSplashView = root.findViewById(R.id.spash_danmaku);
        RichText danmakuText = new RichText().appendImage(context, R.drawable.videoplayer_reminder_danmaku).append(" ")
                .append(context.getString(R.string.videoplayer_reminder_danmaku));
        danmakuReminderText.setText(danmakuText);
        danmakuReminderView.setOnClickListener(this);

        scrollBottomButton = root.findViewById(R.id.btn_scrollbottom);

        giftAnimationContainer = root.findViewById(R.id.fl_gift_animation);
        notifierContainer = root.findViewById(R.id.ll_notifier_container);
        interactNotifier = root.findViewById(R.id.interact_notifier);
        redpacketNotifier = root.findViewById(R.id.redpacket_notifier);
        packThumbnailView = root.findViewById(R.id.ftv_pack);

        bottomAdContainer = root.findViewById(R.id.rl_bottom_ad);

        //bottom detail views
        bottomInputContainer = root.findViewById(R.id.rl_bottom_input);
        bottomInputLayout = root.findViewById(R.id.ll_bottom_input);

        hotwordButton = root.findViewById(R.id.btn_hotword);
        taskBadgeView = root.findViewById(R.id.iv_task_badge);

        bottomInputText = root.findViewById(R.id.tv_bottom_input);
        settingsButton = root.findViewById(R.id.btn_set);

        bottomButtonsLayout = root.findViewById(R.id.ll_bottom_all_button);

        //bottom edit bar
        editBarLayout = root.findViewById(R.id.rl_edit_bar);

        //trumpet
        trumpetHeadLayout = root.findViewById(R.id.ll_head_trumpet);
        trumpetLayout = root.findViewById(R.id.rl_trumpet);
        trumpetCheckBox = root.findViewById(R.id.cb_trumpet);
        trumpetCountText = root.findViewById(R.id.tv_trumpet_have_count);

        inputEditText = root.findViewById(R.id.et_bottom_input);
        emojiButton = root.findViewById(R.id.iv_btn_emoji);
        sendButton = root.findViewById(R.id.tv_btn_send);
        keyboardPanelLayout = root.findViewById(R.id.kps_panel);
        emojiMenuContainer = root.findViewById(R.id.fl_emoji_menu_container);

        LayoutInflater inflater = LayoutInflater.from(root.getContext());

        // The gift animation and emoji menu layouts are inflated into their containers here.
        // unbind removes them with removeAllViews, so each bind starts with fresh children.
        inflater.inflate(R.layout.main_detail_merge_gift_animation, giftAnimationContainer, true);
        giftAnimationLayout = giftAnimationContainer.findViewById(R.id.ll_gift_animation);
        // The controller drives gift animations inside giftAnimationLayout. unbind releases it and
        // sets it to null, which is why onDanmuFull checks it before use.
        animationController = new GiftAnimationController(AppUtils.getContext(), giftAnimationLayout);

        inflater.inflate(R.layout.main_detail_merge_emoji_menu, emojiMenuContainer, true);
        emojiLayout = emojiMenuContainer.findViewById(R.id.chat_emoji_menu);

        FilterSettingPopup.updateIcon(settingsButton);

        //set listeners
        settingsButton.setOnClickListener(this);
        hotwordButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        subscribeCheckedText.setOnClickListener(this);
        loyalCountText.setOnClickListener(this);
        contributionButton.setOnClickListener(this);

        bottomInputText.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        creatorLayout.setOnClickListener(this);
        scrollBottomButton.setOnClickListener(this);
        packThumbnailView.setOnClickListener(this);

        // Opens the profile card of the message's author. Rows without a tag do nothing.
        userClickListener = new SafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                DanmuItemsVo item = (DanmuItemsVo) v.getTag(R.id.tag_position);
                if (item == null)
                {
                    return;
                }
                openUserCard(item.user);
            }
        };

        // Opens the row's navigation target as it is, with no room id appended and no same-room
        // check. The share renderer is given this listener.
        navClickListener = new SafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                DanmuItemsVo item = (DanmuItemsVo) v.getTag(R.id.tag_position);
                if ((item != null) && (item.metaInfo != null) && (item.metaInfo.nav != null))
                {
                    ListItem listItem = BeanConverter.navToListItem(item.metaInfo.nav);
                    QueryParser.open(host.getActivity(), listItem, null);
                }
            }
        };

        // A row with a navigation target of some type opens it, with this room's id appended to
        // the URL. A type "1" target whose key equals the current room's key is swallowed, so a
        // link to the room already shown opens nothing. Rows without a usable target fall back to
        // the author's card when the uid is positive.
        contentClickListener = new SafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                DanmuItemsVo item = (DanmuItemsVo) v.getTag(R.id.tag_position);
                if ((item != null) && (item.metaInfo != null) && (item.metaInfo.nav != null))
                {
                    ListItem listItem = BeanConverter.navToListItem(item.metaInfo.nav);
                    if (listItem != null && !StringUtils.isEmpty(listItem.mType))
                    {
                        // Example: a row linking to type "1" with mTargetKey "123" while
                        // navItem.targetKey is "123" fails all three tests, opens nothing, and
                        // still returns before the user-card fallback.
                        if (!listItem.mType.equals("1") || navItem == null
                                || !listItem.mTargetKey.equals(navItem.targetKey))
                        {
                            fillRoomId(listItem);
                            QueryParser.open(host.getActivity(), listItem, null);
                        }
                        return;
                    }
                }
                if (item != null && item.user != null && item.user.uid > 0)
                {
                    openUserCard(item.user);
                }
            }
        };

        // Same navigation rules as contentClickListener, but with no fallback: a row without a
        // usable target ignores the click.
        navClickListener2 = new SafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                DanmuItemsVo item = (DanmuItemsVo) v.getTag(R.id.tag_position);
                if ((item == null) || (item.metaInfo == null) || (item.metaInfo.nav == null))
                {
                    return;
                }
                ListItem listItem = BeanConverter.navToListItem(item.metaInfo.nav);
                if (listItem == null || StringUtils.isEmpty(listItem.mType))
                {
                    return;
                }
                if (!listItem.mType.equals("1") || navItem == null
                        || !listItem.mTargetKey.equals(navItem.targetKey))
                {
                    fillRoomId(listItem);
                    QueryParser.open(host.getActivity(), listItem, null);
                }
            }
        };

        messageLayoutManager = new LinearLayoutManager(host.getContext());
        // The system notice is recognised by identity and drawn as a header. After that, gift rows
        // (type 3) with giftType 2 use the emoji renderer, rows whose nav type is 18 use the share
        // renderer, and every other row uses the default renderer. The order matters: a type 3 row
        // with giftType 2 never reaches the share check.
        messageAdapter = new BaseRecyclerAdapter<DanmuItemsVo>(messageList, R.layout.main_item_detail_msg, null)
        {
            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder, DanmuItemsVo item)
            {
                if (item == systemNoticeItem)
                {
                    DanmuRenderer.bindHeaderMessage(holder, item);
                    return;
                }
                if (item.type == 3 && item.metaInfo != null && item.metaInfo.giftType == 2)
                {
                    DanmuRenderer.bindEmojiMessage(holder, item, contentClickListener);
                }
                else if (item.content != null && item.metaInfo != null && item.metaInfo.nav != null
                        && item.metaInfo.nav.type == 18)
                {
                    DanmuRenderer.bindShareMessage(holder, item, navClickListener);
                }
                else
                {
                    DanmuRenderer.bindDefaultMessage(holder, item, userClickListener, contentClickListener,
                            navClickListener2);
                }
            }
        };
        msgRecyclerView.setLayoutManager(messageLayoutManager);
        msgRecyclerView.setAdapter(messageAdapter);

        // With no item animator, the frequent inserts from appendMessages and removals from
        // trimMessages show at once instead of queueing animations.
        msgRecyclerView.setItemAnimator(null);
        ViewGroup.LayoutParams layoutParams = msgRecyclerView.getLayoutParams();
        // Starting height of 250 dp. onSizeChanged later replaces it with the measured height.
        layoutParams.height = DensityUtils.dpToPx(250.0F);
        msgRecyclerView.setLayoutParams(layoutParams);
        msgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // lastItemIndex is the first visible position plus the number of attached
                // children, which is one past the last visible row. When it reaches the item
                // count, the list is at the bottom: auto scroll resumes and the button hides.
                // Example: first visible 90, 11 children, 101 items gives 101 >= 101.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    int visibleItemCount = messageLayoutManager.getChildCount();
                    int count = messageLayoutManager.getItemCount();
                    int lastItemIndex = RecyclerViewUtils.findFirstVisiblePosition(messageLayoutManager)
                            + visibleItemCount;
                    if (lastItemIndex >= count)
                    {
                        autoScrollEnabled = true;
                        if (scrollBottomButton != null)
                        {
                            scrollBottomButton.setVisibility(View.GONE);
                        }

                        // When the sum is larger than the item count, the whole list is reloaded
                        // from the listener with a smooth scroll to the end.
                        if (lastItemIndex > count)
                        {
                            refreshDanmu(false);
                        }
                    }
                }
                else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    // 正在拖动
                    autoScrollEnabled = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Horizontal row of online loyal fans, fed only from the online VIP list in onDanmuFull.
        loyalLayoutManager = new LinearLayoutManager(host.getContext(), LinearLayoutManager.HORIZONTAL, false);
        loyalAdapter = new BaseRecyclerAdapter<UserVo>(loyalList, R.layout.main_detail_item_online_loyal,
                new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        // The position indexes loyalList directly, the same list the adapter
                        // draws.
                        UserVo user = loyalList.get(position);
                        openUserCard(user);
                    }
                })
        {
            @Override
            public void bindItem(BaseRecyclerAdapter.CommonViewHolder holder, UserVo data, int position)
            {
                GlideImageView bind_avatar = (GlideImageView) holder.findView(R.id.iv_avatar);
                ImageView ivRanking = (ImageView) holder.findView(R.id.iv_ranking);
                TextView tv_score = (TextView) holder.findView(R.id.tv_score);

                // Only positions 0, 1 and 2 show a ranking badge, and each has its own color for
                // the avatar border and the score text. Positions from 3 on keep the default
                // border and get grey score text.
                ivRanking.setVisibility(position < 3 ? View.VISIBLE : View.GONE);

                Context context = holder.itemView.getContext();

                if (position == 0)
                {
                    int color = ContextCompat.getColor(context, R.color.color_FFBF3D);
                    ivRanking.setImageResource(R.drawable.ic_playshow_loyal1);
                    bind_avatar.setBorderColor(color);
                    tv_score.setBackgroundResource(R.drawable.bg_playshow_loyal_score1);
                    tv_score.setTextColor(color);
                }
                else if (position == 1)
                {
                    int color = ContextCompat.getColor(context, R.color.color_A6D9FF);
                    ivRanking.setImageResource(R.drawable.ic_playshow_loyal2);
                    bind_avatar.setBorderColor(color);
                    tv_score.setBackgroundResource(R.drawable.bg_playshow_loyal_score2);
                    tv_score.setTextColor(color);
                }
                else if (position == 2)
                {
                    int color = ContextCompat.getColor(context, R.color.color_DFA7A7);
                    ivRanking.setImageResource(R.drawable.ic_playshow_loyal3);
                    bind_avatar.setBorderColor(color);
                    tv_score.setBackgroundResource(R.drawable.bg_playshow_loyal_score1);
                    tv_score.setTextColor(color);
                }
                else
                {
                    int color = ContextCompat.getColor(context, R.color.color_979797);
                    tv_score.setBackgroundResource(R.drawable.bg_playshow_loyal_score1);
                    tv_score.setTextColor(color);
                }

                bind_avatar.loadImage(data.avatar);

                // A score of zero or less hides the label. Otherwise it shows
                // AppUtils.formatCount(score, 3).
                tv_score.setVisibility(data.score > 0 ? View.VISIBLE : View.GONE);
                tv_score.setText(AppUtils.formatCount(data.score, 3));
            }

            // Rows are drawn in bindItem, which receives the position needed for the ranking
            // styles.
            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder, UserVo data)
            {
            }
        };

        loyalRecyclerView.setLayoutManager(loyalLayoutManager);
        loyalRecyclerView.setAdapter(loyalAdapter);

        loyalRecyclerView.setItemAnimator(null);

        // The panel height is instead set by updateBottomPadding from the measured keyboard
        // height.
        keyboardPanelLayout.setIgnoreRecommendHeight(true);

        // All keyboard wiring needs a live activity. Without one, keyboardListener stays null and
        // unbind skips the detach.
        if (host != null && host.getActivity() != null)
        {
            KPSwitchConflictUtil.attach(keyboardPanelLayout, emojiButton, inputEditText,
                    new KPSwitchConflictUtil.SwitchClickListener()
                    {
                        @Override
                        public void onClickSwitch(boolean switchToPanel)
                        {
                            if (emojiButton == null)
                            {
                                return;
                            }
                            // The emoji button shows the mode a tap would switch to: the keyboard
                            // icon while the emoji panel is shown, the emoji icon while the
                            // keyboard is up.
                            if (switchToPanel)
                            {
                                keyboardPanelLayout.handleShow();
                                emojiButton.setImageResource(R.drawable.im_keyboard);
                            }
                            else
                            {
                                keyboardPanelLayout.handleHide();
                                emojiButton.setImageResource(R.drawable.im_emoji);
                            }
                        }
                    });

            keyboardStateListener = new KeyboardUtil.OnKeyboardShowingListener()
            {
                @Override
                public void onKeyboardShowing(boolean shown)
                {
                    inputShowing = shown;
                    if (shown)
                    {
                        emojiButton.setImageResource(R.drawable.im_emoji);

                        updateBottomPadding(true);
                    }
                    else
                    {
                        EventBus.post(new ButtonUIEvent(7, null));

                        // isKeyboardShown reports whether the emoji panel is visible. So when the
                        // keyboard hides because the panel opened in its place, the edit bar stays
                        // on screen.
                        if (editBarLayout != null && !isKeyboardShown())
                        {
                            // hide the edit bar and show the bottom input again
                            editBarLayout.setVisibility(View.GONE);
                            bottomInputContainer.setVisibility(View.VISIBLE);

                            updateBottomPadding(false);
                        }
                    }
                }
            };
            keyboardListener = KeyboardUtil.attach(host.getActivity(), keyboardPanelLayout, keyboardStateListener);
        }

        inputEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable)
            {
                super.afterTextChanged(editable);
                if (sendButton != null)
                {
                    // Any text, even spaces only, enables the send button. sendInputMessage then
                    // rejects blank text itself.
                    sendButton.setEnabled(editable.length() > 0);
                }
            }
        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Editor action id 4 from the keyboard sends the message and consumes the action.
                // Any other action returns false, so the default handling runs.
                if (4 == actionId)
                {
                    sendInputMessage();
                    return true;
                }
                return false;
            }
        });
        embeddedButtonLayout.setSideBarIcons(R.drawable.btn_side_bar_open, R.drawable.btn_side_bar_close);

        scrollBottomButton.setVisibility(View.GONE);
        // With false this only cancels any pending delayed danmaku reminder, because a delay is
        // posted only when true is passed.
        scheduleDanmakuReminder(false);

        // An invalid parent starts with the detail layout pushed off screen and hidden. Otherwise
        // it is shown in place and the user-panel drawer is disabled.
        if (parentView.isParentInvalid())
        {
            ensureViews();
        }
        else
        {
            hideBetFragment();
        }
    }


    /**
     * Tears down in roughly the reverse order of bind: keyboard hooks, inflated children, message
     * list, gift controller, H5 popup, notifier, reminders and delayed tasks, input and
     * interaction views, and finally the base class.
     */
    @Override
    public void unbind(View root)
    {
        if (host != null && host.getActivity() != null)
        {
            KeyboardUtil.detach(host.getActivity(), keyboardListener);
        }

        if (giftAnimationContainer != null)
        {
            giftAnimationContainer.removeAllViews();
        }
        if (emojiMenuContainer != null)
        {
            emojiMenuContainer.removeAllViews();
        }

        messageList.size();
        // The list is cleared before the adapter is told, so the RecyclerView does not keep
        // positions for rows that no longer exist.
        messageList.clear();
        if (messageAdapter != null)
        {
            messageAdapter.notifyDataSetChanged();
        }

        if (animationController != null)
        {
            animationController.release();
            animationController = null;
        }

        // Removing the container's children also drops the H5 popup. The field is set to null so
        // the next showH5Panel builds a new one.
        if (bottomAdContainer != null)
        {
            bottomAdContainer.removeAllViews();
            h5PopupView = null;
        }

        if (interactNotifier != null)
        {
            interactNotifier.stopAutoScroll();
            interactNotifier.release();
        }
        if (subscribeReminderView != null)
        {
            subscribeReminderView.setVisibility(View.GONE);
        }
        // Listeners are removed before cancel because Animator.cancel also calls onAnimationEnd,
        // and that callback would schedule another splash one second later.
        if (subscribeSplashAnimator != null)
        {
            subscribeSplashAnimator.removeAllListeners();
            subscribeSplashAnimator.cancel();
            subscribeSplashAnimator = null;
        }

        if (danmakuReminderView != null)
        {
            danmakuReminderView.setVisibility(View.GONE);
        }
        if (danmakuSplashAnimator != null)
        {
            danmakuSplashAnimator.removeAllListeners();
            danmakuSplashAnimator.cancel();
            danmakuSplashAnimator = null;
        }

        // Cancels every key in delayKeys, including pending reminder shows and hides and splash
        // replays.
        for (String key : delayKeys)
        {
            DelayedTaskManager.cancel(key);
        }

        hideBottomInput();

        hideInteraction();

        super.unbind(root);
    }

    /**
     * Appends roomId=<current room key> to the item's URL through HttpClient.appendParams,
     * changing the item in place. It does nothing when the URL is empty or there is no current
     * room key.
     */
    private void fillRoomId(ListItem item){
        if(StringUtils.isEmpty(item.mUrl)) return ;
        if(navItem != null && !StringUtils.isEmpty(navItem.targetKey)){
            Map<String,Object> m = new HashMap<String, Object>(1);
            m.put("roomId", navItem.targetKey);
            item.mUrl = HttpClient.appendParams(item.mUrl, m);
        }
    }

    /**
     * Hides the detail layout by shifting it one screen width to the right and setting it GONE. It
     * also drops the H5 panel, resets notifier state and enables the user-panel drawer.
     * applyOffset brings the layout back.
     */
    public void ensureViews()
    {
        hideH5Panel(true);
        ViewAnimationHelper.setTranslationX(detailLayout, parentView.screenWidth);
        detailLayout.setVisibility(View.GONE);
        clearNotifiers();

        notifyPanelState(true);
    }

    /**
     * The counterpart of ensureViews: the layout is shown at rest with the embedded buttons
     * collapsed, notifier state is reset and the drawer is disabled.
     */
    public void hideBetFragment()
    {
        detailLayout.setVisibility(View.VISIBLE);
        embeddedButtonLayout.collapse();
        ViewAnimationHelper.setTranslationX(detailLayout, 0.0F);
        clearNotifiers();
        notifyPanelState(false);
    }

    /**
     * The drawer is enabled exactly while the detail layout is hidden.
     */
    private void notifyPanelState(boolean hidden)
    {
        if (host != null && host.isAttached() && host.userPanel != null)
        {
            host.userPanel.setDrawerEnabled(hidden);
        }
    }

    /**
     * The show path returns early if the banner is already visible. It slides the banner in,
     * starts the splash loop when that animation ends, and schedules an automatic hide after
     * reminderDuration seconds. The hide path slides it out and only at the end stops the splash
     * and sets GONE, so the view stays VISIBLE while it animates out.
     */
    private void toggleSubscribeReminder(boolean show)
    {
        if (show)
        {
            if (subscribeReminderView == null || subscribeReminderView.getVisibility() == View.VISIBLE)
            {
                return;
            }

            Animation animation = AnimationUtils.loadAnimation(subscribeReminderView.getContext(),
                    R.anim.videoplayer_reminder_in);
            animation.setAnimationListener(new SimpleAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    playSubscribeSplash();
                }
            });

            subscribeReminderView.setVisibility(View.VISIBLE);
            subscribeReminderView.startAnimation(animation);

            final MainSubDetailView self = this;
            DelayedTaskManager.postOnMainDelayed(reminderDurationKey, reminderDuration, TimeUnit.SECONDS, () -> self.hideSubscribeReminder());
        }
        else
        {
            if (subscribeReminderView == null || subscribeReminderView.getVisibility() == View.GONE)
            {
                return;
            }

            Animation animation = AnimationUtils.loadAnimation(subscribeReminderView.getContext(),
                    R.anim.videoplayer_reminder_out);
            animation.setAnimationListener(new SimpleAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    super.onAnimationEnd(animation);
                    if (subscribeSplashAnimator != null)
                    {
                        subscribeSplashAnimator.removeAllListeners();
                        subscribeSplashAnimator.cancel();
                        subscribeSplashAnimator = null;
                    }
                    if (subscribeReminderView != null)
                    {
                        subscribeReminderView.setVisibility(View.GONE);
                    }
                }
            });

            subscribeReminderView.startAnimation(animation);
        }
    }

    private void hideSubscribeReminder()
    {
        toggleSubscribeReminder(false);
    }

    /**
     * Plays one sweep of the highlight. The fade in runs 0–700 ms, the move 0–1600 ms and the fade
     * out 900–1600 ms, all started together, so the set ends at 1600 ms. Its end callback posts a
     * replay one second later, so the sweep repeats about every 2600 ms until the listeners are
     * removed. It returns null when a view is missing.
     */
    private Animator playSubscribeSplash()
    {
        if (subscribeReminderView == null)
        {
            return null;
        }

        if (subscribeSplashView == null)
        {
            return null;
        }

        // The previous set is cancelled with its listeners removed first, so its end callback
        // cannot start a second, overlapping loop.
        if (subscribeSplashAnimator != null)
        {
            subscribeSplashAnimator.removeAllListeners();
            subscribeSplashAnimator.cancel();
            subscribeSplashAnimator = null;
        }

        subscribeSplashView.setVisibility(View.VISIBLE);
        ViewAnimationHelper.setTranslationX(subscribeSplashView, 0.0F);
        ViewAnimationHelper.setAlpha(subscribeSplashView, 0.0F);

        int fromX = 0;
        // The travel distance is the banner width minus 13 dp of inset on each side, minus the
        // splash width. Example at 3x density: 300 px banner, 39 px insets and a 60 px splash give
        // 300 − 78 − 60 = 162 px.
        int distance = subscribeReminderView.getMeasuredWidth() - DensityUtils.dpToPx(13.0F) * 2
                - subscribeSplashView.getMeasuredWidth();

        ObjectAnimator in = ObjectAnimator.ofFloat(subscribeSplashView, "alpha", 0, 1).setDuration(700);
        ObjectAnimator move = ObjectAnimator.ofFloat(subscribeSplashView, "translationX", fromX, fromX + distance)
                .setDuration(1600);
        Animator out = ObjectAnimator.ofFloat(subscribeSplashView, "alpha", 1, 0).setDuration(700);
        out.setStartDelay(900);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Clears the field before the replay is posted, so the next playSubscribeSplash
                // finds nothing to cancel.
                if (subscribeSplashAnimator != null)
                {
                    subscribeSplashAnimator.removeAllListeners();
                    subscribeSplashAnimator.cancel();
                    subscribeSplashAnimator = null;
                }

                AnimatorListenerAdapter listener = this;
                // start the animation again
                DelayedTaskManager.postOnMainDelayed(reminderSplashKey, 1, TimeUnit.SECONDS, () -> replaySubscribeSplash());
            }

            private void replaySubscribeSplash()
            {
                playSubscribeSplash();
            }
        });

        animatorSet.playTogether(in, move, out);
        animatorSet.start();

        subscribeSplashAnimator = animatorSet;

        return animatorSet;
    }

    /**
     * Each call first cancels any pending delayed reminder, so a batch with chat or gift messages
     * (delay false) withdraws it. The delay is posted only when delay is true and none was posted
     * before.
     */
    private void scheduleDanmakuReminder(boolean delay)
    {
        DelayedTaskManager.cancel(danmuShowDelayKey);

        if (!danmakuDelayScheduled && delay)
        {
            danmakuDelayScheduled = true;
            DelayedTaskManager.postOnMainDelayed(danmuShowDelayKey, danmuShowDelay, TimeUnit.SECONDS, new Runnable()
            {
                @Override
                public void run()
                {
                    toggleDanmakuReminder(delay);
                }
            });
        }
    }

    /**
     * The show path needs GuideManager to report a new user, and returns early when the banner is
     * already visible. The danmaku banner hides itself after reminderDuration seconds under
     * danmuDurationKey. Otherwise it mirrors toggleSubscribeReminder, with its own splash
     * animator.
     */
    private void toggleDanmakuReminder(boolean show)
    {
        if (show)
        {
            if (!GuideManager.getInstance().isNewUser() || danmakuReminderView == null)
            {
                return;
            }
            if (danmakuReminderView.getVisibility() == View.VISIBLE)
            {
                return;
            }

            Animation animation = AnimationUtils.loadAnimation(danmakuReminderView.getContext(),
                    R.anim.videoplayer_reminder_in);
            animation.setAnimationListener(new SimpleAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    playDanmakuSplash();
                }
            });

            danmakuReminderView.setVisibility(View.VISIBLE);
            danmakuReminderView.startAnimation(animation);

            final MainSubDetailView self = this;
            DelayedTaskManager.postOnMainDelayed(danmuDurationKey, reminderDuration, TimeUnit.SECONDS, () -> self.hideDanmakuReminder());
        }
        else
        {
            if (danmakuReminderView == null || danmakuReminderView.getVisibility() == View.GONE)
            {
                return;
            }

            Animation animation = AnimationUtils.loadAnimation(danmakuReminderView.getContext(),
                    R.anim.videoplayer_reminder_out);
            animation.setAnimationListener(new SimpleAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    super.onAnimationEnd(animation);
                    if (danmakuSplashAnimator != null)
                    {
                        danmakuSplashAnimator.removeAllListeners();
                        danmakuSplashAnimator.cancel();
                        danmakuSplashAnimator = null;
                    }
                    if (danmakuReminderView != null)
                    {
                        danmakuReminderView.setVisibility(View.GONE);
                    }
                }
            });

            danmakuReminderView.startAnimation(animation);
        }
    }

    private void hideDanmakuReminder()
    {
        toggleDanmakuReminder(false);
    }

    /**
     * Same timing and distance as playSubscribeSplash (1600 ms sweep, replay one second later),
     * using the danmaku views and the danmuSplashKey delay.
     */
    private Animator playDanmakuSplash()
    {
        if (danmakuReminderView == null)
        {
            return null;
        }

        if (danmakuSplashView == null)
        {
            return null;
        }

        if (danmakuSplashAnimator != null)
        {
            danmakuSplashAnimator.removeAllListeners();
            danmakuSplashAnimator.cancel();
            danmakuSplashAnimator = null;
        }

        danmakuSplashView.setVisibility(View.VISIBLE);
        ViewAnimationHelper.setTranslationX(danmakuSplashView, 0.0F);
        ViewAnimationHelper.setAlpha(danmakuSplashView, 0.0F);

        int fromX = 0;
        int distance = danmakuReminderView.getMeasuredWidth()
                - DensityUtils.dpToPx(13.0F) * 2 - danmakuSplashView.getMeasuredWidth();

        ObjectAnimator in = ObjectAnimator.ofFloat(danmakuSplashView, "alpha", 0, 1).setDuration(700);
        ObjectAnimator move = ObjectAnimator.ofFloat(danmakuSplashView, "translationX", fromX, fromX + distance)
                .setDuration(1600);
        Animator out = ObjectAnimator.ofFloat(danmakuSplashView, "alpha", 1, 0).setDuration(700);
        out.setStartDelay(900);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Clears the field before the replay is posted, matching playSubscribeSplash.
                if (danmakuSplashAnimator != null)
                {
                    danmakuSplashAnimator.removeAllListeners();
                    danmakuSplashAnimator.cancel();
                    danmakuSplashAnimator = null;
                }

                // start the animation again
                DelayedTaskManager.postOnMainDelayed(danmuSplashKey, 1, TimeUnit.SECONDS, () -> replayDanmakuSplash());
            }

            private void replayDanmakuSplash()
            {
                playDanmakuSplash();
            }
        });

        animatorSet.playTogether(in, move, out);
        animatorSet.start();

        danmakuSplashAnimator = animatorSet;

        return animatorSet;
    }

    @Override
    public void onClick(View v)
    {
        if (v == closeButton)
        {
            if (parentView != null)
            {
                parentView.onSwipedRight();
            }
        }
        else if (v == bottomInputText)
        {
            ensureH5Container();
        }
        else if (v == sendButton)
        {
            sendInputMessage();
        }

        //top container
        else if (v == subscribeCheckedText)
        {
            if (navItem == null)
            {
                return;
            }
            // Checked means already subscribed, and then the tap opens this room's loyal-fans
            // page. Unchecked means not subscribed, and the tap follows the creator.
            if (subscribeCheckedText.isChecked())
            {
                if (host != null)
                {
                    // The URL is the agreement URL for id 26 with ?roomId= and the current room
                    // key appended.
                    Router2.openWeb(host.getActivity(), AgreementUrls.getUrl(26) + "?roomId=" + navItem.targetKey,
                            host.getString(R.string.face_show_loyal_fans));
                }
            }
            else
            {
                followUser();
            }
        }
        else if (v == creatorLayout)
        {
            // The card is built from the creator uid alone. Without navItem meta the click does
            // nothing.
            UserVo user = new UserVo();
            if (navItem != null && navItem.meta != null)
            {
                user.uid = navItem.meta.creatorUid;
                openUserCard(user);
            }
        }
        else if (v == contributionButton)
        {
            // Example: room key 123 gives <webHost>m/room-billboard/123.htm. Without a current
            // room it becomes m/room-billboard/.htm.
            String url = ServerConfig.getWebHost() + "m/room-billboard/";
            if (navItem != null)
            {
                url += navItem.targetKey;
            }
            url += ".htm";
            openWebPage(v.getResources().getString(R.string.str_contribute_tittle), url);
        }
        else if (v == loyalCountText)
        {
            String url = ServerConfig.getWebHost() + "m/bigfans/online-list.htm?roomId=";
            if (navItem != null)
            {
                url += navItem.targetKey;
            }
            openWebPage(v.getResources().getString(R.string.str_loyal_fans), url);
        }
        else if (v == hotwordButton)
        {
            if (isHostInvalid())
            {
                return;
            }

            // The popup is created once and reused. On every dismiss it hands the selected word to
            // sendHotword, which drops a blank word and applies the usual duplicate and rate
            // checks.
            if (hotWordPopup == null)
            {
                hotWordPopup = new HotWordPopup(host.getActivity());
                hotWordPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        String selected = hotWordPopup.consumeSelectedWord();
                        hotwordButton.setSelected(false);
                        sendHotword(selected);
                    }
                });
            }
            hotwordButton.setSelected(true);
            hotWordPopup.show(hotwordButton);
        }
        else if (v == settingsButton)
        {
            // Turning off gift effects hides giftAnimationLayout. Any filter change rebuilds the
            // message list with refreshDanmu(true), which jumps to the end instead of smooth
            // scrolling.
            if (filterSettingPopup == null)
            {
                filterSettingPopup = new FilterSettingPopup(host.getActivity());
                filterSettingPopup.setFilterChangeListener(new FilterSettingPopup.OnFilterChangeListener()
                {
                    @Override
                    public void onGiftEffectChanged(boolean disabled)
                    {
                        if (disabled)
                        {
                            giftAnimationLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            giftAnimationLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFilterChanged(String key, boolean value)
                    {
                        refreshDanmu(true);
                    }
                });
            }
            filterSettingPopup.show(settingsButton);
        }
        else if (v == scrollBottomButton)
        {
            refreshDanmu(false);
        }
        else if (v == danmakuReminderView)
        {
            // Tapping the danmaku reminder hides it and sends the hotword_1 string as a chat
            // message, subject to the usual duplicate and rate checks.
            toggleDanmakuReminder(false);
            sendHotword(danmakuReminderView.getResources().getString(R.string.hotword_1));
        }
        else if (v == subscribeReminderView)
        {
            toggleSubscribeReminder(false);
            followUser();
        }
        else if (v == packThumbnailView)
        {
            // Reopens the room's display H5 nav. showH5Panel drops the previous panel first.
            applyH5Nav();
        }
    }

    @Override
    public void onRoomInfo(String roomId, RoomFullVo room)
    {
        super.onRoomInfo(roomId, room);

        // update system notice
        systemNoticeItem.content = room.systemAnnouncement;
        systemNoticeItem.user = room.user;
        if (messageList.contains(systemNoticeItem))
        {
            messageAdapter.notifyItemChanged(0);
        }
        else
        {
            messageList.add(0, systemNoticeItem);
            messageAdapter.notifyItemInserted(0);
        }

        FullRoomInfo info = BeanConverter.toFullRoomInfo(roomId, room);
        // The gift controller gets room info only when the conversion yields one.
        if (info != null)
        {
            animationController.setRoomInfo(info);
        }

        setSubscribedState(room.isSubscribed);

        // Not subscribed: the subscribe reminder is requested after 5 seconds.
        // showSubscribeReminder checks the box again, so a follow within those 5 seconds stops it.
        if (!room.isSubscribed)
        {
            final MainSubDetailView self = this;
            DelayedTaskManager.postOnMainDelayed(reminderShowDelayKey, 5, TimeUnit.SECONDS, () -> self.showSubscribeReminder());
        }

        // New users have the danmaku reminder scheduled. It appears after danmuShowDelay seconds
        // unless a batch with chat or gift messages cancels it first.
        if (GuideManager.getInstance().isNewUser())
        {
            scheduleDanmakuReminder(true);
        }
    }
    private void showSubscribeReminder(){
        if(subscribeCheckedText != null && subscribeCheckedText.isChecked())
            return;
        toggleSubscribeReminder(true);
    }

    @Override
    public void onRoomExpandInfo(String roomId, RoomExpandFullVo expandInfo)
    {
        super.onRoomExpandInfo(roomId, expandInfo);

        AppLogger.logValue("MainSubDetailView", "updateDefaultRoomExpandInfo : " + roomId);
        if (roomId == null || expandInfo == null)
        {
            return;
        }

        if (host != null && host.roomTracker != null)
        {
            host.roomTracker.onRoomEnter(roomId);
        }

        //底部图标展现
        if (host != null && host.roomTracker != null)
        {
            // The bottom buttons are rebuilt from the tracker's list every time. Each keeps its
            // ConfigDetail as a tag, so one shared click path reads it back and routes it through
            // onDetailClicked.
            bottomButtonsLayout.removeAllViews();
            List<ConfigDetail> list = host.roomTracker.getBottomItems();
            int size = list.size();
            LayoutInflater inflater = LayoutInflater.from(host.getActivity());
            for (int i = 0; i < size; i++)
            {
                ConfigDetail detail = list.get(i);
                View itemLayout = inflater.inflate(R.layout.main_view_detail_bottom_icon, bottomButtonsLayout,
                        false);
                ImageView iv = (ImageView) itemLayout.findViewById(R.id.iv_bottom);
                ImageView iv_point = (ImageView) itemLayout.findViewById(R.id.iv_bottom_point);
                iv_point.setVisibility(View.GONE);
                // Type "19" buttons with a known target key get a matching built-in drawable as
                // the fallback image for their cover. The interaction button also shows a red dot
                // while RedPointManager has point 13 set. All other buttons use the generic bottom
                // drawable.
                if (detail.mType.equals("19"))
                {
                    if (detail.mTargetKey.equals("interaction"))
                    {
                        iv_point.setVisibility(RedPointManager.getInstance().hasRedPoint(13) ? View.VISIBLE : View.GONE);
                        ImageLoader.loadImage(iv, detail.mCover, R.drawable.ic_show_interact_n);
                    }
                    else if (detail.mTargetKey.equals("more"))
                    {//更多
                        ImageLoader.loadImage(iv, detail.mCover, R.drawable.ic_show_more_n);
                    }
                    else if (detail.mTargetKey.equals("pay"))
                    {//充值
                        ImageLoader.loadImage(iv, detail.mCover, R.drawable.ic_show_pay_n);
                    }
                    else if (detail.mTargetKey.equals("share"))
                    {//分享
                        ImageLoader.loadImage(iv, detail.mCover, R.drawable.ic_show_share_n);
                    }
                    else if (detail.mTargetKey.equals("gift"))
                    {//送礼
                        ImageLoader.loadImage(iv, detail.mCover, R.drawable.ic_show_gift_n);
                    }
                    else
                    {
                        ImageLoader.loadImage(iv, detail.mCover, R.drawable.ic_default_videoshow_bottom);
                    }
                }
                else
                {
                    ImageLoader.loadImage(iv, detail.mCover, R.drawable.ic_default_videoshow_bottom);
                }
                itemLayout.setTag(detail);
                itemLayout.setClickable(true);
                itemLayout.setOnClickListener(new SafeClickListener()
                {
                    @Override
                    public void onSafeClick(View v)
                    {
                        ConfigDetail item = (ConfigDetail) v.getTag();
                        if (item != null)
                        {
                            onDetailClicked(v, item);
                        }
                    }
                });
                bottomButtonsLayout.addView(itemLayout);
            }
        }

        //表情配置
        ArrayList<EmojiConfig> emojiConfigs = BeanConverter.toEmojiConfigs(expandInfo.emojiConfig);
        // Each config is enabled (1) when its id is in the room's emoji privileges, else 0. If
        // either list is empty, the flags stay as the converter set them.
        if (!AppUtils.isEmpty(emojiConfigs) && expandInfo.privileges != null &&
                !AppUtils.isEmpty(expandInfo.privileges.emojiPrivileges))
        {
            List<Integer> emojiPrivileges = expandInfo.privileges.emojiPrivileges;
            for (EmojiConfig config : emojiConfigs)
            {
                config.enabled = emojiPrivileges.contains(config.id) ? 1 : 0;
            }
        }
        updateEmojiMenu(emojiConfigs);

        //bang
        if (host != null && host.roomTracker != null)
        {
            // The bang config and auto bang are pushed to the tracker first, then the layout reads
            // the resulting config and nav items back from it.
            MainPresenter roomTracker = host.roomTracker;
            if (embeddedButtonLayout != null)
            {
                roomTracker.updateIconConfig(expandInfo.iconConfig.bangConfig);
                roomTracker.updateAutoBangVo(expandInfo.autoBang);
                embeddedButtonLayout.setBangConfig(roomTracker.getBangConfig());
                embeddedButtonLayout.setNavItems(roomTracker.getNavItems());
            }
        }

        REInteractionDetailVo h5Tips = expandInfo.h5Tips;
        if (h5Tips != null)
        {
            // An H5 tip of type 0 gets its delay forced to 2 before onInteractionDetail routes it
            // like a bottom-button tap.
            if (h5Tips.h5Type == 0)
            {
                h5Tips.delayDuration = 2;
            }
            onInteractionDetail(h5Tips);
        }

        // Any previous H5 panel is dropped before applyH5Nav opens this room's, then the notifier
        // is rebound and the message list is reloaded.
        hideH5Panel(true);

        applyH5Nav();

        refreshInteractNotifier();

        refreshDanmu(false);
    }

    private void applyH5Nav(){
        if (roomExpandInfo == null)
            return;
        openNavItem(roomExpandInfo.displayH5Nav);
    }

    /**
     * With input visible and the edit bar shown, the edit bar's bottom margin and the emoji
     * panel's height are both set to the keyboard height, so the panel fills the keyboard's space.
     * Example: an 800 px keyboard gives margin 800 and panel 800. With input hidden both go to 0.
     * Input visible with the edit bar hidden changes nothing.
     */
    private void updateBottomPadding(boolean inputVisible)
    {
        if (itemView == null)
        {
            return;
        }

        if (inputVisible && editBarLayout != null && editBarLayout.getVisibility() == View.VISIBLE)
        {
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) editBarLayout.getLayoutParams();
            param.bottomMargin = KeyboardUtil.getKeyboardHeight(editBarLayout.getContext());
            editBarLayout.setLayoutParams(param);

            ViewGroup.LayoutParams panelParams = keyboardPanelLayout.getLayoutParams();
            panelParams.height = param.bottomMargin;
            keyboardPanelLayout.setLayoutParams(panelParams);
        }
        else if (!inputVisible)
        {
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) editBarLayout.getLayoutParams();
            param.bottomMargin = 0;
            editBarLayout.setLayoutParams(param);

            ViewGroup.LayoutParams panelParams = keyboardPanelLayout.getLayoutParams();
            panelParams.height = 0;
            keyboardPanelLayout.setLayoutParams(panelParams);
        }
    }

    /**
     * Without configs the emoji button is hidden and the menu is left as it was. The options are
     * stored as the layout's tag so onPrivilegesUpdate can read the configs back.
     */
    private void updateEmojiMenu(ArrayList<EmojiConfig> emojiConfigs){
        if(!AppUtils.isEmpty(emojiConfigs)) {
            if(emojiButton != null) emojiButton.setVisibility(View.VISIBLE);
            EmojiOptions emojiOptions = new EmojiOptions();
            emojiOptions.showRecent = false;
            emojiOptions.type = "-2";
            emojiOptions.mode = 1;
            emojiOptions.configs = emojiConfigs;

            emojiLayout.setupEmoji(host.getChildFragmentManager(), emojiOptions, new EmojiClickListener() {
                @Override
                public void onClick(EmojiItem emojiItem) {
                    EmojiManager.insertEmoji(inputEditText, emojiItem, 50);
                }
            }, new EmojiConfigClickListener() {
                @Override
                public void onConfigClick(EmojiConfig config) {
                    if(itemView == null)
                        return ;
                    // Opening a config's page needs a logged-in user, which QueryParser.checkLogin
                    // checks first.
                    if (QueryParser.checkLogin(host.getActivity(), null))
                    {
                        Router2.openWeb(host.getContext(), config.url, "");
                    }
                }
            });
            emojiLayout.setTag(emojiOptions);
        }else{
            if(emojiButton != null) emojiButton.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the mType string. "94" needs a network and opens the red packet dialog. "98"
     * opens the URL untitled. "99" opens it with the prop title. "19" dispatches again on the
     * target key. Anything else shows the str_getnewversion toast.
     */
    public void onDetailClicked(View view, ConfigDetail detail)
    {
        if (detail.mType.equals("94"))
        {//红包
            if (!NetworkUtils.isNetworkAvailable())
            {
                ToastUtil.showResText(R.string.s_no_available_network);
                return;
            }

            if (isHostInvalid())
            {
                return;
            }

            RedpacketDialog.newInstance(detail).show(host.getChildFragmentManager(), "redpacket");
        }
        else if (detail.mType.equals("98"))
        {
            if (isHostInvalid())
            {
                return;
            }
            openUrl(null, detail.mUrl);
        }
        else if (detail.mType.equals("99"))
        {
            if (isHostInvalid())
            {
                return;
            }
            Router2.openWeb(host.getActivity(), detail.mUrl, view.getResources().getString(R.string.str_prop_title));
        }
        else if (detail.mType.equals("19"))
        {
            if (detail.mTargetKey.equals("guess"))
            {
                showBetFragment();
            }
            else if (detail.mTargetKey.equals("pay"))
            {
                // The recharge page gets its origin as query pairs built by QueryParser.
                String payUrl = QueryParser
                        .build("_fromView", "16",
                                "_fromPos", "34");
                Router2.openRecharge(host.getActivity(), payUrl);
            }
            else if (detail.mTargetKey.equals("gift"))
            {
                // The gift view is looked up in itemView on every tap. Nothing happens when the
                // layout has none.
                RoomSendGiftView giftView = itemView != null ? itemView.findViewById(R.id.view_gift) : null;
                if (giftView != null)
                {
                    giftView.show();
                }
            }
            else if (detail.mTargetKey.equals("interaction"))
            {
                if (isHostInvalid())
                {
                    return;
                }
                showInteraction(detail);
            }
            else if (detail.mTargetKey.equals("share"))
            {//分享
                if (roomInfo != null)
                {
                    ShareHelper.shareRoom(host.getActivity(), roomInfo);
                }
            }
            else if (detail.mTargetKey.equals("more"))
            {//更多
                // The popup is built once, with the navItem current at that moment, and then
                // reused.
                if (qualityPopup == null)
                {
                    qualityPopup = new QualityPopup(host.getContext(), navItem);
                }
                qualityPopup.showAtAnchor(view);
            }
            else
            {
                ToastUtil.showResText(R.string.str_getnewversion);
            }
        }
        else
        {
            ToastUtil.showResText(R.string.str_getnewversion);
        }
    }

    public void applyOffset(float offset)
    {
        if (detailLayout == null)
        {
            return;
        }
        detailLayout.setVisibility(View.VISIBLE);
        ViewAnimationHelper.setTranslationX(detailLayout, offset);
    }

    /**
     * Handles one server batch, in order: counters and the loyal list, interaction items gathered
     * for the room tracker, H5 tip events, then the chat lines. Nothing is done without a bound
     * view or with an invalid parent.
     */
    public void onDanmuFull(DanmuFullVo info)
    {
        if ((info == null) || (itemView == null))
        {
            return;
        }

        if (parentView == null || parentView.isParentInvalid())
        {
            return;
        }

        List<DanmuBgItemsVo> bgItems = info.bgItems;
        // Collects style 1 interaction items and H5 tip items. Each is converted to an H5 event
        // after the loop.
        List<DanmuBgItemsVo> messageItems = new ArrayList<>();
        if (!AppUtils.isEmpty(bgItems))
        {
            List<DanmuBgItemsVo> madList = new ArrayList<>();
            List<DanmuBgItemsVo> prizeList = null;
            DanmuBgItemsVo quizPrize = null;
            List<DanmuBgItemsVo> pocketPrizeList = null;
            DanmuBgItemsVo quizFail = null;
            for (DanmuBgItemsVo bgItem : bgItems)
            {
                // online vip users
                if (bgItem.onlineVipCount >= 0)
                {
                    loyalCountText.setVisibility(bgItem.onlineVipCount > 0 ? View.VISIBLE : View.GONE);
                    loyalCountText.setText(String.format(host.getString(R.string.str_show_online_count),
                            AppUtils.formatCount(bgItem.onlineVipCount)));

                    loyalRecyclerView.setVisibility(!AppUtils.isEmpty(bgItem.onlineVipList)
                            ? View.VISIBLE : View.GONE);
                    if (!AppUtils.isEmpty(bgItem.onlineVipList))
                    {
                        // a list of another size always counts as changed
                        boolean sortDiff = true;

                        // When the sizes match, sorted copies of both lists are compared by uid
                        // and score. A reordering of the same users with the same scores counts as
                        // unchanged. Example: old [(7,100),(3,50)] and new [(3,50),(7,100)] both
                        // sort to [(3,50),(7,100)], so nothing changes. New [(3,60),(7,100)]
                        // differs in score, so the list is replaced.
                        if (bgItem.onlineVipList.size() == loyalList.size())
                        {
                            int size = loyalList.size();

                            List<UserVo> sortedList = new ArrayList<>(loyalList);
                            List<UserVo> sortedNewList = new ArrayList<>(bgItem.onlineVipList);

                            Collections.sort(sortedList, userOrderComparator);
                            Collections.sort(sortedNewList, userOrderComparator);

                            sortDiff = false;
                            for (int index = 0; index < size; index++)
                            {
                                UserVo firstUser = sortedList.get(index);
                                UserVo secondUser = sortedNewList.get(index);
                                if (firstUser.uid != secondUser.uid || firstUser.score != secondUser.score)
                                {
                                    sortDiff = true;
                                    break;
                                }
                            }
                        }

                        long now = System.currentTimeMillis();
                        if (sortDiff && now - lastLoyalRefresh >= 5000)
                        {
                            lastLoyalRefresh = now;
                        }

                        if (sortDiff)
                        {
                            // The whole list is replaced, with a removal notice for the old rows
                            // and an insertion notice for the new ones.
                            int count = loyalList.size();
                            loyalList.clear();
                            loyalAdapter.notifyItemRangeRemoved(0, count);

                            loyalList.addAll(bgItem.onlineVipList);
                            loyalAdapter.notifyItemRangeInserted(0, loyalList.size());
                        }
                    }
                }

                if (bgItem.type == StatusCodes.bgRoomStats)
                {
                    if (bgItem.onlineCount >= 0)
                    {
                        if (navItem != null && navItem.meta != null)
                        {
                            // The online count is also written into navItem's meta, so later
                            // rebinding of the header shows the same number.
                            navItem.meta.onlineCount = bgItem.onlineCount;
                        }
                        creatorOnlineText.setText(AppUtils.formatCount(bgItem.onlineCount));
                    }

                    if (bgItem.receivePoint >= 0)
                    {
                        // A receive point of 0 shows the plain label. A positive value is
                        // formatted and rendered as HTML. A negative value leaves the button
                        // unchanged.
                        if (bgItem.receivePoint == 0)
                        {
                            contributionButton.setText(R.string.main_detail_contribute);
                        }
                        else
                        {
                            contributionButton.setText(Html.fromHtml(host.getString(R.string.str_playshow_contribute,
                                    AppUtils.formatCount(bgItem.receivePoint))));
                        }
                    }

                    if (host != null && host.roomTracker != null)
                    {
                        MainPresenter roomTracker = host.roomTracker;
                        roomTracker.updateBangInfo(bgItem);
                        EmbeddedButtonLayout layout = embeddedButtonLayout;
                        if (layout != null)
                        {
                            layout.setBangInfo(roomTracker.getBangInfo(), roomTracker.getBangIcon());
                        }
                    }
                }
                else if (bgItem.type == StatusCodes.bgAutoBang)
                {
                    if (host != null && host.roomTracker != null)
                    {
                        host.roomTracker.updateAutoBang(bgItem);
                    }
                }
                else if (bgItem.type == StatusCodes.bgInteraction)
                {
                    // Interaction items are sorted by style: 2 goes to the prize list, 5 is a
                    // single quiz prize (the last one wins), 3 goes to the pocket list, 1 is shown
                    // as a message. Other styles are dropped.
                    if (bgItem.style == 2)
                    {
                        if (prizeList == null)
                        {
                            prizeList = new ArrayList<>();
                        }
                        prizeList.add(bgItem);
                    }
                    else if (bgItem.style == 5)
                    {
                        quizPrize = bgItem;
                    }
                    else if (bgItem.style == 3)
                    {
                        if (pocketPrizeList == null)
                        {
                            pocketPrizeList = new ArrayList<>();
                        }
                        pocketPrizeList.add(bgItem);
                    }
                    else if (bgItem.style == 1)
                    {
                        messageItems.add(bgItem);
                    }
                }
                else if (bgItem.type == StatusCodes.bgPocketPrize && bgItem.style == 3)
                {
                    if (pocketPrizeList == null)
                    {
                        pocketPrizeList = new ArrayList<>();
                    }
                    pocketPrizeList.add(bgItem);
                }
                else if (bgItem.type == StatusCodes.bgGuessFailed && bgItem.style == 6)
                {
                    quizFail = bgItem;
                }
            }

            // Tracker updates are applied once per batch after the loop, and only while the parent
            // is still valid.
            if (host != null && host.roomTracker != null && parentView != null && !parentView.isParentInvalid())
            {
                MainPresenter roomTracker = host.roomTracker;
                if (!AppUtils.isEmpty(prizeList))
                {
                    roomTracker.updateVoteList(prizeList);
                }
                if (quizPrize != null)
                {
                    roomTracker.updateVote(quizPrize);
                }
                if (!AppUtils.isEmpty(pocketPrizeList))
                {
                    roomTracker.updateLuckyDrawList(pocketPrizeList);
                }
                if (quizFail != null)
                {
                    roomTracker.updateGuess(quizFail);
                }
            }
        }

        List<DanmuBgItemsVo> h5Items = info.h5Items;
        if (!AppUtils.isEmpty(h5Items))
        {
            for (DanmuBgItemsVo bgVo : h5Items)
            {
                if (bgVo.type == StatusCodes.bgH5Tips)
                {
                    messageItems.add(bgVo);
                }
            }
        }

        for (DanmuBgItemsVo bgVo : messageItems)
        {
            H5Item tip = BeanConverter.bgItemToH5Item(bgVo);
            if (tip instanceof H5Event)
            {
                handleH5Item((H5Event) tip);
            }
        }

        // A copy is taken so filtering does not touch the batch. The gift controller receives the
        // unfiltered copy before filterMessages removes anything.
        List<DanmuItemsVo> danmuList = new ArrayList<DanmuItemsVo>(info.items);
        if (animationController != null)
        {
            animationController.addMessages(danmuList);
        }

        filterMessages(danmuList);
        appendMessages(danmuList);
    }

    /**
     * Appends at the current end and notifies that range, trims to the cap, then either scrolls to
     * the end or reveals the scroll button. Empty input does nothing.
     */
    private void appendMessages(List<DanmuItemsVo> messages)
    {
        if (AppUtils.isEmpty(messages))
        {
            return;
        }

        int newItemCount = messages.size();
        int prevItemCount = messageList.size();
        messageList.addAll(messages);

        if (messageAdapter != null)
        {
            messageAdapter.notifyItemRangeInserted(prevItemCount, newItemCount);
        }

        trimMessages();

        if (autoScrollEnabled)
        {
            scrollMessagesToBottom(false);
        }
        else
        {
            scrollBottomButton.setVisibility(View.VISIBLE);
        }

        // For new users, a batch with any type 1 or type 3 message cancels the pending danmaku
        // reminder. A batch without them asks for it to be scheduled.
        if (GuideManager.getInstance().isNewUser())
        {
            // the danmaku reminder is scheduled only while nobody chats or sends gifts
            boolean noChats = true;
            for (DanmuItemsVo vo : messages)
            {
                if (1 == vo.type || 3 == vo.type)
                {
                    noChats = false;
                    break;
                }
            }

            scheduleDanmakuReminder(noChats);
        }
    }

    /**
     * Rebuilds the list from the listener's danmu items, with the system notice first, filters it,
     * trims it and scrolls. clear selects an instant jump instead of a smooth scroll. Without a
     * listener the list is left as it is.
     */
    private void refreshDanmu(boolean clear)
    {
        if (listener == null)
        {
            return;
        }

        messageList.clear();
        messageList.add(systemNoticeItem);
        messageList.addAll(listener.getDanmuItems());
        filterMessages(messageList);
        messageAdapter.notifyDataSetChanged();

        trimMessages();

        scrollMessagesToBottom(clear);
    }

    // keep the system notice plus the latest 100 messages
    private void trimMessages()
    {
        int size = messageList.size();
        if (size > 101)
        {
            int trim = size - 101;
            messageList.subList(1, trim + 1).clear();
            if (messageAdapter != null)
            {
                messageAdapter.notifyItemRangeRemoved(1, trim);
            }
        }
    }

    private void scrollMessagesToBottom(boolean clear)
    {
        // Scrolling to the end always re-enables auto scroll and hides the button, so later
        // batches follow the bottom again.
        autoScrollEnabled = true;
        scrollBottomButton.setVisibility(View.GONE);
        // never scroll to a negative position
        int pos = Math.max(messageAdapter.getItemCount() - 1, 0);
        if (clear)
        {
            msgRecyclerView.scrollToPosition(pos);
        }
        else
        {
            msgRecyclerView.smoothScrollToPosition(pos);
        }
    }

    /**
     * Removes entries in place and returns whether any were removed. Null entries always go. Type
     * 3 goes when the gift filter is on, or when its gift is not giftType 2 and has an id other
     * than −1 and fewer than 20000 points (19999 goes, 20000 stays). Type 2 goes only when the
     * system filter is on and its meta sets filter. Type 4 is never removed here.
     */
    private boolean filterMessages(List<DanmuItemsVo> messages)
    {
        if (AppUtils.isEmpty(messages))
        {
            return false;
        }

        boolean filtered = false;
        Iterator<DanmuItemsVo> iterator = messages.iterator();
        while (iterator.hasNext())
        {
            DanmuItemsVo vo = iterator.next();
            boolean remove;
            if (vo == null)
            {
                remove = true;
            }
            else if (vo.type == 3)
            {
                remove = FilterSettingPopup.isGiftMessageFiltered();
                if (!remove && vo.metaInfo != null && vo.metaInfo.giftType != 2)
                {
                    DanmuGiftVo gift = vo.metaInfo.gift;
                    if (gift != null && gift.id != -1 && gift.point < 20000)
                    {
                        remove = true;
                    }
                }
            }
            else if (vo.type == 4 || vo.type == 2)
            {
                remove = FilterSettingPopup.isSysMessageFiltered()
                        && vo.type == 2
                        && vo.metaInfo != null
                        && vo.metaInfo.filter;
            }
            else if (vo.type == 1)
            {
                // Chat goes when the chat filter is on, or when it carries a positive id and was
                // sent by the logged-in user. The local copy added by sendDanmu never sets an id,
                // so that copy stays.
                remove = FilterSettingPopup.isChatMessageFiltered();
                if (!remove)
                {
                    long myId = AppUtils.getLoginUid();
                    long msgId = vo.getUID();
                    if (vo.id > 0 && myId > 0 && msgId > 0 && myId == msgId)
                    {
                        remove = true;
                    }
                }
            }
            else
            {
                remove = false;
            }
            if (remove)
            {
                iterator.remove();
                filtered = true;
            }
        }
        return filtered;
    }

    /**
     * A touch outside the visible edit bar hides the input and is consumed, so it does not reach
     * the views below.
     */
    public boolean handlePlayShowTouch(MotionEvent event)
    {
        boolean intercepted = editBarLayout != null && editBarLayout.getVisibility() == View.VISIBLE
                && MainFragment.isTouchOutside(editBarLayout, event);
        if (intercepted)
        {
            hideBottomInput();
        }
        return intercepted;
    }

    /**
     * Despite its name, this opens text input: it raises the keyboard and swaps the plain bottom
     * input for the edit bar. It does nothing when the host is invalid.
     */
    public void ensureH5Container()
    {
        if (isHostInvalid())
        {
            return;
        }
        if (inputEditText != null && bottomInputContainer != null && editBarLayout != null)
        {
            KeyboardUtil.showKeyboard(inputEditText);
            bottomInputContainer.setVisibility(View.GONE);
            editBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the keyboard and emoji panel, resets the emoji icon and brings the plain bottom input
     * back.
     */
    public void hideBottomInput()
    {
        if (inputEditText == null || emojiButton == null)
        {
            return;
        }

        KeyboardUtil.hideKeyboard(inputEditText);
        emojiButton.setImageResource(R.drawable.im_emoji);
        editBarLayout.setVisibility(View.GONE);
        keyboardPanelLayout.setVisibility(View.GONE);
        bottomInputContainer.setVisibility(View.VISIBLE);
    }

    public boolean isInputShowing()
    {
        return inputShowing || isKeyboardShown();
    }

    private boolean isKeyboardShown()
    {
        return keyboardPanelLayout != null && keyboardPanelLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The checks run in order: empty or blank text, cleaning, duplicate text, interval. Example:
     * last send at 10 000 ms and now 12 500 ms gives 2500 <= 3000, so it is refused; at 13 001 ms
     * it passes. Refused text stays in the field, and the field is cleared only after a send.
     */
    private void sendInputMessage()
    {
        Editable editable = inputEditText.getText();
        if (editable == null || navItem == null || listener == null)
        {
            return;
        }

        String content = editable.toString();
        if (AppUtils.isBlank(content))
        {
            return;
        }

        content = AppUtils.cleanText(content);

        if (lastSentContent != null && lastSentContent.equals(content))
        {
            ToastUtil.showResText(R.string.str_same_content);
            return;
        }

        if (System.currentTimeMillis() - lastSendTime <= sendIntervalMs)
        {
            ToastUtil.showResText(R.string.str_too_fast);
            return;
        }

        hideBottomInput();

        lastSentContent = content;
        sendDanmu(true, content);
        lastSendTime = System.currentTimeMillis();

        inputEditText.setText(null);
    }

    /**
     * Applies the same duplicate and interval checks as typed input, but leaves the input bar as
     * it is.
     */
    private void sendHotword(String word)
    {
        if (AppUtils.isBlank(word) || navItem == null || listener == null)
        {
            return;
        }

        String content = AppUtils.cleanText(word);

        if (lastSentContent != null && lastSentContent.equals(content))
        {
            ToastUtil.showResText(R.string.str_same_content);
            return;
        }

        if (System.currentTimeMillis() - lastSendTime <= sendIntervalMs)
        {
            ToastUtil.showResText(R.string.str_too_fast);
            return;
        }

        lastSentContent = content;
        sendDanmu(true, content);
        lastSendTime = System.currentTimeMillis();
    }

    /**
     * Builds a local chat message, appends it to the list and then passes it to the listener.
     * Empty content or no login profile sends nothing. The room's privileges decide the styling:
     * color privileges pick a random starting color index, otherwise the first rich-text item of a
     * cool message gets the new text when its text is non-empty.
     */
    private void sendDanmu(boolean clear, String content)
    {
        if (TextUtils.isEmpty(content))
        {
            return;
        }

        UserFullVo user = AppUtils.getLoginProfile();
        if (user == null)
        {
            return;
        }

        DanmuItemsVo message = new DanmuItemsVo();
        if (roomExpandInfo != null)
        {
            DanmuItemsVo privileges = roomExpandInfo.privileges;
            if (privileges != null)
            {
                NavListItemUtils.copyPrivileges(message, privileges);

                DanmuColorPrivilegesVo colorPrivileges = privileges.colorPrivileges;
                DanmuCoolPrivilegesVo coolPrivileges = privileges.coolPrivileges;
                if (colorPrivileges != null && !AppUtils.isEmpty(colorPrivileges.colors))
                {
                    int index = new Random().nextInt(colorPrivileges.colors.size());
                    message.content = ColorTextBuilder.build(content, colorPrivileges.colors,
                            colorPrivileges.style > 0, index);
                }
                else if (coolPrivileges != null)
                {
                    ArrayList<RichTextItem> items = message.getCoolMessageContentRichText();
                    if (!AppUtils.isEmpty(items))
                    {
                        Iterator<RichTextItem> iterator = items.iterator();
                        if (iterator.hasNext())
                        {
                            RichTextItem item = iterator.next();
                            if (!TextUtils.isEmpty(item.text))
                            {
                                item.text = content;
                            }
                        }
                    }
                }
            }
        }

        // Plain text is used when no privilege produced content, and the login user is used when
        // the privileges carried no user.
        if (TextUtils.isEmpty(message.content))
        {
            message.content = content;
        }
        if (message.user == null)
        {
            message.user = user.user;
        }
        // navItem.targetKey must be a decimal number, or Long.parseLong throws.
        message.roomId = Long.parseLong(navItem.targetKey);

        message.type = 1;
        message.createdTime = System.currentTimeMillis();
        message.isManager = 1;

        List<DanmuItemsVo> danmuItemsVos = new ArrayList<>(1);
        danmuItemsVos.add(message);
        appendMessages(danmuItemsVos);

        listener.onDanmuSent(clear, navItem.targetKey, content, message);
    }

    /**
     * Re-syncs the emoji flags with the new privileges and rebuilds the menu only when a flag
     * changed. Example: ids 1, 2, 3 enabled 1, 0, 0 and privileges [1, 3] flips id 3, so the menu
     * is rebuilt. The list always scrolls to the end afterwards.
     */
    @Override
    public void onPrivilegesUpdate(DanmuItemsVo message)
    {
        super.onPrivilegesUpdate(message);
        if (itemView == null)
        {
            return;
        }

        List<Integer> emojiPrivileges = message.emojiPrivileges;
        if (!AppUtils.isEmpty(emojiPrivileges) && emojiLayout != null && emojiLayout.getTag() != null)
        {
            ArrayList<EmojiConfig> emojiConfigs = ((EmojiOptions) emojiLayout.getTag()).configs;
            if (!AppUtils.isEmpty(emojiConfigs))
            {
                Set<Integer> emojiSet = new HashSet<>(emojiPrivileges);
                boolean changed = false;
                for (EmojiConfig config : emojiConfigs)
                {
                    int visible = config.enabled;
                    int contains = emojiSet.contains(config.id) ? 1 : 0;
                    if (visible != contains)
                    {
                        changed = true;
                        config.enabled = contains;
                    }
                }

                if (changed)
                {
                    updateEmojiMenu(emojiConfigs);
                }
            }
        }

        scrollMessagesToBottom(false);
    }

    public void setSubscribed(boolean isSubscribed)
    {
        setSubscribedState(isSubscribed);
    }

    /**
     * The checked state is what onClick reads to choose between opening the loyal-fans page and
     * following.
     */
    private void setSubscribedState(boolean isSubscribed)
    {
        if (subscribeCheckedText != null)
        {
            subscribeCheckedText.setChecked(isSubscribed);
            if (isSubscribed)
            {
                subscribeCheckedText.setText(R.string.main_detail_guard);
            }
            else
            {
                subscribeCheckedText.setText(R.string.main_detail_subscribe);
            }
        }
    }

    /**
     * A null meta loads the default avatar and leaves the name and online count unchanged.
     */
    public void updateCreator(NavListItemVo item)
    {
        NavListItemMetaVo meta = item.meta;
        String url = meta != null ? meta.avatar : null;

        if (creatorAvatarView != null)
        {
            ImageLoader.loadRoundedImage(creatorAvatarView, url,
                    R.drawable.main_default_user_icon, 100, 100);
        }

        if (creatorNameText != null && meta != null)
        {
            creatorNameText.setText(meta.creator);
        }

        if (creatorOnlineText != null && meta != null)
        {
            creatorOnlineText.setText(AppUtils.formatCount(meta.onlineCount));
        }
    }

    public void updateUserCard(UserCardFullVo userInfo)
    {
        if (userInfo == null)
        {
            return;
        }

        if (userInfo.userCardInfo != null)
        {
            setSubscribedState(userInfo.userCardInfo.isSubscribe());
        }
    }

    /**
     * Negative uids are ignored, while uid 0 still opens a card. The card is opened for the
     * current room's key.
     */
    private void openUserCard(UserVo vo)
    {
        if (vo == null || navItem == null)
        {
            return;
        }

        long uid = vo.uid;
        if (uid < 0)
        {
            return;
        }

        long creatorId = navItem.getUid();
        int relation = Long.compare(creatorId, uid);

        new UserCardDialog(host.getActivity()).showUserCardFrom(uid, navItem.targetKey);
    }

    /**
     * The edit bar gets first pick of a touch, then the interaction view, then the base class.
     */
    @Override
    public boolean handleTouch(MotionEvent ev)
    {
        if (handlePlayShowTouch(ev))
        {
            return true;
        }
        else if (handleInteractionTouch(ev))
        {
            return true;
        }
        else
        {
            return super.handleTouch(ev);
        }
    }

    /**
     * Hiding the gift layout also hides any running gift animations. onLoyalShown brings it back.
     */
    public void onLoyalHidden()
    {
        if (giftAnimationLayout != null)
        {
            giftAnimationLayout.setVisibility(View.GONE);
        }
    }

    public void onLoyalShown()
    {
        if (giftAnimationLayout != null)
        {
            giftAnimationLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onCloseClicked()
    {
        if (navItem != null)
        {
            sendRoomMessage(navItem.targetKey);
        }
    }

    public void openUrl(String title, String url)
    {
        openWebPage(title, url);
    }

    private void openWebPage(String title, String url)
    {
        if (host != null && host.getActivity() != null)
        {
            Router2.openWeb(host.getActivity(), url, title);
        }
    }

    /**
     * The stub is inflated only once. If it is already gone, the interaction view is searched in
     * itemView. Its callback routes a picked detail through onInteractionDetail.
     */
    private void ensureInteractionView()
    {
        if (itemView == null)
        {
            return;
        }

        if (interactionView == null)
        {
            ViewStub stub = itemView.findViewById(R.id.vs_interaction);
            View root = stub != null ? stub.inflate() : itemView;
            interactionView = root.findViewById(R.id.view_interaction);
            final MainSubDetailView self = this;
            interactionView.setInterface(detail -> self.onInteractionDetail(detail));
        }
    }

    /**
     * Routes the detail exactly like a bottom-button tap, then hides the interaction view.
     */
    private void onInteractionDetail(ConfigDetail item)
    {
        onDetailClicked(interactionView, item);
        interactionView.hide();
    }

    public boolean handleInteractionTouch(MotionEvent event)
    {
        boolean intercepted = interactionView != null
                && interactionView.isShowing()
                && MainFragment.isTouchOutside(interactionView, event);
        if (intercepted)
        {
            hideInteraction();
        }
        return intercepted;
    }

    private void showInteraction(ConfigDetail item)
    {
        ensureInteractionView();
        if (interactionView == null)
        {
            return;
        }

        interactionView.setDetail(item);
        interactionView.show();
        interactionView.setAnimate(true);
    }
    private void hideInteraction()
    {
        if (!isInteractionShowing())
        {
            return;
        }
        interactionView.hide();
    }

    public boolean isInteractionShowing()
    {
        return interactionView != null && interactionView.isShowing();
    }

    /**
     * Back closes the input first, then the interaction view, then swipes the detail away while
     * the parent is valid. Otherwise it returns false so the key goes on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (super.onKeyDown(keyCode, event))
        {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isInputShowing())
            {
                hideBottomInput();
                return true;
            }

            if (isInteractionShowing())
            {
                hideInteraction();
                return true;
            }

            if (parentView != null && !parentView.isParentInvalid())
            {
                parentView.onSwipedRight();
                return true;
            }
        }
        return false;
    }

    public void showRedpacket(int id)
    {
        if (itemView == null)
        {
            return;
        }

        // The notifier gets the tracker's red packet manager before it is asked to show the packet
        // id.
        if (redpacketNotifier != null)
        {
            if (host != null && host.roomTracker != null)
            {
                MainPresenter roomTracker = host.roomTracker;
                redpacketNotifier.setManager(roomTracker.redPacketManager, false);
            }
            redpacketNotifier.show(id, false);
        }
    }

    /**
     * Opens the room's first red packet in the red packet dialog.
     */
    public void openRedPacket()
    {
        if (isHostInvalid() || host == null || host.roomTracker == null)
        {
            return;
        }
        H5Entry entry = host.roomTracker.redPacketManager.getCurrent();
        if (entry == null || TextUtils.isEmpty(entry.url))
        {
            return;
        }
        // Builds a type "94" detail, the same one a red packet bottom button carries. Unlike
        // onDetailClicked, it does not check the network first.
        ConfigDetail detail = new ConfigDetail();
        detail.mType = "94";
        detail.mUrl = entry.url;
        RedpacketDialog.newInstance(detail).show(host.getChildFragmentManager(), "redpacket");
    }

    public void showVotePanel()
    {
        if (host != null && host.roomTracker != null)
        {
            host.roomTracker.voteManager.open();
        }
    }

    public void showAwardPanel()
    {
        if (host != null && host.roomTracker != null)
        {
            host.roomTracker.luckyDrawManager.open();
        }
    }

    /**
     * Loads the room's info, expand info and PK info again.
     */
    public void refreshRoomState()
    {
        if (listener != null && navItem != null)
        {
            listener.onNavItemSelect(navItem);
        }
    }

    /**
     * After the base class shows the item, the H5 container is refreshed when one exists.
     */
    public void onH5Event(H5Event event)
    {
        super.showH5Item(event);
        if (event != null && h5Container != null)
        {
            h5Container.update();
        }
    }

    /**
     * The nav object goes through a fastjson string and an org.json object so
     * ResponseParser.parseListItem can build the ListItem. A parse failure is printed and nothing
     * opens.
     */
    private void openNavItem(NavListItemVo nav)
    {
        if (nav == null)
        {
            return;
        }

        String json = JSON.toJSONString(nav);
        ListItem item = null;
        try
        {
            item = ResponseParser.parseListItem(new JSONObject(json));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (item == null)
        {
            return;
        }

        showH5Panel(item);
    }

    /**
     * Shows a popup that is already built but hidden. It does nothing when there is none, when it
     * is visible, or when there is no room.
     */
    public void showGiftPanel()
    {
        if (isParentInvalid())
        {
            return;
        }

        if (navItem == null)
        {
            return;
        }
        if (h5PopupView == null || h5PopupView.getVisibility() == View.VISIBLE)
        {
            return;
        }

        h5PopupView.show(R.anim.slide_in_bottom_danmu_anim, R.anim.slide_out_bottom_danmu_anim, navItem.targetKey);
    }

    /**
     * The container is always hidden. The popup is removed and forgotten when clear is true or
     * when hide() returns true.
     */
    public void hideH5Panel(boolean clear){
        bottomAdContainer.setVisibility(View.GONE);
        if (h5PopupView == null)
            return ;

        boolean hide = h5PopupView.hide();
        if(clear || hide){
            bottomAdContainer.removeView(h5PopupView);
            h5PopupView = null;
        }
    }

    public void showH5Panel(ListItem item)
    {
        // Any previous popup is removed first, so each call builds a new one from the given item.
        hideH5Panel(true);
        if (isParentInvalid())
        {
            return;
        }
        if ((host == null) || (item == null) || (navItem == null))
        {
            return;
        }

        if (TextUtils.isEmpty(item.mUrl))
        {
            return;
        }

        bottomAdContainer.setVisibility(View.VISIBLE);

        if (h5PopupView == null)
        {
            FragmentActivity activity = host.getActivity();
            h5PopupView = new PopupWebView(activity, item, new WebViewCallback()
            {
                @Override
                public void onClose(Object status)
                {
                    hideH5Panel(false);
                }

                @Override
                public void onMessage(String message)
                {
                }
            });
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) h5PopupView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            h5PopupView.setLayoutParams(layoutParams);
            bottomAdContainer.addView(h5PopupView);
            // With mAutoDisplay 0 the popup is added hidden, and showGiftPanel can show it later.
            if (item.mAutoDisplay == 0)
            {
                h5PopupView.setVisibility(View.GONE);
            }
            else
            {
                h5PopupView.show(R.anim.slide_in_bottom_danmu_anim, R.anim.slide_out_bottom_danmu_anim,
                        navItem.targetKey);
            }
        }
        else
        {
            if (h5PopupView.isShown())
            {
                return;
            }
            h5PopupView.show(R.anim.slide_in_bottom_danmu_anim, R.anim.slide_out_bottom_danmu_anim,
                    navItem.targetKey);
        }

        // With pack style 1 and an icon, the pack thumbnail appears with animation. Tapping it
        // calls applyH5Nav.
        if (item.mPackStyle == 1 && packThumbnailView != null && !StringUtils.isEmpty(item.mPackIcon))
        {
            packThumbnailView.setVisibility(View.VISIBLE);
            packThumbnailView.setAnim(true);
            packThumbnailView.loadImage(item.mPackIcon, R.drawable.default_color_bg, ImageSize.Preset.DEFAULT,
                    FrescoOptions.ScaleType.CENTER_CROP, 0);
        }
    }

    /**
     * Rebinds the tracker's lucky draw, vote and bet managers before each notifier event, so the
     * notifier always works on the tracker's current managers.
     */
    private void refreshInteractNotifier()
    {
        if (host != null && host.roomTracker != null)
        {
            MainPresenter roomTracker = host.roomTracker;
            if (interactNotifier != null)
            {
                interactNotifier.bindData(roomTracker.luckyDrawManager, roomTracker.voteManager, roomTracker.betManager);
            }
        }
    }

    void onH5Item(H5Item event)
    {
        refreshInteractNotifier();
        if (interactNotifier != null)
        {
            interactNotifier.onResultReceived(event);
        }
    }

    /**
     * A finished bet: the notifier drops its page and the result page opens.
     */
    void onBetItemRemoved(H5Item item)
    {
        onH5Item(item);
        if (!TextUtils.isEmpty(item.url))
        {
            openUrl(null, item.url);
        }
    }

    /**
     * Like the two methods below, this rebinds the managers and then forwards the value to the
     * notifier.
     */
    void onTimerTypeOne(long timeMills)
    {
        refreshInteractNotifier();
        if (interactNotifier != null)
        {
            interactNotifier.onTimerTypeOne(timeMills);
        }
    }

    void onCountTypeOne(int countNow)
    {
        refreshInteractNotifier();
        if (interactNotifier != null)
        {
            interactNotifier.onCountTypeOne(countNow);
        }
    }

    void onTimerTypeTwo(long timeMills)
    {
        refreshInteractNotifier();
        if (interactNotifier != null)
        {
            interactNotifier.onTimerTypeTwo(timeMills);
        }
    }

    void updateEmbeddedBang(long leftPoints, BangInfo bi, String pic)
    {
        if (embeddedButtonLayout != null)
        {
            embeddedButtonLayout.updateBang(leftPoints, bi, pic);
        }
    }

    /**
     * Only a positive creator uid triggers the listener's timed action for this room.
     */
    private void followUser()
    {
        if (navItem == null)
        {
            return;
        }
        long uid = navItem.getUid();
        if (uid > 0)
        {
            listener.onTimedAction(navItem.targetKey, uid);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // A height of zero or less falls back to 250 dp. The resize is posted so it runs after the
        // current layout pass instead of inside it.
        int height = h <= 0 ? DensityUtils.dpToPx(250.0F) : h;
        msgRecyclerView.post(() -> setMessageHeight(height));
    }

    private void setMessageHeight(int height){
        ViewAnimationHelper.setHeight(msgRecyclerView, height);
    }

    /**
     * Entering a null room clears the tracker's room state, and the notifier is reset.
     */
    private void clearNotifiers()
    {
        if (host != null && host.roomTracker != null)
        {
            host.roomTracker.onRoomEnter((String) null);
        }
        if (interactNotifier != null)
        {
            interactNotifier.reset();
        }
    }

    @Override
    public void onItemSelected(NavListItemVo item)
    {
        super.onItemSelected(item);
        if (host != null && host.roomTracker != null)
        {
            host.roomTracker.onRoomEnter((String) null);
        }
    }

    @Override
    public void onItemBound(NavListItemVo item)
    {
        super.onItemBound(item);
        if (interactNotifier != null)
        {
            interactNotifier.reset();
        }
    }

    /**
     * Sends with clear set to false; unlike typed input, no duplicate or interval check applies.
     */
    public void sendRoomMessage(String content){
        sendDanmu(false, content);
    }

    /**
     * A touch still in progress on the message list counts as an overlay, just like open input or
     * the interaction view.
     */
    @Override
    protected boolean isOverlayShowing()
    {
        return super.isOverlayShowing() || isInputShowing() || isInteractionShowing() ||
                (msgRecyclerView != null && msgRecyclerView.isTouchInProgress());
    }

    public void onPkInfo(DanmuPKInfoVo input)
    {

    }

    public void onAdItems(List<AdItemVo> input)
    {

    }

    @Override
    public void onGlobalLayout()
    {

    }
}
