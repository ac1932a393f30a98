/*
 * Runs the betting screen for a room in one of two modes. When the shared BetResultPoller has an
 * empty guess id, it shows a paged grid of recommended rooms through BetRecommendPresenter.
 * Otherwise it starts polling and shows the room's bet list with a bottom coin bar. The poller
 * comes from the parent MainFragment's presenter or from a hosting MainActivity, and is handed to
 * the presenter and to SetBetCoinView. The presenter calls back showStatus, showRecommend,
 * updateFilterStatus, showBetList and reloadRecommend. Its lists back both adapters, which are
 * built once and then only notified.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.bean.BetData;
import com.jalvebex.miroro.bean.BetRecommendData;
import com.jalvebex.miroro.constants.H5Positon;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.event.bus.model.MessageEvent;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.main.MainFragment;
import com.jalvebex.miroro.lite.view.main.MainPresenter;
import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.player.ui.bet.event.BetRouteEvent;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.router.Router2;
import com.jalvebex.miroro.view.AvatarPlaceholder;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.widget.res.ResUtils;
import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.LineItemDecoration;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.ImageSize;
import tv.miroro.zues.widget.span.RichText;

/**
 * 竞猜列表
 */

public class BetListFragment extends BaseFragment implements View.OnClickListener
{
    private EmptyLoadingView loadingView;
    private SwipRefreshRecyclerView recommendListView;
    private View recommendHeaderView;
    private RecyclerView betListView;
    private View bottomBar;
    private TextView coinText;
    private SetBetCoinView setCoinView;
    private ShowBetResultView showResultView;
    private PopupWindow morePopup;
    /**
     * Kept in step with morePopup: set before the popup is shown and cleared by both dismiss
     * paths, so a second tap on the more button closes the popup instead of stacking another.
     */
    private boolean morePopupShowing;
    /**
     * While true, a start status is ignored and the next end status finishes the recommend list's
     * refresh animation before clearing the flag.
     */
    private boolean refreshing = false;
    /**
     * Only the very first load blanks the lists behind the loading view; the first end status
     * clears this, so later page loads keep the current content on screen.
     */
    private boolean firstLoad = true;
    private RelativeLayout selectStatusLayout;
    private ImageView selectStatusIcon;
    private TextView selectStatusText;
    private PopupWindow selectPopup;
    private boolean selectPopupShowing;
    private BetRecommendPresenter recommendPresenter;
    /**
     * Built once in showRecommend over the presenter's recommendList, so that list is changed in
     * place and this adapter is only notified.
     */
    private CommonRecyclerViewAdapter<BetRecommendData.Item> recommendAdapter;
    /**
     * Built once in showBetList over the presenter's guessDetailList, which is likewise refilled
     * in place.
     */
    private BetListAdapter betAdapter;

    /**
     * The shared poller; loadBetData, onBetItemClick and onDestroyView call it directly, so it
     * needs to be resolved by onCreate.
     */
    private BetResultPoller betController;
    /**
     * Room id read from the poller at creation and passed to the stake view with every bet it
     * opens.
     */
    private String betId;

