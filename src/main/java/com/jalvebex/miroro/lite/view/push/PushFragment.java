/*
 * Renders the push settings: a master switch, a night no-disturb switch and a paged list of
 * subscribed items, each with its own push toggle. Clicks change state only through the presenter,
 * which holds the switch values, and the fragment reads those values back to set the checkboxes
 * and to dim and disable rows while the master switch is off. Each onResume refetches the list and
 * both switches, and onDestroy asks the presenter to commit. The items list is shared with the
 * adapter, so it is changed in place and each change is followed by a notify call.
 */
package com.jalvebex.miroro.lite.view.push;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.PushListItemVo;
import com.jalvebex.miroro.lite.bean.PushListVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.adapterview.loadmore.LmRecyclerView;
import com.jalvebex.miroro.lite.widget.adapterview.loadmore.LoadMoreListener;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.widget.res.ResourceUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ImageSize;

public class PushFragment extends BaseFragment<PushContract.PushPresenter> implements View.OnClickListener,PushContract.PushListView {
    private RelativeLayout titleBar;
    private ImageView backButton;

    private RelativeLayout pushLayout;
    private CheckedTextView pushNoticeCheck;
    private RelativeLayout nightLayout;
    private CheckedTextView nightCheck;

    private LmRecyclerView subscribedList;
    private EmptyLoadingView loadingView;
    private BaseRecyclerAdapter<PushListItemVo> adapter ;
    /**
     * This same list object is handed to the adapter, so its contents are replaced or appended but
     * the reference is never swapped.
     */
    private List<PushListItemVo> items =new ArrayList<>();

    public static PushFragment newInstance() {
        return new PushFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.push_setting_fragment, container, false);
        titleBar = (RelativeLayout) view.findViewById(R.id.rl_title);
        backButton = (ImageView) view.findViewById(R.id.iv_title_back);
        pushLayout = (RelativeLayout) view.findViewById(R.id.rl_content_push);
        pushNoticeCheck = (CheckedTextView) view.findViewById(R.id.ct_content_push_notice);
        nightLayout = (RelativeLayout) view.findViewById(R.id.rl_content_night_ignore);
        nightCheck = (CheckedTextView) view.findViewById(R.id.ct_content_night_ignore);
        subscribedList = (LmRecyclerView) view.findViewById(R.id.rv_subscribed);
        loadingView = (EmptyLoadingView) view.findViewById(R.id.pb_loading);
        initList();

