/*
 * Shows a numeric keypad in a popup for typing a count of up to four digits, and keeps those
 * digits only as the text of countView. Each digit or delete key edits that text and reports the
 * new value through onCountChanged when it parses to a nonzero number. The confirm key dismisses
 * the popup and reports onCountConfirmed, again only for a nonzero value. The listener is set
 * separately through setListener, and key presses before that notify no one.
 */
package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;

public class CountKeypadPopup extends PopupWindow implements View.OnClickListener {
    private final TextView countView;
    private CustomCountListener listener;

    /**
     * When isSquare is true the inflated layout is kept and the popup spans the screen width. When
     * it is false, space_1 and the count display are hidden, the keys are repainted dark with
     * white text, and the width is fixed at 260dp. In both cases the popup wraps its height and
     * takes focus.
     */
    public CountKeypadPopup(final Context context, boolean isSquare) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_customize_count, null, false);
        setContentView(view);
        countView = (TextView) view.findViewById(R.id.tv_num);
        TextView tvKey1 = (TextView) view.findViewById(R.id.tv_1);
        TextView tvKey2 = (TextView) view.findViewById(R.id.tv_2);
        TextView tvKey3 = (TextView) view.findViewById(R.id.tv_3);
        TextView tvKey4 = (TextView) view.findViewById(R.id.tv_4);
        TextView tvKey5 = (TextView) view.findViewById(R.id.tv_5);
        TextView tvKey6 = (TextView) view.findViewById(R.id.tv_6);
        TextView tvKey7 = (TextView) view.findViewById(R.id.tv_7);
        TextView tvKey8 = (TextView) view.findViewById(R.id.tv_8);
        TextView tvKey9 = (TextView) view.findViewById(R.id.tv_9);
        TextView tvKey0 = (TextView) view.findViewById(R.id.tv_0);
        ImageView ivX = (ImageView) view.findViewById(R.id.iv_x);
        ivX.setOnClickListener(this);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        // The confirm key is in this list so it gets the same click listener and, in the dark
        // layout, the same colours as the digits. The delete icon is styled on its own.
        List<TextView> views = new ArrayList<>();
        views.add(tvKey1);
        views.add(tvKey2);
        views.add(tvKey3);
        views.add(tvKey4);
        views.add(tvKey5);
        views.add(tvKey6);
        views.add(tvKey7);
        views.add(tvKey8);
        views.add(tvKey9);
        views.add(tvKey0);
        views.add(tvConfirm);
        for (TextView number : views) {
            number.setOnClickListener(this);
        }
        if (isSquare) {
            setWidth(DisplayUtils.getScreenSize(context).x);
        } else {
            view.findViewById(R.id.space_1).setVisibility(View.GONE);
            ((LinearLayout) view.findViewById(R.id.ll_keyboard)).setBackgroundColor(Color.parseColor("#4A4A4A"));
            for (TextView number : views) {
                number.setTextColor(Color.WHITE);
                number.setBackgroundColor(Color.parseColor("#3B3B3B"));
            }
            ivX.setBackgroundColor(Color.parseColor("#3B3B3B"));
            ivX.setImageResource(R.drawable.icon_delete_white);
            // The display is hidden here, but it still holds the typed digits, so confirm and the
            // change callbacks keep working from its text.
            countView.setVisibility(View.GONE);
            setWidth(DisplayUtils.dpToPx(context, 260));
        }
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_0:
                appendDigit(0);
                break;
            case R.id.tv_1:
                appendDigit(1);
                break;
            case R.id.tv_2:
                appendDigit(2);
                break;
            case R.id.tv_3:
                appendDigit(3);
                break;
            case R.id.tv_4:
                appendDigit(4);
                break;
            case R.id.tv_5:
                appendDigit(5);
                break;
            case R.id.tv_6:
                appendDigit(6);
                break;
            case R.id.tv_7:
                appendDigit(7);
                break;
            case R.id.tv_8:
                appendDigit(8);
                break;
            case R.id.tv_9:
                appendDigit(9);
                break;
            case R.id.tv_confirm:
                confirm();
                break;
            case R.id.iv_x:
                deleteDigit();
                break;
        }
    }

    /**
     * A value that parses to 0 is ignored: the popup stays open and no callback fires.
     */
    private void confirm() {
        int count = AppUtils.parseInt(countView.getText().toString());
        if (count != 0) {
            dismiss();
            if (listener != null) {
                listener.onCountConfirmed(count);
            }
        }
    }

    private void appendDigit(int digit) {
        String digits = countView.getText().toString();
        // If the current text parses to 0, the pressed digit replaces it instead of being
        // appended, which stops leading zeros: "0" then 5 gives "5". Otherwise digits are appended
        // only while fewer than four are present, so "999" then 9 gives "9999" and later presses
        // change nothing, which caps the count at 9999.
        if (AppUtils.parseInt(digits) == 0) {
            countView.setText(String.valueOf(digit));
        } else if (digits.length() < 4) {
            digits += digit;
            countView.setText(String.valueOf(digits));
        }
        if (listener != null) {
            int count = AppUtils.parseInt(countView.getText().toString());
            if (count != 0) {
                listener.onCountChanged(count);
            }
        }
    }

    private void deleteDigit() {
        String digits = countView.getText().toString();
        // Drops the last character, so "123" becomes "12". Empty text is left as it is. No update
        // is sent if what remains parses to 0.
        if (digits.length() > 0) {
            digits = digits.substring(0, digits.length() - 1);
            countView.setText(digits);
        }
        if (listener != null) {
            int count = AppUtils.parseInt(countView.getText().toString());
            if (count != 0) {
                listener.onCountChanged(count);
            }
        }
    }

    public interface CustomCountListener {
        void onCountConfirmed(int count);

        void onCountChanged(int count);
    }

    public void setListener(CustomCountListener listener) {
        this.listener = listener;
    }
}