    /**
     * When nested in a MainFragment, takes the poller from that fragment's presenter if it has
     * one; otherwise takes it from a hosting MainActivity. In any other host the field keeps its
     * previous value.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if(fragment instanceof MainFragment)
        {
            MainPresenter mainPresenter = ((MainFragment)fragment).getRoomTracker();
            if(mainPresenter!=null)
            {
                betController = mainPresenter.betManager;
            }
        }else
        {
            FragmentActivity activity = getActivity();
            if(activity instanceof MainActivity)
            {
                betController = ((MainActivity)activity).getBetManager();
            }
        }
    }

    /**
     * Repeats the poller lookup from onAttach, then caches the room id and creates the presenter.
     * This has to happen before createView, which attaches this fragment to the presenter.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fragment fragment = getParentFragment();
        if(fragment instanceof MainFragment)
        {
            MainPresenter mainPresenter = ((MainFragment)fragment).getRoomTracker();
            if(mainPresenter!=null)
            {
                betController = mainPresenter.betManager;
            }
        }else
        {
            FragmentActivity activity = getActivity();
            if(activity instanceof MainActivity)
            {
                betController = ((MainActivity)activity).getBetManager();
            }
        }

        if(betController != null)
        {
            betId = betController.getRoomId();
        }
        recommendPresenter = new BetRecommendPresenter(betController);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_bet_list, container, false);
        loadingView = view.findViewById(R.id.empty_loading_view);
        recommendListView = view.findViewById(R.id.rv_other_room);
        betListView = view.findViewById(R.id.rv_bet_list);
        bottomBar = view.findViewById(R.id.rl_bottom);
        coinText = view.findViewById(R.id.tv_bet_coin);
        setCoinView = view.findViewById(R.id.view_setbetcoin);
        // The stake view gets the poller before anything can call show on it.
        setCoinView.setBetController(betController);
        setCoinView.setClickQuestion(new SetBetCoinView.OnQuestionClickListener()
        {
            @Override
            public void onQuestionClick()
            {
                showCoinIntro();
            }
        });
        showResultView = view.findViewById(R.id.view_showresult);
        coinText.setOnClickListener(this);
        view.findViewById(R.id.iv_coin_questionable).setOnClickListener(this);
        view.findViewById(R.id.btn_bet_more).setOnClickListener(this);
        view.findViewById(R.id.btn_bet_mall).setOnClickListener(this);
        view.findViewById(R.id.btn_bet_rank).setOnClickListener(this);

        // Attaching also registers the presenter's poller listener, so poll updates can reach
        // showBetList from this point on.
        recommendPresenter.attachView(this);
        loadingView.setReloadListener(v -> {
            onReloadClicked(v);
        });

        selectStatusIcon = view.findViewById(R.id.iv_select_status);
        selectStatusText = view.findViewById(R.id.tv_select_status);
        selectStatusLayout = view.findViewById(R.id.rl_select_status);
        selectStatusLayout.setOnClickListener(this);
        // Paired with the unregister in onDestroyView, so message events are delivered only while
        // this view exists.
        EventBus.register(this);
        return view;
    }

    /**
     * The loading view's retry repeats the same mode choice as the first load.
     */
    private void onReloadClicked(View v)
    {
        loadBetData();
    }

    @Override
    protected void initData()
    {
        // Offline start: the lists and filter bar are hidden and the loading view gets state 3 in
        // place of any request.
        if(!DisplayUtils.isNetworkAvailable())
        {
            betListView.setVisibility(View.GONE);
            recommendListView.setVisibility(View.GONE);
            selectStatusLayout.setVisibility(View.GONE);
            loadingView.showView(3);
            return;
        }

        loadBetData();
    }

    /**
     * Offline calls only show a toast. With an empty guess id it requests the first page of
     * recommendations. Otherwise it starts polling, whose results arrive later through the
     * presenter's listener, and calls showRecommend with the poller's coin count. That sets the
     * coin text and prepares the recommend grid.
     */
    private void loadBetData()
    {
        if(!DisplayUtils.isNetworkAvailable())
        {
            ToastUtils.show(mContext,R.string.s_no_available_network);
            return;
        }
        if(AppUtils.isEmpty(betController.getGuessId()))
        {
            recommendPresenter.loadRecommend(true);
        }else
        {
            betController.startPolling();
            showRecommend(betController.getUserCoin());
        }
    }

    /**
     * Closes the more popup, stops polling, removes the presenter's listener and leaves the bus
     * before super tears the view down, so no callback touches views that are gone.
     */
    @Override
    public void onDestroyView()
    {
        dismissMorePopup();
        betController.stopPolling();
        recommendPresenter.detachView();
        EventBus.unregister(this);
        super.onDestroyView();
    }

