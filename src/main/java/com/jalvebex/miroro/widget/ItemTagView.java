/*
 * One GradientDrawable is the background throughout; bindItem and setCornerRadii change it in
 * place, and every visible bind sets both colours again so a reused view keeps nothing from the
 * item before.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvebex.miroro.constants.ListItem;

/**
 * The corner tag of an ad ("AD" and the like) with its colours; hidden when the item has none.
 */
public class ItemTagView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public ItemTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(0x80000000);
        setBackground(background);
        setTextColor(Color.WHITE);
    }

    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // GradientDrawable takes an x and a y radius per corner, clockwise from top left; each
        // corner gets the same value twice so it is circular, in pixels.
        background.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        setBackground(background);
    }

    public void bindItem(ListItem item) {
        ListItem.AdExtraInfo info = item != null ? item.mAdExtraInfo : null;
        if (info == null || TextUtils.isEmpty(info.mDisplayTag)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setText(info.mDisplayTag);
        setTextColor(parseColor(info.mDisplayTagColor, Color.WHITE));
        background.setColor(parseColor(info.mDisplayTagBackground, 0x80000000));
    }

    private static int parseColor(String color, int def) {
        try {
            // Empty gives def; a string Color.parseColor rejects, such as "#12", throws
            // IllegalArgumentException and also gives def.
            return TextUtils.isEmpty(color) ? def : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
