/*
 * Shows one user's profile page: a collapsing header with avatars, title, live badge and subscribe
 * button sits above a paged timeline list, and a photo pager and a comment panel can open over it.
 * The user to show is held as the expire time of the PlayUrlCache singleton. setCurrentUser writes
 * it and the presenter reads it; hiding or destroying the page sets it to -1, which stops new
 * requests and drops late answers. The presenter calls showUser first, then showSpaceDetail and
 * showTimeline. After showUser, the list's first entry is the shared HomeTimelineBinder.timeline
 * row, and refreshes keep it.
 */
package com.jalvebex.miroro.lite.view.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.cache.PlayUrlCache;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.SpaceAvatarListVo;
import com.jalvebex.miroro.lite.bean.SpaceDetailVo;
import com.jalvebex.miroro.lite.bean.TimelineVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.event.SubscribeEvent;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.main.danmu2.ShareHelper;
import com.jalvebex.miroro.lite.view.main.widget.HomeHeaderPageView;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.adapterview.loadmore.LmRecyclerView;
import com.jalvebex.miroro.lite.widget.adapterview.loadmore.LoadMoreListener;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;
import com.jalvebex.miroro.view.photoview.DynamicPhotoViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.miroro.record.common.widget.textview.DrawableResizeTextView;
import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * Serves as the HomeContract view. The presenter is not created here; it arrives through
 * setPresenter, which HomePresenter's constructor calls.
 */
