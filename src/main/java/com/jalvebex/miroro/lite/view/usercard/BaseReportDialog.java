/*
 * Abstract bottom dialog that lists report reasons built from two parallel resource arrays: labels
 * from getItemsResId and integer values from getValuesResId. Each row carries its value as a tag,
 * and one shared click handler either dismisses on cancel or passes that value to the subclass's
 * onItemClick.
 */
package com.jalvebex.miroro.lite.view.usercard;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.dialog.BaseAlertDialog;
import com.jalvebex.miroro.lite.widget.dialog.WindowParams;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

public abstract class BaseReportDialog extends BaseAlertDialog implements View.OnClickListener
{

	private LinearLayout containerLayout;
	private Button cancelButton;

	public BaseReportDialog(Context context)
	{
		super(context, R.style.RecAlertDialog_Bottom);
	}

	protected abstract int getValuesResId();

	protected abstract int getItemsResId();

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup section)
	{
		View view = inflater.inflate(R.layout.common_report_dialog, section, false);
		containerLayout = view.findViewById(R.id.ll_report_container);
		cancelButton = view.findViewById(R.id.btn_cancel);

		Context context = getContext();
		Resources resources = context.getResources();
		// Both arrays are read by the same index, so the value array needs at least as many
		// entries as the label array.
		String[] items = resources.getStringArray(getItemsResId());
		int[] values = resources.getIntArray(getValuesResId());
		for (int i = 0; i < items.length; i++)
		{
			String item = items[i];
			int value = values[i];
			// Inflating with attach set to true appends the row to the container, and
			// getChildAt(i) finds it only while the container holds nothing but these rows.
			inflater.inflate(R.layout.common_report_merge_content_item, containerLayout, true);
			TextView itemView = (TextView)containerLayout.getChildAt(i);
			itemView.setText(item);
			itemView.setTag(value);
			itemView.setOnClickListener(this);
		}
		cancelButton.setOnClickListener(this);
		return view;
	}

	@Override
	protected WindowParams createLayoutParams(int screenW, int screenH)
	{
		WindowParams params = new WindowParams();
		// Width is the screen width less 24dp converted to pixels.
		params.width = screenW - DensityUtils.dpToPx(24.0F);
		return params;
	}

	@Override
	public void onClick(View v)
	{
		if (v == cancelButton)
		{
			dismiss();
		} else
		{
			// Any click that is not cancel comes from a row, whose tag is the Integer set when the
			// rows were built.
			onItemClick((Integer)v.getTag());
		}
	}

	@Override
	protected int getGravity()
	{
		return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	}

	protected abstract void onItemClick(int value);
}
