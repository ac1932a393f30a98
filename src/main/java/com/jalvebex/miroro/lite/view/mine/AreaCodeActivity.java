/*
 * Shows a list of country calling codes fetched from the server and hands the picked one to
 * whatever listener was registered through setSelectListener before the activity started. The list
 * also backs the RecyclerView adapter, so the network callback refills it in place and then
 * notifies the adapter. Tapping a row saves the code under the "DISK_CACHE_KEY_AREA_CODE"
 * preference, which BaseLoginDialog reads as its starting code. It then notifies the listener once
 * and closes the screen.
 */
package com.jalvebex.miroro.lite.view.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.bean.AreaCodeVo;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleLayout;
    private ImageButton closeButton;
    private RecyclerView areaList;

    private LinearLayoutManager layoutManager;
    private BaseRecyclerAdapter<AreaCodeVo> adapter;

    /**
     * The adapter reads its rows from this same list, so replace its contents and not the
     * reference.
     */
    private List<AreaCodeVo> areaCodes = new ArrayList<>();

    /**
     * Static, so a caller without a reference to this activity can register before startActivity.
     * It is cleared after a delivery or when the activity is finishing.
     */
    @Nullable
    private static AreaCodeSelectListener selectListener;
    public interface AreaCodeSelectListener {
        void onAreaCodeSelected(AreaCodeVo areaCode);
    }
    /**
     * Call this before starting the activity; a later call replaces the previous listener.
     */
    public static void setSelectListener(AreaCodeSelectListener l) {
        selectListener = l;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.areacode_activity);
        StatusBarUtil.setup(this);

        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        areaList = (RecyclerView) findViewById(R.id.rv_areas);

        closeButton.setOnClickListener(this);

        adapter = new BaseRecyclerAdapter<AreaCodeVo>(areaCodes, R.layout.areacode_item, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes areaCodes directly because the adapter shows that list
                // unchanged.
                final AreaCodeVo item = areaCodes.get(position);
                if (null != item) {
                    // The code is persisted here, so the next BaseLoginDialog.bindViews starts
                    // with it even when no listener is registered.
                    KvPreferences.getDefault().put("DISK_CACHE_KEY_AREA_CODE", item.areaCode).commit2();
                }

                if (null != selectListener) {
                    selectListener.onAreaCodeSelected(item);
                    // Cleared right after delivery, so one registration gets at most one callback.
                    selectListener = null;
                }
                finish();
            }
        }) {
            @Override
            public void convert(CommonViewHolder holder, AreaCodeVo data) {
                holder.setText2(R.id.tv_area, data.country);
                // The code is stored without a plus sign and the sign is added for display, so 86
                // is shown as "+86".
                holder.setText2(R.id.tv_code, "+" + data.areaCode);
            }
        };
        layoutManager = new LinearLayoutManager(this);
        areaList.setLayoutManager(layoutManager);
        areaList.setAdapter(adapter);

        MiroroApi.getAreaList(new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String jsonData) {
                // Drops a response that arrives after the user has closed the screen.
                if (isFinishing()) {
                    return;
                }
                // When parsing returns null, the clear above leaves the list empty and the screen
                // shows no rows.
                final List<AreaCodeVo> data = com.alibaba.fastjson.JSON.parseArray(jsonData, AreaCodeVo.class);
                areaCodes.clear();
                if (null != data) {
                    areaCodes.addAll(data);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                if (isFinishing()) {
                    return;
                }
                // A server error only shows the message as a toast; the list is left as it was.
                ToastUtil.showText(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared only when the activity is really closing. A destroy for
        // recreation keeps it, so the new instance can still deliver the pick.
        if (isFinishing()) {
            selectListener = null;
        }
        super.onDestroy();
    }

}
