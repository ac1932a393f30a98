/*
 * Bottom-anchored dialog with male, female and cancel rows. A tap on male is reported as 0 and a
 * tap on female as 1 to an OnGenderSelectedListener. Picking a gender leaves the dialog open, so
 * closing it after a choice is up to the listener. Only the cancel row dismisses it here.
 */
package com.jalvebex.miroro.lite.view.profile.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.dialog.BaseAlertDialog;
import com.jalvebex.miroro.lite.widget.dialog.WindowParams;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

public class ProfileGenderDialog extends BaseAlertDialog implements View.OnClickListener
{
    private TextView maleView;
    private TextView femaleView;
    private TextView cancelView;
    private int gender=1;
    private OnGenderSelectedListener listener;

    public ProfileGenderDialog(Context context, int gender)
    {
        // Uses the bottom alert style; the gender argument is not read here.
        super(context, R.style.RecAlertDialog_Bottom);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container)
    {
        View view=inflater.inflate(R.layout.profile_gender_dialog, container, false);
        maleView = (TextView) view.findViewById(R.id.tv_male);
        femaleView = (TextView) view.findViewById(R.id.tv_female);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        cancelView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        return view;
    }

    @Override
    protected WindowParams createLayoutParams(int windowWidth, int windowHeight)
    {
        WindowParams params=new WindowParams();
        // Leaves 24dp of total horizontal margin, 12dp per side when centered. On a 1080px-wide
        // window at density 3, the dialog is 1080 - 72 = 1008px wide.
        params.width=windowWidth - DensityUtils.dpToPx(24f);
        return params;
    }

    @Override
    public void onClick(View v)
    {
        // Clicks are matched by identity against the three stored rows. With no listener set,
        // gender taps do nothing.
        if (v == cancelView)
        {
            dismiss();
            return;
        }
        if (v == maleView)
        {
            if (listener != null)
            {
                listener.onGenderSelected(0);
            }
            return;
        }
        if (v == femaleView)
        {
            if (listener != null)
            {
                listener.onGenderSelected(1);
            }
        }
    }

    public void setListener(OnGenderSelectedListener listener)
    {
        this.listener=listener;
    }

    @Override
    protected int getGravity()
    {
        return Gravity.BOTTOM | Gravity.CENTER;
    }

    public interface OnGenderSelectedListener
    {
        /**
         * Receives 0 for the male row and 1 for the female row.
         */
        void onGenderSelected(int gender);
    }
}