        pushNoticeCheck.setOnClickListener(this);
        nightCheck.setOnClickListener(this);
        backButton.setOnClickListener(this);
        return view;
    }


    /**
     * Called from onCreateView after subscribedList is looked up, because it configures that view.
     * It builds the adapter with click and bind logic and hooks scrolling to the end up to
     * presenter.loadMore.
     */
    public void initList() {
        adapter = new BaseRecyclerAdapter<PushListItemVo>(items,
                R.layout.push_setting_subscribed_list_item,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        int viewID = view.getId();
                        // Position indexes the shared items list directly, which matches the rows
                        // the adapter binds from that list.
                        final PushListItemVo pushListItem = items.get(position);
                        if (viewID == R.id.iv_avatar) {
                            AppLogger.debug("push  头像"+pushListItem.getLogo());
                            showUserCard(pushListItem.getCreator(),String.valueOf(pushListItem.getId()));
                        }
                        else if (viewID == R.id.ct_allow_push) {
                            AppLogger.debug("push  推送按钮"+pushListItem.isPushFlag());
                            // The flag is flipped on the item object itself, so a later rebind of
                            // this row shows the new state.
                            pushListItem.setPushFlag(!pushListItem.isPushFlag());
                            // The clicked view is the one with id ct_allow_push, and a view's
                            // findViewById returns the view itself when the ids match, so this is
                            // the same checkbox.
                            CheckedTextView checkedTextView = (CheckedTextView)view.findViewById(R.id.ct_allow_push);
                            if(checkedTextView != null){
                                checkedTextView.setChecked(pushListItem.isPushFlag());
                            }
                            // The change is only recorded in the presenter's map and reaches the
                            // server in commitChanges. The key passed is the item's id, not its
                            // list position.
                            presenter.setItemPushFlag(pushListItem.getId(),pushListItem.isPushFlag());
                        }
                    }
                }) {
            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder helper, PushListItemVo item) {
                // Rows without a creator get no click listeners and show a cleared avatar, name
                // and their own push state.
                if (item.getCreator() != null) {
                    FrescoThumbnailView drawViews = (FrescoThumbnailView) helper.findView(R.id.iv_avatar);
                    drawViews.loadImage(item.getCreator().avatar, ResourceUtils.defaultAvatar(),
                            ImageSize.Preset.SMALL, ImageSize.Preset.SMALL);
                    // Only the avatar is made clickable here, and a click on it opens the
                    // creator's user card.
                    int[] references = new int[1];
                    references[0] = R.id.iv_avatar;
                    helper.setOnClickListeners(references);
                    helper.setText2(R.id.tv_name, item.getCreator().nickname);
                    CheckedTextView pushCheck = (CheckedTextView) helper.findView(R.id.ct_allow_push);
                    pushCheck.setChecked(item.isPushFlag());

                    RelativeLayout mainLayout = (RelativeLayout) helper.findView(R.id.rl_main);
                    // The master switch is read on every bind, so toggling it and then calling
                    // notifyDataSetChanged re-dims all rows to 0.6 alpha with the toggle disabled,
                    // or restores them.
                    if(presenter.isMasterPushOn()){
                        pushCheck.setEnabled(true);
                        mainLayout.setAlpha(1.0f);
                    }else{
                        pushCheck.setEnabled(false);
                        mainLayout.setAlpha(0.6f);
                    }

                    int[] totalReferences = new int[1];
                    totalReferences[0] = R.id.ct_allow_push;
                    helper.setOnClickListeners(totalReferences);
                } else {
                    FrescoThumbnailView drawViews = (FrescoThumbnailView) helper.findView(R.id.iv_avatar);
                    drawViews.loadImage((String) null, ResourceUtils.defaultAvatar(),
                            ImageSize.Preset.SMALL, ImageSize.Preset.SMALL);
                    helper.setText2(R.id.tv_name, "");
                    CheckedTextView pushCheck = (CheckedTextView) helper.findView(R.id.ct_allow_push);
                    pushCheck.setChecked(item.isPushFlag());
                }
            }
        };
        subscribedList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Arguments (false, true) match what showPage passes while more pages remain, so load-more
        // is armed before any data arrives.
        subscribedList.setupLoadMore();
        subscribedList.loadMoreFinish(false, true);
        subscribedList.setLmAdapter(adapter);
        subscribedList.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LmRecyclerView swipeLmLayout) {
                presenter.loadMore();
            }
        });
    }

    /**
     * A uid of -1 marks "no user", so the card opens only for a non-null creator with a uid of 0
     * or more. The stream argument is the item id as a string.
     */
    private void showUserCard(UserVo creator, String stream) {
        long uid =-1;
        if (creator != null) {
            uid = creator.uid;
        }
        if (uid > -1) {
            UserCardDialog ucd = new UserCardDialog(getActivity());
            ucd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
                ucd.showUserCardFrom(uid, stream);
        } else {
            return;
        }
    }

    /**
     * Each switch is toggled by negating the presenter's value and then reading it back into the
     * checkbox. Only the master branch rebinds every row, because row enablement depends on it.
     */
    @Override
    public void onClick(View view) {
        if(view == backButton){
            // This guard avoids finishing an activity that is gone or already finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().finish();
        }else if(view == pushNoticeCheck){
            //更改开关状态
            presenter.setMasterPush(!presenter.isMasterPushOn());
            //更改界面状态
            pushNoticeCheck.setChecked(presenter.isMasterPushOn());
            //全量更新
            adapter.notifyDataSetChanged();
        }else if(view == nightCheck){
            //更改夜间状态
            presenter.setNoDisturb(!presenter.isNoDisturbOn());
            //更改界面状态
            nightCheck.setChecked(presenter.isNoDisturbOn());
        }
    }

    @Override
    public boolean isAttached() {
        // The presenter checks this before touching views from network callbacks.
        return isAdded();
    }

    @Override
    public void setPresenter(PushContract.PushPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        // Changes made on this screen are sent to the server only here, through commitChanges
        // after the fragment is destroyed.
        super.onDestroy();
        //提交变动
        presenter.commitChanges();
    }

    @Override
    public void onResume() {
        // Every resume restarts the list from the first page and refetches both switches. When
        // those fetches answer, they overwrite switch values that were toggled locally but not yet
        // committed.
        super.onResume();
        //重新拉取列表
        presenter.refresh();
        //重新拉取开关状态
        presenter.fetchMasterPush();
        presenter.fetchNoDisturb();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void showItems(List<PushListItemVo> pushListItems) {
        // A non-empty result replaces the shared list and rebinds it. An empty one only hides the
        // list with INVISIBLE, which keeps its layout space, and leaves the old items in place.
        if(!AppUtils.isEmpty(pushListItems)){
            loadingView.setVisibility(View.GONE);
            subscribedList.setVisibility(View.VISIBLE);
            items.clear();
            items.addAll(pushListItems);
            adapter.notifyDataSetChanged();
        }else{
            loadingView.setVisibility(View.GONE);
            subscribedList.setVisibility(View.INVISIBLE);
            AppLogger.debug("push   列表为空");
        }
    }

    @Override
    public void showPage(PushListVo pushListPage) {
        // The presenter passes only a parsed, non-null page here.
        List<PushListItemVo> pushList = pushListPage.getItems();
        if(!AppUtils.isEmpty(pushList)){
            // Worked example: with 20 items shown and a page of 10, rows 20 to 29 are inserted.
            // With a count of 30, 30 >= 30 passes false and load-more stops; with a count of 50 it
            // stays on. An empty page calls loadMoreFinish(true, false) instead.
            int oldSize = items.size();
            int singleSize = pushList.size();
            items.addAll(pushList);
            adapter.notifyItemRangeInserted(oldSize,singleSize);
            subscribedList.loadMoreFinish(false,items.size() >= pushListPage.getCount()?false:true);
        }else{
            subscribedList.loadMoreFinish(true, false);
        }
    }

    @Override
    public void refreshChecks() {
        //更新提醒总开关和夜间免推的勾选状态
        pushNoticeCheck.setChecked(presenter.isMasterPushOn());
        // Called from the fetch callbacks once server values have replaced the presenter's fields.
        nightCheck.setChecked(presenter.isNoDisturbOn());
    }
}
