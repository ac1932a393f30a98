/*
 * Shows a popup list of preset gift counts, each with a text label, and reports the user's choice
 * to the listener passed to the constructor. Tapping a row passes isCustom false with that row's
 * count. Tapping the customize entry passes isCustom true with -1, so the caller can collect a
 * custom count itself. Both paths dismiss the popup.
 */
package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerAdapter;

public class GiftCountPopup extends PopupWindow implements View.OnClickListener {
    /**
     * COUNTS and COUNT_LABEL_IDS are parallel arrays read with the same index, so they must keep
     * the same length and order. Rows appear top to bottom in this order.
     */
    private final static int[] COUNTS = {6666, 1314, 520, 188, 66, 10, 1};
    private final static int[] COUNT_LABEL_IDS = {R.string.str_gift_count_6666, R.string.str_gift_count_1314, R.string.str_gift_count_520, R.string.str_gift_count_188, R.string.str_gift_count_66, R.string.str_gift_count_10, R.string.str_gift_count_1};
    private OnCountSelectListener listener;
    private List<Pair<String, String>> items = new ArrayList<>();

    public GiftCountPopup(Context context, OnCountSelectListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_gift_count, null, false);
        setContentView(view);
        this.listener = listener;
        view.findViewById(R.id.tv_customize).setOnClickListener(this);
        for (int i = 0; i < COUNTS.length; i++) {
            // Each row keeps its count as text in first and its label in second. The click handler
            // parses first back into an int.
            items.add(new Pair<>(String.valueOf(COUNTS[i]), context.getString(COUNT_LABEL_IDS[i])));
        }
        RecyclerView rvCount = (RecyclerView) view.findViewById(R.id.rv);
        rvCount.setLayoutManager(new LinearLayoutManager(context));
        rvCount.setAdapter(new CommonRecyclerAdapter<Pair<String, String>>(items, R.layout.item_gift_count, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Pair<String, String> item = items.get(position);
                if (GiftCountPopup.this.listener != null) {
                    GiftCountPopup.this.listener.onCountSelected(false, Integer.parseInt(item.first));
                }
                dismiss();
            }
        }) {

            @Override
            public void bindData(CommonViewHolder vh, Pair<String, String> item) {
                vh.setText(R.id.tv_count, item.first);
                TextView tvDesc = (TextView) vh.getView(tv.miroro.hades.R.id.tv_desc);
                tvDesc.setText(item.second);
            }
        });
        //手动设置宽高
        setWidth(DisplayUtils.dpToPx(context, 160));
        // The height grows with the row count: the seven presets give (7 + 2) * 30 + 50 = 320dp.
        setHeight(DisplayUtils.dpToPx(context, (items.size() + 2) * 30 + 50));
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_customize:
                dismiss();
                if (listener != null) {
                    // Here -1 is not a count; together with isCustom true it only signals that the
                    // user chose to type one.
                    listener.onCountSelected(true, -1);
                }
                break;
        }
    }

    public interface OnCountSelectListener {
        void onCountSelected(boolean isCustom, int count);
    }
}
