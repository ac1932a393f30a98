/*
 * Bottom-anchored menu with two options and a cancel entry. showItems stores the labels and shows
 * the dialog, and the first show builds the view, filling the two rows from the first two labels.
 * Tapping a row reports index 0 or 1 to OnSelectListener, while cancel dismisses.
 */
package com.jalvebex.miroro.lite.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

import java.util.List;

public class BottomMenuDialog extends BaseAlertDialog implements View.OnClickListener {

    private TextView firstItemView;
    private TextView secondItemView;
    private TextView cancelView;
    private List<String> items;
    private OnSelectListener listener;

    public BottomMenuDialog(Context context) {
        super(context, R.style.RecAlertDialog_Bottom);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.common_menu_dialog, parent, false);
        firstItemView = (TextView) root.findViewById(R.id.tv_1);
        secondItemView = (TextView) root.findViewById(R.id.tv_2);
        cancelView = (TextView) root.findViewById(R.id.tv_cancel);
        // This runs during the first show, so items must already be set by showItems; with fewer
        // than two labels, the rows keep their layout text.
        if (items.size() >= 2) {
            firstItemView.setText(items.get(0));
            secondItemView.setText(items.get(1));
        }
        cancelView.setOnClickListener(this);
        firstItemView.setOnClickListener(this);
        secondItemView.setOnClickListener(this);
        return root;
    }

    /**
     * Dialog.onCreate runs only on the first show, so a later call with new labels shows the old
     * texts again.
     */
    public void showItems(List<String> items) {
        this.items = items;
        show();
    }


    @Override
    protected WindowParams createLayoutParams(int screenWidth, int screenHeight) {
        WindowParams params = new WindowParams();
        // Full screen width minus dpToPx(24); the horizontal centering from getGravity splits the
        // gap evenly between both sides.
        params.setWidth(screenWidth - DensityUtils.dpToPx(24.0F));
        return params;
    }

    @Override
    public void onClick(View view) {
        if (view == cancelView) {
            dismiss();
        } else if (view == firstItemView) {
            // Choosing an option does not dismiss the dialog; the listener must do that if needed.
            if (listener != null) {
                listener.onSelected(0);
            }
        } else if (view == secondItemView) {
            if (listener != null) {
                listener.onSelected(1);
            }
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public interface OnSelectListener {
        void onSelected(int pos);
    }
}