    /**
     * Serves both the fragment's own buttons and the more popup's two rows, because initMorePopup
     * registers this fragment as their listener. The popup rows and the rank button post a
     * BetRouteEvent carrying an AgreementUrls page for the host to route. The mall button opens
     * its page directly with Router2.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_bet_more_introcution:
            {
                BetRouteEvent routeEvent = new BetRouteEvent(1, 2);
                routeEvent.url = AgreementUrls.getUrl(41);
                EventBus.post(routeEvent);
                // After routing, the row also closes the popup it sits in.
                dismissMorePopup();
            }
            break;
            case R.id.ll_bet_more_history:
            {
                BetRouteEvent routeEvent = new BetRouteEvent(1, 3);
                routeEvent.url = AgreementUrls.getUrl(42);
                EventBus.post(routeEvent);
                dismissMorePopup();
            }
            break;
            case R.id.btn_bet_rank:
            {
                BetRouteEvent routeEvent = new BetRouteEvent(1, 4);
                routeEvent.url = AgreementUrls.getUrl(43);
                EventBus.post(routeEvent);
            }
            break;
            case R.id.btn_bet_more:
            {
                // The more button toggles: a tap while the popup is up only closes it.
                if(morePopupShowing)
                {
                    dismissMorePopup();
                    return;
                }
                showMorePopup(v);
            }
            break;
            case R.id.btn_bet_mall:
            {
                String url = AgreementUrls.getUrl(44);
                Router2.openWeb(mContext, url, mContext.getString(R.string.room_shop));
            }
            break;
            case R.id.iv_coin_questionable:
            case R.id.tv_bet_coin:
            {
                showCoinIntro();
            }
            break;
            case R.id.rl_select_status:
            {
                // The filter bar toggles the same way as the more button.
                if(selectPopupShowing)
                {
                    dismissSelectPopup();
                    return;
                }
                 showSelectPopup(selectStatusIcon);
                if(selectStatusIcon!=null)
                {
                    selectStatusIcon.setBackgroundResource(R.drawable.ic_bet_recommend_down);
                }
            }
            break;

        }
    }

    /**
     * Translates presenter status codes into what is visible. Code 1 is the start, 2 the end, 3 to
     * 6 are error or empty states, and 7 and 8 control load-more.
     */
    @Override
    public void showStatus(int status)
    {
        switch (status)
        {
            case BetRecommendPresenter.BetRecommendPresenter_start:
            {
                // A start during a refresh changes nothing, leaving the refresh animation in
                // charge.
                if(refreshing)
                {
                    return;
                }else
                {
                    if(firstLoad)
                    {
                        betListView.setVisibility(View.GONE);
                        recommendListView.setVisibility(View.GONE);
                        loadingView.showView(1);
                    }
                }
            }
            break;
            // End puts the screen in recommend mode: loading view and bet list hidden, recommend
            // grid and filter bar shown, and any load-more spinner stopped.
            case BetRecommendPresenter.BetRecommendPresenter_end:
            {
                if(refreshing)
                {
                    recommendListView.completeRefresh();
                    refreshing = false;
                }
                firstLoad = false;
                loadingView.setVisibility(View.GONE);
                betListView.setVisibility(View.GONE);
                recommendListView.setVisibility(View.VISIBLE);
                recommendListView.stopLoadMore();
                selectStatusLayout.setVisibility(View.VISIBLE);
            }
            break;
            // These codes are passed unchanged to the loading view, so the presenter and
            // EmptyLoadingView use the same numbers for them.
            case 3:
            case 4:
            case 5:
            case 6:
            {
                recommendListView.setVisibility(View.GONE);
                betListView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showView(status);
            }
            break;
            // Sent when a later page comes back empty but earlier items exist; further load-more
            // is switched off until reloadRecommend turns it back on.
            case BetRecommendPresenter.BetRecommendPresenter_help_pull_nomoredata:
            {
                ToastUtils.show(mContext, R.string.str_nomoredata);
                recommendListView.setHasMoreItems(false);
            }
            break;
            case BetRecommendPresenter.BetRecommendPresenter_help_pull_hasmoredata:
            {
                recommendListView.setHasMoreItems(true);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Reloads when a type 0 event carries Boolean true; other data is ignored. Returns early once
     * the view is destroyed, because loading touches views.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event)
    {
        if(isViewDestroyed())
        {
            return;
        }
        if(event.type == 0)
        {
            if(event.data instanceof Boolean)
            {
                boolean isLogonSuc = (boolean)event.data;
                if(isLogonSuc)
                {
                    loadBetData();
                }
            }
        }
    }

    /**
     * Called by the presenter after each first-page load. It closes an open filter popup, hides
     * the filter bar when there are no filters, and otherwise labels the bar with the filter whose
     * type equals selectedFilterType.
     */
    public void updateFilterStatus()
    {
        if(selectPopup!=null)
        {
            selectPopup.dismiss();
        }
        if(AppUtils.isEmpty(recommendPresenter.filterList))
        {
            selectStatusLayout.setVisibility(View.GONE);
            return;
        }else
        {
            selectStatusLayout.setVisibility(View.VISIBLE);
        }
        // First match wins; for example, with types 0, 2 and 5 and a selection of 2, the second
        // filter's name is shown.
        for(int index=0;index < recommendPresenter.filterList.size();index++)
        {
            if(recommendPresenter.filterList.get(index).type == recommendPresenter.selectedFilterType)
            {
                if(selectStatusText!=null)
                {
                    selectStatusText.setText( recommendPresenter.filterList.get(index).name);
                }
                return;
            }

        }

        // Reached only when nothing matched, such as a selection of -1. The list is non-empty here
        // because of the check above, so the first filter's name is used.
        if(selectStatusText!=null)
        {
            selectStatusText.setText( recommendPresenter.filterList.get(0).name);
        }
    }

    /**
     * Sets the coin text on every call. Only the first call builds the grid, with its adapter over
     * the presenter's recommendList, the load-more hook and the header. Pull-to-refresh is
     * disabled. Later calls just notify the adapter of the presenter's in-place changes.
     */
    public void showRecommend(long coinNum)
    {
        updateCoinText(coinNum);

        if(recommendAdapter == null)
        {
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
            // Header and footer rows span all 3 columns so each fills a full row, while every room
            // item takes one cell, giving three rooms per row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (recommendListView.isHeaderPosition(i)) {
                        return 3;
                    }
                    if (recommendListView.isFooterPosition(i)) {
                        return 3;
                    }
                    return 1;
                }
            });

