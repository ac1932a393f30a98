/*
 * Shows a section title row for a SearchPanelsVo whose mType is "HEADER". Any other object or
 * panel type leaves the title as it was.
 */
package com.jalvebex.miroro.lite.view.search.adapter;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.SearchPanelsVo;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

public class HeaderViewHolder extends CommonRecyclerViewAdapter.CommonViewHolder
{

    private TextView title;

    public HeaderViewHolder(View v, OnItemClickListener listener) {
        super(v, listener, null);
        title = (TextView) v.findViewById(R.id.tv_title);
    }

    public void bindData(Object o) {

        if (o instanceof SearchPanelsVo) {
            SearchPanelsVo vo = (SearchPanelsVo) o;
            // mType must be non-null here. The adapter gives non-HEADER panels view type -1, which
            // gets a user-result holder, so this check only guards direct calls.
            if (!vo.mType.equals("HEADER")) {
                return;
            }
            title.setText(vo.name);
        }
    }
}
