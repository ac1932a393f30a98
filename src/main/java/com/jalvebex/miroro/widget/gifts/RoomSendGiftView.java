/*
 * Shows a bottom gift panel whose page is a GiftListView built by setup; that list reports the
 * tapped gift back through onGiftSelected. Send passes the selected gift's icon to the
 * OnGiftSendListener. The count label opens GiftCountPopup, whose custom choice opens
 * CountKeypadPopup, and both feed setCount. Gift bar icons and ads are rebuilt on each
 * setGiftTopIcon or setAds call, and their taps go to the H5 config listener or to QueryParser.
 * setRoomInfo should come before setup, since the gift list takes the room id when it is built.
 */
package com.jalvebex.miroro.widget.gifts;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.constants.FullRoomInfo;
import com.jalvebex.miroro.constants.GeneralGift;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.widget.menu.KasBaseMenuView;

import java.util.List;

import tv.miroro.zues.utils.DisplayUtils;

/**
 * The room's gift panel, sliding in from the bottom: ads, the gift bar icons, one page of gifts,
 * the count to send and the send button. A tap on the dimmed area above closes it.
 */
public class RoomSendGiftView extends KasBaseMenuView implements GiftListView.OnGiftSelectListener,
        GiftCountPopup.OnCountSelectListener, CountKeypadPopup.CustomCountListener {

    /**
     * Receives the send button as view and the selected gift's mIcon.
     */
    public interface OnGiftSendListener {
        void onGiftSend(View view, String icon);
    }

    public interface OnH5ConfigClickListener {
        void onH5ConfigClick(ConfigDetail configDetail);
    }

    private ImageView headerAdView;
    private ImageView fullScreenAdView;
    private ImageView footerAdView;
    private LinearLayout topIconLayout;
    private FrameLayout giftListContainer;
    private TextView countView;
    private TextView sendView;

    private GiftListView giftListView;
    /**
     * Null until the current page reports a selection. setup clears it, and send does nothing
     * while it is null.
     */
    private GeneralGift selectedGift;
    private int count = 1;
    /**
     * Kept from setup for the custom count keypad, which is created later.
     */
    private boolean square;
    /**
     * Read by setup when it builds the gift list, so a later setRoomInfo does not reach the
     * existing list.
     */
    private String roomId;
    private OnGiftSendListener giftSendListener;
    private OnH5ConfigClickListener h5ConfigClickListener;

    public RoomSendGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.room_send_gift_view, this);
        backgroundView = findViewById(R.id.view_gift_background);
        contentView = findViewById(R.id.ll_gift_content);
        headerAdView = (ImageView) findViewById(R.id.iv_gift_ad_header);
        fullScreenAdView = (ImageView) findViewById(R.id.iv_gift_ad_full);
        footerAdView = (ImageView) findViewById(R.id.iv_gift_ad_footer);
        topIconLayout = (LinearLayout) findViewById(R.id.ll_gift_top_icons);
        giftListContainer = (FrameLayout) findViewById(R.id.fl_gift_list);
        countView = (TextView) findViewById(R.id.tv_gift_count_select);
        sendView = (TextView) findViewById(R.id.tv_gift_send);
        // A background tap falls to the else branch of onClick and so to the base class; count and
        // send taps are handled here.
        backgroundView.setOnClickListener(this);
        countView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        // A clickable panel consumes its own taps, so they do not reach the background view behind
        // it.
        contentView.setClickable(true);
        countView.setText(String.valueOf(count));
    }

    /**
     * The base drops its views on detach; an item view attached again gets them back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        backgroundView = findViewById(R.id.view_gift_background);
        contentView = findViewById(R.id.ll_gift_content);
    }

    public void setContext(Activity activity) {
        this.context = activity;
    }

    public void setRoomInfo(FullRoomInfo info) {
        roomId = info.mRoominfo.mRoomID;
    }

    /**
     * Builds the gift page: square puts the custom count keypad across the screen, dense fits five
     * gifts in a row instead of four.
     */
    public void setup(boolean square, boolean dense) {
        this.square = square;
        // Clearing first lets setup run again and replace the old page instead of stacking a
        // second list.
        giftListContainer.removeAllViews();
        giftListView = new GiftListView(getContext(), 0, this, roomId, dense ? 5 : 4);
        giftListContainer.addView(giftListView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The old selection belonged to the removed list.
        selectedGift = null;
    }

    public void setOnGiftSendListener(OnGiftSendListener listener) {
        this.giftSendListener = listener;
    }

    public void setOnH5ConfigClickListener(OnH5ConfigClickListener listener) {
        this.h5ConfigClickListener = listener;
    }

    /**
     * One icon per gift bar item; a tap hands the item to the H5 config listener.
     */
    public void setGiftTopIcon(List<ListItem> items) {
        // Old icons go first so each call replaces the bar; null items leave it empty.
        topIconLayout.removeAllViews();
        if (items == null) {
            return;
        }
        int size = DisplayUtils.dpToPx(getContext(), 36);
        for (final ListItem item : items) {
            ImageView icon = new ImageView(getContext());
            ImageLoader.loadImage(icon, item.mCover, R.drawable.ic_show_gift_n);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the icons were built
                    // still gets the click; the item's fields are copied into a new ConfigDetail.
                    if (h5ConfigClickListener != null) {
                        ConfigDetail detail = new ConfigDetail();
                        detail.mType = item.mType;
                        detail.mTargetKey = item.mTargetKey;
                        detail.mName = item.mName;
                        detail.mCover = item.mCover;
                        detail.mUrl = item.mUrl;
                        h5ConfigClickListener.onH5ConfigClick(detail);
                    }
                }
            });
            topIconLayout.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
    }

    /**
     * The header and footer ads show above and below the gifts, the full-screen one over the gift
     * page; a null ad hides its place, and visible false hides all three.
     */
    public void setAds(ListItem header, ListItem fullScreen, ListItem footer, boolean visible) {
        // visible false passes null for every place, which showAd treats as no ad.
        showAd(headerAdView, visible ? header : null);
        showAd(fullScreenAdView, visible ? fullScreen : null);
        showAd(footerAdView, visible ? footer : null);
    }

    private void showAd(ImageView view, final ListItem ad) {
        if (ad == null) {
            view.setVisibility(GONE);
            // A hidden place drops its click listener so it keeps no old ad.
            view.setOnClickListener(null);
            return;
        }
        view.setVisibility(VISIBLE);
        ImageLoader.loadImage(view, ad.mCover, R.drawable.default_gift);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryParser.open(getContext(), ad, null);
            }
        });
    }

    public void hideWithAnim() {
        hide();
    }

    /**
     * Gone at once, without the slide.
     */
    public void hideDirectly() {
        // shown is the base class's flag, reset here because hide() is not called; clearing the
        // panel's animation stops a slide in progress.
        shown = false;
        if (contentView != null) {
            contentView.clearAnimation();
        }
        setVisibility(GONE);
    }

    /**
     * True while the panel is on screen, including its hide slide.
     */
    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v == countView) {
            // A new count popup opens each time, dropped below the count label and aligned to its
            // end; its choice comes back in onCountSelected.
            new GiftCountPopup(getContext(), this).showAsDropDown(countView, 0, 0, Gravity.END);
        } else if (v == sendView) {
            // Without a selected gift or a listener the tap is ignored.
            if (selectedGift != null && giftSendListener != null) {
                giftSendListener.onGiftSend(sendView, selectedGift.mIcon);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onGiftSelected(View view, Object giftObj, int giftPosition, int index) {
        // GiftListView must hand a GeneralGift here, or the cast throws ClassCastException.
        selectedGift = (GeneralGift) giftObj;
    }

    @Override
    public void onGiftClicked(Object giftObj) {
    }

    @Override
    public void onCountSelected(boolean isCustom, int count) {
        // A custom choice opens the keypad at the bottom of this view's window, passing square; a
        // preset choice sets the count at once.
        if (isCustom) {
            CountKeypadPopup keypad = new CountKeypadPopup(getContext(), square);
            keypad.setListener(this);
            keypad.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        } else {
            setCount(count);
        }
    }

    @Override
    public void onCountConfirmed(int count) {
        setCount(count);
    }

    @Override
    public void onCountChanged(int count) {
        // Both keypad callbacks set the count, so the label follows each change before the keypad
        // confirms.
        setCount(count);
    }

    /**
     * Keeps the field and the label in step; every count change passes through here.
     */
    private void setCount(int count) {
        this.count = count;
        countView.setText(String.valueOf(count));
    }
}
