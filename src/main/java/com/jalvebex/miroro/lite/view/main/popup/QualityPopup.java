/*
 * Popup menu that shows a persisted toggle, a report action and a list of playback quality choices
 * for a live item. The quality rows are fetched asynchronously through PlayUrlTask and added to
 * qualityContainer when the callback succeeds. Picking one checks it across all groups, stores the
 * choice in PlayUrlCache, posts a PlayUrlChangeEvent and dismisses the popup. showAtAnchor syncs
 * the toggle with the saved setting and places the popup just above the anchor view, aligned
 * right.
 */
package com.jalvebex.miroro.lite.view.main.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.PlayUrlDetailVo;
import com.jalvebex.miroro.lite.bean.PlayUrlVo;
import com.jalvebex.miroro.lite.event.PlayUrlChangeEvent;
import com.jalvebex.miroro.lite.api.cache.PlayUrlCache;
import com.jalvebex.miroro.lite.task.PlayUrlTask;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.view.usercard.ReportRoomDialog;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

import java.util.List;

import tv.miroro.widget.ToggleButton;
import tv.miroro.zues.event.EventBus;

public class QualityPopup extends PopupWindow {
    /**
     * Its state is written to the DISK_CACHE_KEY_AUTO_RED_PACKET preference on change and set
     * again from AppUtils.isAutoRedPacket each time the popup is shown.
     */
    private ToggleButton toggleButton;//清晰度弹框中开关
    /**
     * Holds one inflated definition_item_show row per playable group. The click handler scans
     * these rows to keep a single choice checked across groups.
     */
    private LinearLayout qualityContainer;
    public QualityPopup(final Context context,NavListItemVo navItem){
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_face_show_more, null);
        contentView.setBackgroundResource(R.drawable.bg_popup_face_show_more);
        toggleButton = (ToggleButton) contentView.findViewById(R.id.btn_toggle);
        toggleButton =(ToggleButton) contentView.findViewById(R.id.btn_toggle);
        toggleButton.setOnToggleChanged((state, button) -> saveAutoRedPacket(state, button));
        contentView.findViewById(R.id.rl_report).setOnClickListener(v-> onReportClicked(context,navItem,v));
        qualityContainer = (LinearLayout)contentView.findViewById(R.id.ll_playlist);
        // The request starts before setContentView, and rows are appended to qualityContainer
        // later, from the callback.
        loadPlayUrls(context,navItem);
        setContentView(contentView);
        setWidth(DensityUtils.dpToPx(160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a transparent background lets a tap outside the
        // popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();
        setAnimationStyle(R.style.style_main_detail_hot_word_popup_anim);
    }

    private static void saveAutoRedPacket(boolean state, ToggleButton button){
        KvPreferences.getDefault().put("DISK_CACHE_KEY_AUTO_RED_PACKET", state).commit2();
    }

    private void onReportClicked(Context context,NavListItemVo navItem,View v){
        new ReportRoomDialog(context).showForRoom(navItem);
        // The popup closes as soon as the report dialog is opened.
        dismiss();
    }
    /**
     * Requests play URLs for navItem.targetKey. liveType defaults to 2 when the meta is missing or
     * not positive, and only type 4 changes the platform list.
     */
    private void loadPlayUrls(Context context,NavListItemVo navItem){
        String listUid = navItem.targetKey;
        int liveType;
        NavListItemMetaVo metaVo = navItem.meta;
        if(metaVo==null||metaVo.liveType<=0){
            liveType = 2;
        }else{
            liveType=metaVo.liveType;
        }
        // live type 4 requests a reduced platform list
        String platforms="2,1,101,102";
        if(4==liveType){
            platforms="101,102";
        }
        PlayUrlTask.getInstance().getPlayUrl(listUid, platforms, new PlayUrlTask.PlayUrlCallback() {
            @Override
            public void onSuccess(String liveuid,List<PlayUrlVo> playurlVos) {
                if(!AppUtils.isEmpty(playurlVos)){
                    LayoutInflater layoutInflater=LayoutInflater.from(context);
                    // The cached token is compared with each detail URL so that the currently
                    // playing quality starts out checked.
                    String token = PlayUrlCache.getInstance().getToken();
                    for(int i=0;i<playurlVos.size();i++){
                        PlayUrlVo vo=playurlVos.get(i);
                        List<PlayUrlDetailVo> urlDetailVos=vo.getUrlDetails();
                        // Only entries of type 1 with at least one detail produce a row, and the
                        // PlayUrlVo is stored as the group's tag for the click handler.
                        if(vo.getType()==1&&!AppUtils.isEmpty(urlDetailVos)){
                            View root=layoutInflater.inflate(R.layout.definition_item_show,qualityContainer,false);
                            TextView tvName=(TextView)root.findViewById(R.id.tv_name);
                            tvName.setText(vo.getName());
                            RadioGroup radioGroup=(RadioGroup) root.findViewById(R.id.rg_defi);
                            radioGroup.setTag(vo);
                            for(int j=0;j<urlDetailVos.size();j++){
                                PlayUrlDetailVo detailVo=urlDetailVos.get(j);
                                // Details with a blank name or URL get no button.
                                if(!AppUtils.isBlank(detailVo.getName())&&!AppUtils.isBlank(detailVo.getUrl())){
                                    RadioButton radioButton = (RadioButton)layoutInflater.inflate(R.layout.definition_item_item_show, radioGroup, false);
                                    // The button id comes from a resource named "radiobutton_"
                                    // plus the definition type. getIdentifier returns 0 when no
                                    // such id exists, and then the button is not added.
                                    int rbId = context.getResources().getIdentifier("radiobutton_" + detailVo.getDefinitionType(), "id", context.getPackageName());
                                    if (rbId > 0) {
                                        radioButton.setId(rbId);
                                        radioButton.setTag(detailVo);
                                        radioButton.setText(detailVo.getName());
                                        radioButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PlayUrlDetailVo selectedDetail = (PlayUrlDetailVo) v.getTag();
                                                String selectedUrl=selectedDetail.getUrl();
                                                PlayUrlVo playUrlVo=null;
                                                int groupCount=qualityContainer.getChildCount();
                                                boolean hasUrlInGroup=false;
                                                // A RadioGroup only keeps one choice within itself,
                                                // so every group is scanned. A button whose URL
                                                // equals the chosen one is checked, and a group with
                                                // no match is cleared, leaving one choice across all
                                                // groups.
                                                for(int k=0;k<groupCount;k++){
                                                    RadioGroup radioGroup=(RadioGroup) qualityContainer.getChildAt(k).findViewById(R.id.rg_defi);
                                                    PlayUrlVo groupVo=(PlayUrlVo)radioGroup.getTag();
                                                    hasUrlInGroup=false;
                                                    int childCount=radioGroup.getChildCount();
                                                    for(int l=0;l<childCount;l++){
                                                        RadioButton radioButton =(RadioButton)radioGroup.getChildAt(l);
                                                        PlayUrlDetailVo buttonDetail= (PlayUrlDetailVo)radioButton.getTag();
                                                        if(selectedUrl!=null&&selectedUrl.equals(buttonDetail.getUrl())){
                                                            // playUrlVo ends up as the group of the last
                                                            // matching button. It stays null only if no button
                                                            // carries the URL.
                                                            playUrlVo=groupVo;
                                                            radioButton.setChecked(true);
                                                            hasUrlInGroup=true;
                                                        }
                                                    }
                                                    if(!hasUrlInGroup){
                                                        radioGroup.clearCheck();
                                                    }
                                                }
                                                // The chosen group and detail are cached before
                                                // listeners receive the change event for navItem.
                                                PlayUrlCache.getInstance().put(playUrlVo,selectedDetail);
                                                EventBus.post(new PlayUrlChangeEvent(navItem));
                                                dismiss();
                                            }
                                        });
                                        radioGroup.addView(radioButton);
                                        if(token!=null&&token.equals(detailVo.getUrl())){
                                            radioGroup.check(radioButton.getId());
                                        }
                                    }
                                }
                            }
                            qualityContainer.addView(root);
                        }
                    }
                    // Hides the divider on the last row only, so the list does not end with a
                    // separator.
                    int childCount=qualityContainer.getChildCount();
                    if(childCount>0){
                        qualityContainer.getChildAt(childCount-1).findViewById(R.id.diliver).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String liveuid,int errorCode, String msg) {

            }
        });
    }

    public void showAtAnchor(View v){
        // The toggle is refreshed from the stored setting on every show, overriding any state left
        // from an earlier display.
        if(AppUtils.isAutoRedPacket()){
            toggleButton.toggleOn();
        }else{
            toggleButton.toggleOff();
        }
        final View anchor = v;
        View contentView = getContentView();
        if(contentView==null)return;
        // The content is measured only to read its height, which excludes any quality rows whose
        // callback has not yet arrived.
        contentView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The y offset places the popup's bottom 6dp above the anchor's top. For an anchor at y
        // 1500, a content height of 400 and dpToPx(6) of 18, this gives 1500 - 400 - 18 = 1082.
        showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1] - contentView.getMeasuredHeight() - DensityUtils.dpToPx(6));
    }
}