public class HomeFragment extends BaseFragment<HomeContract.Presenter> implements View.OnClickListener, HomeContract
        .View {
    private HomeHeaderPageView headerView;
    private DynamicPhotoViewPager timelinePager;
    private AppBarLayout appBar;
    private RelativeLayout titleBar;
    private ImageButton backButton;
    private TextView titleText;
    private ImageView livingIcon;
    private ImageButton reportButton;
    private LmRecyclerView contentList;
    private LinearLayout subscribeLayout;
    private ImageView subscribeIcon;
    private TextView subscribeText;
    private DrawableResizeTextView shareButton;
    private RelativeLayout titleBgLayout;
    private HomeCommentView commentView;
    /**
     * The adapter is given this same list. Once showUser has run, the HomeTimelineBinder.timeline
     * header row is at index 0 and timeline items follow it, so the changes made here are what the
     * adapter shows.
     */
    private List<TimelineVo> timelineItems = new ArrayList<>();
    private BaseRecyclerAdapter<TimelineVo> adapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtil.setup(getActivity());
        loadCachedTimeline();
    }

    /**
     * Fades the title text, live icon and title background together as the app bar collapses.
     */
    private void setTitleAlpha(float alpha) {
        titleText.setAlpha(alpha);
        livingIcon.setAlpha(alpha);
        titleBgLayout.setAlpha(alpha);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        timelinePager = view.findViewById(R.id.timeline_detail_view);
        appBar = view.findViewById(R.id.appbar_home);
        headerView = view.findViewById(R.id.view_header);
        titleBar = view.findViewById(R.id.rl_title);
        backButton = view.findViewById(R.id.btn_back);
        titleText = view.findViewById(R.id.tv_title);
        livingIcon = view.findViewById(R.id.iv_living);
        reportButton = view.findViewById(R.id.btn_report);
        contentList = view.findViewById(R.id.rv_content);
        subscribeLayout = view.findViewById(R.id.ll_subscribe);
        subscribeIcon = view.findViewById(R.id.iv_subscribe);
        subscribeText = view.findViewById(R.id.tv_subscribe);
        shareButton = view.findViewById(R.id.btn_share);
        titleBgLayout = view.findViewById(R.id.rl_title_bg);
        commentView = view.findViewById(R.id.view_comment);

        titleBar.setClickable(true);
        appBar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 (fully expanded) down to minus the total scroll range
                // (fully collapsed). With a range of 300 and an offset of -150, alpha is 0.5; at
                // -300 the title is fully opaque.
                float alpha = Math.abs(verticalOffset) * 1f / appBarLayout.getTotalScrollRange();
                setTitleAlpha(alpha);
            }
        });

        // Binding and view-type choice are both delegated to HomeTimelineBinder, which decides per
        // item how each row looks.
        adapter = new BaseRecyclerAdapter<TimelineVo>(timelineItems, R.layout.home_item_content, null) {
            @Override
            public void bindItem(CommonViewHolder holder, TimelineVo item, int position) {
                HomeTimelineBinder.bindItem(getItemViewType(position), holder,
                        item, position);
            }

            @Override
            public int getItemViewType(int position) {
                return HomeTimelineBinder.getItemViewType(timelineItems.get(position));
            }

            @Override
            public void convert(CommonViewHolder holder, TimelineVo item) {
            }
        };
        // View type 1 uses the header-info layout. Other types fall back to home_item_content, the
        // layout passed to the constructor.
        adapter.registerViewType(1, R.layout.home_item_header_info);
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the notifyItemChanged call on the header row redraws it in place
        // without the default change crossfade.
        contentList.setItemAnimator(null);
        contentList.setLmAdapter(adapter);
        // Reaching the end of the list asks the presenter for the next page. Passing false keeps
        // the current paging position and is ignored while a page is already loading.
        contentList.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LmRecyclerView lmRecyclerView) {
                if (presenter != null) {
                    presenter.setRefreshing(false);
                }
            }
        });
        // Image requests are paused while the list moves and resumed once it settles, so images
        // are loaded only for rows the user stops on.
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //停止滚动时恢复图片加载
                    ImageLoader.resumeRequests();
                } else {
                    ImageLoader.pauseRequests();
                }
            }
        });
        // A blank header 100 dp tall pushes the first real row down below the overlapping page
        // header.
        View header = new View(contentList.getContext());
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx
                (100.0F)));
        contentList.addHeaderView(header);
        contentList.setupLoadMore();
        // Starts the footer in a "not empty, more available" state; the first showTimeline
        // replaces it with real counts.
        contentList.loadMoreFinish(false, true);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With -1 stored, presenter.setRefreshing returns at once. Any timeline answer still in
        // flight is also dropped, because its user id no longer matches.
        if (!isVisibleToUser) { //隐藏时清空缓存数据
            PlayUrlCache.getInstance().setExpireTime(-1L);
        }
    }

    /**
     * Runs once the view exists. It reloads only if a positive user id is already stored, such as
     * one set earlier through setCurrentUser; 0 or -1 load nothing.
     */
    private void loadCachedTimeline() {
        if (PlayUrlCache.getInstance().getExpireTime() > 0) {
            requestTimeline();
        }
    }

    /**
     * Ids of 0 or below are ignored. Any other id becomes the current user, and a full refresh
     * follows.
     */
    public void setCurrentUser(long uid) {
        if (uid <= 0) {
            return;
        }
        PlayUrlCache.getInstance().setExpireTime(uid);
        requestTimeline();
    }

    /**
     * With no current user stored, getLoadTime is used as a fallback id. For example, an expire
     * time of -1 and a load time of 42 store 42 and refresh; a load time of -1 does nothing.
     */
    private void requestTimeline() {
        if (PlayUrlCache.getInstance().getExpireTime() < 0) {
            long uid = PlayUrlCache.getInstance().getLoadTime();
            if (uid < 0) { //非合法数据
                return;
            }
            PlayUrlCache.getInstance().setExpireTime(uid);
        }

        // The presenter can still be null if this runs before setPresenter.
        if (presenter != null) {
            presenter.setRefreshing(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered first to the comment panel, then to the photo pager, then to
        // MainActivity's home-page return. It is passed to the superclass only if none of them
        // takes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (commentView.onKeyDown(keyCode, event)) {
                return true;
            }
            if (timelinePager.onKeyDown(keyCode, event)) {
                return true;
            }
            FragmentActivity activity = getActivity();
            //回退首页成功时消耗掉back事件
            if (activity instanceof MainActivity) {
                if (((MainActivity) activity).backToHomePage()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showUser(UserVo user) {
        // Resets the list to just the header row, so the previous user's timeline items never show
        // under the new user.
        timelineItems.clear();
        timelineItems.add(HomeTimelineBinder.timeline);
        adapter.notifyDataSetChanged();
        // Expands without animation, so each new profile starts with its header open and the title
        // faded out.
        appBar.setExpanded(true, false);
        // The last profile's detail is dropped until this user's arrives.
        HomeTimelineBinder.setSpaceDetail(null);
        HomeTimelineBinder.setCreator(user);
    }

    @Override
    public void showSpaceDetail(SpaceDetailVo space) {
        // Stored even when null, so the binder never keeps an earlier profile's detail.
        HomeTimelineBinder.setSpaceDetail(space);
        if (space != null) {
            List<String> avatars = new ArrayList<>();
            List<SpaceAvatarListVo> spaceAvatar = space.avatarList;
            if (!AppUtils.isEmpty(spaceAvatar)) {
                for (SpaceAvatarListVo vo : spaceAvatar) {
                    avatars.add(vo.avatar);
                }
            }
            // An absent or empty avatar list gives the header an empty list, not null.
            headerView.setImageUrls(avatars);
            UserVo user = space.user;
            if (user != null) {
                titleText.setText(user.nickname);
            }
            if (space.isOnline) {
                livingIcon.setVisibility(View.VISIBLE);
            } else {
                livingIcon.setVisibility(View.GONE);
            }
            // Sets the button from the server's answer; later taps change it only after subscribe
            // or unsubscribe succeeds.
            setSubscribed(space.isSubscribed);
        }
        // indexOf is -1 when showUser has not put the header row in yet; nothing is redrawn then.
        final int pos = timelineItems.indexOf(HomeTimelineBinder.timeline);
        if (pos >= 0) {
            adapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void showTimeline(boolean refresh, int totalCount, List<TimelineVo> list) {
        if (refresh) {
            // A refresh removes every item except the header row. The check is by reference, so a
            // separate equal TimelineVo would still be removed.
            for (Iterator<TimelineVo> iterator = timelineItems.iterator(); iterator.hasNext(); ) {
                TimelineVo vo = iterator.next();
                if (vo != HomeTimelineBinder.timeline) {
                    iterator.remove();
                }
            }
            if (list != null) {
                timelineItems.addAll(list);
            }
            adapter.notifyDataSetChanged();
        } else {
            // When appending, the new items go after the current end. For example, 21 entries plus
            // 10 new ones notify an insert at 21 with count 10.
            int start = timelineItems.size();
            int count = list != null ? list.size() : 0;
            if (count > 0) {
                timelineItems.addAll(list);
                adapter.notifyItemRangeInserted(start, count);
            }
        }
        int size = timelineItems.size();
        // One entry is the header row, so it is not counted. With the header plus 20 items and
        // totalCount 45, 20 < 45 means more pages remain; at 45 items, loading stops.
        boolean hasMore = size - 1 < totalCount;
        // The empty state comes from the server's total, not from the list size, which is never 0
        // once the header row is in.
        boolean isEmpty = totalCount <= 0;
        contentList.loadMoreFinish(isEmpty, hasMore);
    }

    /**
     * Click targets are matched by reference against the fields bound in onCreateView.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).backToHomePage();
            } else if (activity != null) {
                // Outside MainActivity, back simply closes the host activity.
                activity.finish();
            }
        } else if (v == reportButton) {
            // Report and share do nothing until space detail with a user has arrived.
            UserVo user = HomeTimelineBinder.getSpaceUser();
            if (user != null) {
                new ReportDialog(getContext()).showForUser(user);
            }
        } else if (v == shareButton) {
            if (HomeTimelineBinder.getSpaceUser() != null) {
                ShareHelper.shareProfile(getContext(), HomeTimelineBinder.getSpaceDetail());
            }
        } else if (v == subscribeLayout) {
            final UserVo user = HomeTimelineBinder.getSpaceUser();
            if (user != null && subscribeLayout != null) {
                // A selected layout means the user is subscribed, so a tap asks for confirmation
                // before unsubscribing. Subscribing needs no confirmation.
                if (subscribeLayout.isSelected()) {
                    new SweetAlertDialog(getContext())
                            .setCancelClickListener(Dialog::dismiss)
                            .setConfirmClickListener(sweetAlertDialog -> unsubscribeUser(user, sweetAlertDialog))
                            .setCancelText(getString(R.string.alert_dialog_cancel))
                            .setConfirmText(getString(R.string.alert_dialog_ok))
                            .setContentText(getString(R.string.manage_follow_confirm, user.nickname))
                            .show();
                } else {
                    // On success, a SubscribeEvent is posted so other listeners learn of the
                    // change, and the button flips. On an error code, only the server's message is
                    // shown and the button stays as it was.
                    MiroroApi.subscribe(null, user.uid, new DefaultKSHttpCallback() {
                        @Override
                        public void onResultWithData(String responseBodyString, String message, String data) {
                            EventBus.post(new SubscribeEvent(true, user.uid));
                            setSubscribed(true);
                        }

                        @Override
                        public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                            ToastUtil.showText(message);
                        }
                    });
                }
            }
        }
    }

    /**
     * Dismisses the dialog first, then sends the request. The button changes only after the server
     * confirms.
     */
    private void unsubscribeUser(UserVo user, SweetAlertDialog dialog) {
        dialog.dismissWithAnimation();
        MiroroApi.unsubscribe(null, user.uid, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                EventBus.post(new SubscribeEvent(false, user.uid));
                setSubscribed(false);
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                ToastUtil.showText(message);
            }
        });
    }

    /**
     * Keeps three things in step: the layout's selected flag, which drives the next tap's branch,
     * the plus icon (hidden when subscribed) and the label text.
     */
    private void setSubscribed(boolean subscribed) {
        if (subscribeLayout != null) {
            subscribeLayout.setSelected(subscribed);
        }
        if (subscribed) {
            if (subscribeIcon != null) {
                subscribeIcon.setVisibility(View.GONE);
            }
            if (subscribeText != null) {
                subscribeText.setText(R.string.common_usercard_subscribed);
            }
        } else {
            if (subscribeIcon != null) {
                subscribeIcon.setVisibility(View.VISIBLE);
            }
            if (subscribeText != null) {
                subscribeText.setText(R.string.common_usercard_subscribe);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the current user and the binder's shared state, so a new instance starts from
        // nothing.
        PlayUrlCache.getInstance().setExpireTime(-1L);
        HomeTimelineBinder.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause makes the same call, so the two must stay paired for playback to match the
        // page's visibility.
        timelinePager.togglePlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        timelinePager.togglePlay();
    }

    public void showDetail(View from, TimelineVo vo) {
        // Loads a single item into the pager, then animates it open from the tapped view.
        timelinePager.setInfo(vo);
        timelinePager.showWithAnimation(from);
    }

    public void showDetailAt(View from, TimelineVo vo, int position) {
        // Loads the item with a start position, then animates the pager open from the tapped view.
        timelinePager.setTimelineData(vo, position);
        timelinePager.showWithAnimation(from);
    }

    public void showComment(TimelineVo vo) {
        commentView.show(vo);
    }

    public void showHeaderPhotos(HomeHeaderPageView headerPageView, List<String> images, int position) {
        // Opens the pager on the header's avatar images at the given index, animating from the
        // header view.
        timelinePager.setImageList(images, position);
        timelinePager.showWithAnimation(headerPageView);
    }

    public boolean isDetailVisible(MotionEvent event) {
        // Reports whether the photo pager is currently on screen.
        return timelinePager.getVisibility() == View.VISIBLE;
    }
}
