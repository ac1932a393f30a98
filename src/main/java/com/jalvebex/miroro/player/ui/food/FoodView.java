/*
 * Lays out one ad item in a frame chosen by a style code: showAd picks a holder for the style, and
 * the holder binds the frame, then the item with its layout info, then the ad with its close
 * button. The item is kept so a later tap can open it. Closing hides the slot and clears its child
 * views.
 */
package com.jalvebex.miroro.player.ui.food;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.QueryParser;

/**
 * An ad slot: showAd lays out the item in one of the ad styles. A tap opens the ad's link, its
 * close button hides the slot.
 */
public class FoodView extends FrameLayout {
    public static final int STYLE_NORMAL = 1;
    public static final int STYLE_ACTION = 2;
    public static final int STYLE_RESPONSIVE = 3;
    public static final int STYLE_HOME = 4;
    public static final int STYLE_GIFT_SMALL = 5;
    public static final int STYLE_RATIO = 6;
    public static final int STYLE_RESIZE = 7;
    public static final int STYLE_ROOM = 8;
    public static final int STYLE_SMALL = 9;

    /**
     * The item of the last showAd call, or null after a null item; onAdClick opens it.
     */
    private ListItem item;

    public FoodView(Context context) {
        super(context);
    }

    public FoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * declareTop shows the close button at the top instead of the bottom (where the style has
     * both). A null item hides the slot.
     */
    public void showAd(int style, ListItem item, LayoutInfo info, boolean declareTop) {
        this.item = item;
        if (item == null) {
            setVisibility(GONE);
            return;
        }
        // A new holder is made on each call, and this view keeps no reference to it afterwards.
        FoodItemHolder holder = createHolder(style, item);
        holder.bindView(this);
        holder.bindData(item, info);
        holder.bindAd(item, declareTop);
        setVisibility(VISIBLE);
    }

    private static FoodItemHolder createHolder(int style, ListItem item) {
        switch (style) {
            case STYLE_ACTION:
                return new ActionStyleItemHolder();
            case STYLE_RESPONSIVE:
                return new ResponsiveStyleItemHolder();
            case STYLE_HOME:
                return new HomeAdItemHolder();
            case STYLE_GIFT_SMALL:
                return new GiftSmallItemHolder();
            case STYLE_RATIO:
                ListItem.AdExtraInfo info = item.mAdExtraInfo;
                // The ratio is width over height in float division, e.g. 640 by 256 gives 2.5.
                // With no extra info, or with a height of 0, it falls back to 2.5.
                return new RatioHolder(info != null && info.mHeight > 0 ? (float) info.mWidth / info.mHeight : 2.5f);
            case STYLE_RESIZE:
                return new ResizeHolder();
            case STYLE_ROOM:
                return new RoomAdHolder();
            case STYLE_SMALL:
                return new SmallAdHolder();
            // STYLE_NORMAL and any unknown code both get the normal holder.
            default:
                return new NormalStyleItemHolder();
        }
    }

    void onAdClick(int downX, int downY, int upX, int upY) {
        QueryParser.open(getContext(), item, null);
    }

    void onAdClose() {
        setVisibility(GONE);
        removeAllViews();
    }
}
