/*
 * addMessages filters gift messages into a queue and starts showNext only when no banner is up.
 * showNext polls one item, adds a text banner to the layout and slides it in from the left. After
 * SHOW_TIME a main-looper handler fades the banner, removes it and calls showNext again, so the
 * chain runs until the queue is empty and current goes back to null. release cancels pending
 * callbacks, empties the queue and drops the layout, which makes later addMessages and showNext
 * calls return early.
 */
package com.jalvebex.miroro.player.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.constants.FullRoomInfo;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.widget.GiftAnimationLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Shows the room's gift messages one after another as banners that slide in, stay 2.5 s and fade
 * out.
 */
public class GiftAnimationController {
    /**
     * Counted from the start of the 300 ms slide-in, so a banner rests for 2.2 s, then fades for
     * 300 ms: about 2.8 s on screen in all.
     */
    private static final long SHOW_TIME = 2500L;

    private final Context context;
    private GiftAnimationLayout layout;
    private final LinkedList<DanmuItemsVo> queue = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullRoomInfo roomInfo;
    /**
     * The banner now on screen, null when idle; addMessages reads it to decide whether the chain
     * needs starting.
     */
    private TextView current;

    public GiftAnimationController(Context context, GiftAnimationLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setRoomInfo(FullRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    /**
     * Queues the gift messages among the chat messages; messages of another room are skipped.
     */
    public void addMessages(List<DanmuItemsVo> messages) {
        if (messages == null || layout == null) {
            return;
        }
        String roomId = roomInfo != null ? roomInfo.mRoominfo.mRoomID : null;
        for (DanmuItemsVo item : messages) {
            if (item == null || item.metaInfo == null || item.metaInfo.gift == null) {
                continue;
            }
            // Skips only when both ids are known and differ. With room "123", an item with roomId
            // 456 is dropped, while an item with roomId 0, or any item when no room id is set, is
            // kept.
            if (!TextUtils.isEmpty(roomId) && item.roomId != 0 && !roomId.equals(String.valueOf(item.roomId))) {
                continue;
            }
            queue.add(item);
        }
        if (current == null) {
            showNext();
        }
    }

    private void showNext() {
        DanmuItemsVo item = queue.poll();
        if (item == null || layout == null) {
            current = null;
            return;
        }
        String nickname = item.user != null ? item.user.nickname : "";
        current = new TextView(context);
        current.setTextColor(Color.WHITE);
        // ucombo is shown as at least 1, so a combo of 0 reads as 1.
        current.setText(context.getString(R.string.gift_anim_text, nickname, item.metaInfo.gift.name,
                Math.max(1, item.metaInfo.ucombo)));
        // 8 dp in pixels; the vertical padding is half of it and the corner radius double. At
        // density 2 that gives 16 px sides, 8 px top and bottom, and a 32 px radius.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        current.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99FF537B);
        background.setCornerRadius(padding * 2);
        current.setBackground(background);
        layout.addView(current, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Starts one layout width to the left so the banner slides in from off-screen. If the
        // layout has no width yet, it starts at 0 and does not visibly slide.
        current.setTranslationX(-layout.getWidth());
        current.animate().translationX(0).setDuration(300).start();
        // Captured so the delayed fade removes this very banner, even though current is replaced
        // when showNext runs again.
        final TextView shown = current;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shown.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (layout != null) {
                            layout.removeView(shown);
                        }
                        // Continues the chain; on an empty queue showNext sets current to null, so
                        // the next addMessages restarts it.
                        showNext();
                    }
                }).start();
            }
        }, SHOW_TIME);
    }

    public void release() {
        // Drops a pending fade so no further banner is chained. If a fade's end action still runs,
        // it finds layout null and showNext stops there.
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        if (layout != null) {
            layout.removeAllViews();
            layout = null;
        }
        current = null;
    }
}