            recommendListView.setLayoutManager(layoutManager);

            recommendAdapter = new CommonRecyclerViewAdapter<BetRecommendData.Item>(
                recommendPresenter.recommendList,
                R.layout.item_bet_recommend,
                (view, position) -> onRecommendItemClick(view, position))
            {
                @Override
                public void bind(CommonRecyclerViewAdapter.CommonViewHolder holder, BetRecommendData.Item item)
                {
                    holder.setImage(R.id.iv_avatar, item.anchorAvatar, AvatarPlaceholder.getByGender(null), ImageSize.Preset.AVATAR, ImageSize.Preset.AVATAR);
                    holder.setImage(R.id.iv_state, item.guessStateIcon, 0, ImageSize.Preset.ICON, ImageSize.Preset.ICON);
                    holder.setImageResource(R.id.iv_gender, ResUtils.getGenderIcon(item.anchorGender))
                        .setText(R.id.tv_name, item.anchorNickname)
                        .setText(R.id.tv_count, BetListFragment.this.mContext.getString(R.string.bet_recommend_count, String.valueOf(item.joinUserCount)))
                        .setText(R.id.tv_category, item.gameName);
                }
            };

            recommendListView.setPullToRefreshEnabled(false);
            recommendListView.setLoadMoreListener(()->loadMoreRecommend());
            recommendListView.setAdapter(recommendAdapter);

