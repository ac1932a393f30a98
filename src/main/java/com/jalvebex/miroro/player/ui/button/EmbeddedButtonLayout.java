/*
 * Builds its children in code, top to bottom: horn block, nav item column, toggle, all sharing the
 * embedded_button_size dimension. The toggle flips expanded and swaps between the two icons from
 * setSideBarIcons. setNavItems rebuilds the column and shows the toggle only for a non-empty list.
 * setBangConfig decides whether the horn shows; updateBang writes either an m:ss countdown or the
 * config's name under it.
 */
package com.jalvebex.miroro.player.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.constants.BangInfo;
import com.jalvebex.miroro.constants.IconConfig;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;

import java.util.List;

import tv.miroro.zues.event.EventBus;

/**
 * The room's side bar: a toggle that opens and closes the nav buttons (a tap posts
 * ButtonUIEvent 2 with the item), and the horn with its countdown.
 */
public class EmbeddedButtonLayout extends LinearLayout {
    private final ImageView toggleView;
    private final LinearLayout itemsLayout;
    private final LinearLayout bangLayout;
    private final ImageView bangIconView;
    private final TextView bangTextView;
    private int openIcon;
    private int closeIcon;
    private boolean expanded;
    /**
     * Kept so updateBang can put the name back when the countdown reaches 0.
     */
    private IconConfig.Config bangConfig;

    public EmbeddedButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = getResources().getDimensionPixelSize(R.dimen.embedded_button_size);

        bangLayout = new LinearLayout(context);
        bangLayout.setOrientation(VERTICAL);
        bangLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bangIconView = new ImageView(context);
        bangTextView = new TextView(context);
        bangTextView.setTextColor(Color.WHITE);
        bangTextView.setTextSize(10);
        bangLayout.addView(bangIconView, new LayoutParams(size, size));
        bangLayout.addView(bangTextView);
        // Stays hidden until setBangConfig receives a config whose display is 1.
        bangLayout.setVisibility(GONE);
        addView(bangLayout);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        itemsLayout.setVisibility(GONE);
        addView(itemsLayout);

        toggleView = new ImageView(context);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        addView(toggleView, new LayoutParams(size, size));
        // Stays hidden until setNavItems gets a non-empty list.
        toggleView.setVisibility(GONE);
    }

    public void setSideBarIcons(int openIcon, int closeIcon) {
        this.openIcon = openIcon;
        this.closeIcon = closeIcon;
        // Chooses by the current state, so new icons take effect at once even while the column is
        // open.
        toggleView.setImageResource(expanded ? closeIcon : openIcon);
    }

    public void collapse() {
        expanded = false;
        itemsLayout.setVisibility(GONE);
        toggleView.setImageResource(openIcon);
    }

    private void expand() {
        expanded = true;
        itemsLayout.setVisibility(VISIBLE);
        toggleView.setImageResource(closeIcon);
    }

    public void setNavItems(List<ListItem> items) {
        // Old buttons are dropped before rebuilding, so repeated calls do not stack. items must
        // not be null.
        itemsLayout.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.embedded_button_size);
        // Each listener captures its own final item, so a tap posts ButtonUIEvent 2 with the item
        // of that button.
        for (final ListItem item : items) {
            ImageView view = new ImageView(getContext());
            ImageLoader.loadImage(view, item.mCover, R.drawable.image_placeholder);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.post(new ButtonUIEvent(2, item));
                }
            });
            itemsLayout.addView(view, new LayoutParams(size, size));
        }
        toggleView.setVisibility(items.isEmpty() ? GONE : VISIBLE);
        // An empty list also resets expanded, so the next non-empty list starts closed with the
        // open icon.
        if (items.isEmpty()) {
            collapse();
        }
    }

    /**
     * The horn shows when the config's display is 1.
     */
    public void setBangConfig(IconConfig.Config config) {
        bangConfig = config;
        // A null config hides the horn. A display other than 1 also hides it, but the icon and
        // name below are still loaded.
        bangLayout.setVisibility(config != null && config.display == 1 ? VISIBLE : GONE);
        if (config != null) {
            ImageLoader.loadImage(bangIconView, config.icon, R.drawable.image_placeholder);
            bangTextView.setText(config.name);
        }
    }

    /**
     * icon is the horn of the room's current level; null keeps the config's.
     */
    public void setBangInfo(BangInfo info, String icon) {
        // Only a non-null icon changes the image; otherwise the one loaded by setBangConfig stays.
        if (icon != null) {
            ImageLoader.loadImage(bangIconView, icon, R.drawable.image_placeholder);
        }
    }

    /**
     * Seconds left until the horn sounds; 0 shows the horn's name again.
     */
    public void updateBang(long seconds, BangInfo info, String icon) {
        setBangInfo(info, icon);
        if (seconds > 0) {
            // Minutes are not capped: 125 gives 125/60 = 2 and 125%60 = 5, so "2:05", and 3725
            // gives "62:05".
            bangTextView.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        } else {
            // Zero or negative seconds restore the config's name, or an empty text when no config
            // was set.
            bangTextView.setText(bangConfig != null ? bangConfig.name : "");
        }
    }
}
