/*
 * Bottom sheet for choosing where an avatar image comes from. The shot row reports 0 and the
 * gallery row reports 1 to an OnSourceSelectedListener, and the cancel row dismisses the dialog.
 * Choosing a source does not close the dialog, so the listener must dismiss it if needed.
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

public class ProfileImageDialog extends BaseAlertDialog implements View.OnClickListener
{

    private TextView shotView;
    private TextView galleryView;
    private TextView cancelView;
    private OnSourceSelectedListener listener;

    public ProfileImageDialog(Context context)
    {
        super(context, R.style.RecAlertDialog_Bottom);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container)
    {
        // The three rows are looked up once here and kept, so onClick can compare the tapped view
        // by identity.
        View view = inflater.inflate(R.layout.profile_image_dialog, container, false);
        shotView = (TextView) view.findViewById(R.id.tv_shot);
        galleryView = (TextView) view.findViewById(R.id.tv_gallery);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        shotView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        return view;
    }

    @Override
    protected WindowParams createLayoutParams(int windowWidth, int windowHeight)
    {
        WindowParams params = new WindowParams();
        // Width is the window width minus 24dp; at density 2 on a 720px window, that gives 720 -
        // 48 = 672px.
        params.width = windowWidth - DensityUtils.dpToPx(24f);
        return params;
    }

    @Override
    public void onClick(View view)
    {
        // Only cancel dismisses the dialog. If no listener has been set, taps on the source rows
        // are ignored.
        if (view == cancelView)
        {
            dismiss();
            return;
        }
        if (view == shotView)
        {
            if (listener != null)
            {
                listener.onSourceSelected(0);
            }
            return;
        }
        if (view == galleryView)
        {
            if (listener != null)
            {
                listener.onSourceSelected(1);
            }
        }
    }

    public void setListener(OnSourceSelectedListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected int getGravity()
    {
        // Anchors the sheet to the bottom edge, centered horizontally.
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public interface OnSourceSelectedListener
    {
        /**
         * Receives 0 for the shot row and 1 for the gallery row.
         */
        void onSourceSelected(int source);
    }
}