            // The header is inflated once and added only if the list does not already hold it, so
            // repeated setup never stacks headers.
            if(recommendHeaderView==null)
            {
                recommendHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.view_bet_other_room_header, recommendListView, false);
            }
            if(!recommendListView.hasHeaderView(recommendHeaderView))
            {
                recommendListView.addHeaderView(recommendHeaderView);
            }
        }
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter positions count header rows, so the header count is subtracted first; for example,
     * with one header, position 4 maps to item 3. Taps that land outside the item range, such as
     * on the header or footer, are dropped. A hit opens the room through QueryParser with a type
     * "1" ListItem and fixed source tags.
     */
    private void onRecommendItemClick(View view, int position)
    {
        position-=recommendListView.getHeaderViewCount();
        List<BetRecommendData.Item> items = recommendPresenter.recommendList;
        if(position < 0 || position >= items.size())
        {
            return;
        }

        BetRecommendData.Item item = items.get(position);
        ListItem listItem = new ListItem();
        listItem.mType = "1";
        listItem.mTargetKey = item.roomId;
        listItem.mLiveType = item.liveType;

        JSONObject jsonObject = QueryParser.createJson("_fromView", "19", "_fromPos", "75");

        QueryParser.open(mContext, listItem, jsonObject);
    }

    /**
     * Loads the next page from the presenter's stored breakpoint, without resetting it.
     */
    private void loadMoreRecommend()
    {
        recommendPresenter.loadRecommend(false);
    }

    /**
     * Builds a coin icon, a space and the count in bold; skipped while coinText is not bound yet.
     */
    private void updateCoinText(long coinNum)
    {
        if(coinText == null)
        {
            return;
        }
        RichText text = new RichText();
        text.appendImage(mContext,R.drawable.ic_bet_coin)
            .append(" ")
            .appendWithSpan(String.valueOf( coinNum), new StyleSpan(Typeface.BOLD));
        coinText.setText(text);
    }

    /**
     * Called with each poll result. Null data leaves only the loading view in state 1, with the
     * lists, filter bar and bottom bar hidden. Otherwise it switches to bet-list mode with the
     * bottom bar and refreshes the coin count from the poller.
     */
    public void showBetList(BetData betData)
    {
        if(betData == null)
        {
            loadingView.showView(1);
            recommendListView.setVisibility(View.GONE);
            selectStatusLayout.setVisibility(View.GONE);
            betListView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            return;
        }
        loadingView.showView(2);
        recommendListView.setVisibility(View.GONE);
        selectStatusLayout.setVisibility(View.GONE);
        betListView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        updateCoinText(betController.getUserCoin());

        // First call only: a vertical list with 10dp gaps, drawn in color 0, which is fully
        // transparent in ARGB. The adapter is bound to the presenter's guessDetailList.
        if(betAdapter == null)
        {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            RecyclerView.ItemDecoration itemDecoration = new LineItemDecoration.Builder(mContext)
                .setColor(0)
                .setSize(DisplayUtils.dp2px(mContext, 10))
                .build();
            betListView.addItemDecoration(itemDecoration);
            betListView.setLayoutManager(layoutManager);
            betAdapter = new BetListAdapter(recommendPresenter.guessDetailList, (view, betDetail) -> onBetItemClick(view, betDetail));
            betListView.setAdapter(betAdapter);
        }
        betAdapter.notifyDataSetChanged();
    }

    /**
     * Taps on the left or right side open the stake view only while the guess state is 1 and the
     * view is not already open. The left side passes 0 and 1 as its side arguments, the right side
     * 1 and 0. The result button opens the result view for states 1, 2 and 3.
     */
    private void onBetItemClick( View view, BetData.BetDetail betDetail)
    {
        if(betDetail == null)
        {
            return;
        }

        // Read before the switch, so every tap needs roomGuessInfo on the detail.
        int state = betDetail.roomGuessInfo.state;
        switch (view.getId())
        {
            case R.id.fl_left:
            {
                if(state == 1)
                {
                    if(setCoinView != null && !setCoinView.isShowing())
                    {
                        setCoinView.show(betDetail, 0,1, betController.getUserCoin(),  betController.getGuessId(), betId);
                    }
                }
            }
            break;
            case R.id.fl_right:
            {
                if(state == 1)
                {
                    if(setCoinView != null && !setCoinView.isShowing())
                    {
                        setCoinView.show(betDetail, 1,0, betController.getUserCoin(),  betController.getGuessId(), betId);
                    }
                }
            }
            break;
            case R.id.tv_history_btn:
            {
                //竞猜查看结果
                if(state == 1 || state == 2 || state == 3)
                {
                    if(showResultView!=null && !showResultView.isShowing())
                    {
                        showResultView.showResult(betDetail);
                    }
                }
            }
        }
    }

    /**
     * Called by the presenter when polling reports its end. It re-enables load-more, clears the
     * filter selection to -1 and fetches the first page.
     */
    public void reloadRecommend()
    {
        recommendListView.setHasMoreItems(true);
        recommendPresenter.selectedFilterType = -1;
        recommendPresenter.loadRecommend(true);
    }

    /**
     * The popup is placed from the anchor's on-screen rectangle, moved 96dp left and 101dp up. Its
     * height is also 101dp, so the popup's bottom sits on the anchor's top. For example, an anchor
     * at left 900px and top 1500px at density 3 gives x = 900 - 288 = 612 and y = 1500 - 303 =
     * 1197.
     */
    private void showMorePopup(View anchor)
    {
        if(morePopupShowing)
        {
            return;
        }
        morePopupShowing = true;
        initMorePopup();

        Rect visibleFrame = new Rect();
        anchor.getGlobalVisibleRect(visibleFrame);
        int xoffset = visibleFrame.left - DisplayUtils.dp2px(mContext, 96);
        int yoffset = visibleFrame.top - DisplayUtils.dp2px(mContext, 101);

        morePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, xoffset, yoffset);
        // The dismiss listener is attached after showing. It clears both the flag and the
        // reference, so the next tap builds a fresh popup.
        morePopup.setOnDismissListener(() -> onMorePopupDismiss());

    }

    /**
     * Runs on every dismissal, including outside taps and back, because the popup is focusable and
     * outside-touchable.
     */
    private void onMorePopupDismiss()
    {
        morePopupShowing = false;
        morePopup = null;

    }

    /**
     * With no popup open it only clears the flag.
     */
    private void dismissMorePopup()
    {
        if(morePopup!=null)
        {
            morePopup.dismiss();
            morePopup = null;
        }
        morePopupShowing = false;
    }

    /**
     * Builds the popup only when none exists. Focusable and outside-touchable with a background
     * drawable, it closes itself on outside taps and on back.
     */
    private void initMorePopup()
    {
        if(morePopup!=null)
        {
            return;
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_bet_more, null);
        contentView.findViewById(R.id.ll_bet_more_introcution).setOnClickListener(this);
        contentView.findViewById(R.id.ll_bet_more_history).setOnClickListener(this);

        morePopup = new PopupWindow(contentView);
        morePopup.setWidth(DisplayUtils.dp2px(mContext, 138));
        morePopup.setHeight(DisplayUtils.dp2px(mContext, 101));
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);

        Drawable bgDrawable = ContextCompat.getDrawable(mContext, R.drawable.popup_bg_bubble_rb);
        morePopup.setBackgroundDrawable(bgDrawable);
        morePopup.setAnimationStyle(R.style.popupwindow_animation);
    }

    /**
     * Builds the popup from the presenter's current filterList. It drops below the status icon,
     * shifted 114dp left with no vertical offset.
     */
    private void showSelectPopup(View anchor)
    {
        if(selectPopupShowing)
        {
            return;
        }

        selectPopupShowing = true;

        initSelectPopup(recommendPresenter.filterList);

        int xoffset = (-1) * DisplayUtils.dp2px(mContext, 114);
        int yoffset = 0;
        selectPopup.showAsDropDown(anchor, xoffset, yoffset);

        selectPopup.setOnDismissListener( ()->onSelectPopupDismiss());
    }

    /**
     * Restores the icon and drops the reference, so the next open builds the popup again from the
     * current filters.
     */
    private void onSelectPopupDismiss()
    {
        selectPopupShowing = false;

        if(selectStatusIcon!=null)
        {
            selectStatusIcon.setBackgroundResource(R.drawable.ic_bet_recommend_down);
        }

        selectPopup = null;
    }

    private void dismissSelectPopup()
    {
        if(selectPopup!=null)
        {
            selectPopup.dismiss();
            selectPopup = null;
        }
        selectPopupShowing = false;
    }

    /**
     * Built only when none exists. A row tap stores that filter's type, reloads the first page
     * with it, closes the popup and relabels the filter bar. Null rows are skipped both when
     * binding and when tapped.
     */
    private void initSelectPopup(List<BetRecommendData.FilterType> filterTypes)
    {
        if(selectPopup!=null)
        {
            return;
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_bet_select, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        CommonRecyclerViewAdapter<BetRecommendData.FilterType> adapter
            = new CommonRecyclerViewAdapter<BetRecommendData.FilterType>(
            filterTypes,
            R.layout.item_popup_select_bet,
            new OnItemClickListener()
            {
                @Override
                public void onItemClick(View v, int position)
                {
                    if(filterTypes.get(position)!=null)
                    {
                        recommendPresenter.selectedFilterType = filterTypes.get(position).type;
                        recommendPresenter.loadRecommend(true);

                        if(selectPopup!=null)
                        {
                            selectPopup.dismiss();
                        }
                        if(selectStatusText!=null)
                        {
                            selectStatusText.setText( filterTypes.get(position).name);
                        }
                    }
                }
            })
        {
            @Override
            public void bind(CommonRecyclerViewAdapter.CommonViewHolder holder, BetRecommendData.FilterType item)
            {
                if(item == null)
                {
                    return;
                }
                holder.setText(R.id.tv_type,item.name );

            }
        };
        recyclerView.setAdapter(adapter);
        selectPopup = new PopupWindow(contentView);
        selectPopup.setWidth(DisplayUtils.dp2px(mContext, 138));
        selectPopup.setHeight(DisplayUtils.dp2px(mContext, 136));
        selectPopup.setFocusable(true);
        selectPopup.setOutsideTouchable(true);

        Drawable bgDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_bet_select_popup);
        selectPopup.setBackgroundDrawable(bgDrawable);
        selectPopup.setAnimationStyle(R.style.popupwindow_animation);
    }

    /**
     * Any key first closes the stake view, and otherwise the result view. At most one overlay
     * closes per key, and a key that closes one is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(dismissSetCoinView())
        {
            return true;
        }
        if(dismissResultView())
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A touch outside a visible result view closes it and is consumed. Only then is the stake view
     * checked the same way; all other touches pass through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(showResultView!=null && showResultView.isShowing() && isTouchOutside(showResultView, ev))
        {
            if(dismissResultView())
            {
                return true;
            }
        }

        if(setCoinView!=null && setCoinView.isShowing() && isTouchOutside(setCoinView, ev))
        {
            if(dismissSetCoinView())
            {
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean dismissSetCoinView()
    {
        if(setCoinView!=null && setCoinView.isShowing())
        {
            setCoinView.hide();
            return true;
        }else
        {
            return false;
        }
    }

    private boolean dismissResultView()
    {
        if(showResultView!=null && showResultView.isShowing())
        {
            showResultView.hideResult();
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * Compares the event's getX/getY with the view's on-screen rectangle. The edges count as
     * inside, and a null view reports false, so nothing is dismissed for it.
     */
    protected boolean isTouchOutside(View view, MotionEvent ev)
    {
        if(view == null)
        {
            return false;
        }
        int[] location = { 0, 0 };
        view.getLocationOnScreen(location);
        final int left = location[0];
        final int top = location[1];
        final int bottom = top + view.getHeight();
        final int right = left + view.getWidth();
        boolean ret = ((ev.getX() >= left) && (ev.getX() <= right) && (ev.getY() >= top) && (ev.getY() <= bottom));
        return !ret;
    }

    /**
     * Describes a full-screen, cancelable page from AgreementUrls key 45 without a title bar, with
     * separate landscape and portrait placements. It is sent to MainActivity; when the context is
     * not a MainActivity, nothing is shown.
     */
    private void showCoinIntro()
    {
        H5Event h5 = new H5Event();
        h5.source = 0;
        h5.cancelable = 1;
        h5.url = AgreementUrls.getUrl(45);
        h5.showTitleBar = 0;
        h5.tag = "bet_coin_introduce";
        h5.fullScreen = 1;
        h5.extra = "";
        h5.delay = 1000;

        H5Positon position = new H5Positon();
        position.mWidth = 84;
        position.mHeight = 31;
        h5.landscapePosition = position;

        position = new H5Positon();
        position.mHeight = 100;
        position.mAspectRadio = 84;
        h5.portraitPosition = position;
        if(mContext instanceof MainActivity)
        {
            ((MainActivity)mContext).dispatchH5Event(h5);
        }
    }
}
