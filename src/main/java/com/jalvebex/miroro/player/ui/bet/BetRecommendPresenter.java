/*
 * Loads paged room recommendations and filter types for BetListFragment and relays updates from
 * the shared BetResultPoller. The fragment reads recommendList, filterList and guessDetailList
 * directly as adapter data, so these lists are only cleared and refilled, never replaced.
 * attachView registers the poller listener and detachView removes it. Paging runs on
 * lastBreakpoint: an empty value requests the first page, and each successful response stores the
 * breakpoint it returned for the next request.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.jalvebex.miroro.bean.BetData;
import com.jalvebex.miroro.bean.BetRecommendData;
import com.jalvebex.miroro.bean.Response;
import com.jalvebex.miroro.mvp.base.BasePresenter;
import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.http.ReportCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.JsonUtils;

class BetRecommendPresenter extends BasePresenter<BetListFragment>
{

    private final BetResultPoller betController;
    private final Type recommendType;
    /**
     * An empty value marks a first-page request. On success, that clears recommendList and
     * refreshes the fragment's filter bar.
     */
    private String lastBreakpoint;
    final List<BetRecommendData.Item> recommendList = new ArrayList<>();

    //筛选类型
    final List<BetRecommendData.FilterType> filterList = new ArrayList<>();
    /**
     * Sent with every request; -1 is restored when the server returns no filters or when polling
     * ends.
     */
    public int selectedFilterType = -1;
    //竞猜详情
    final List<BetData.BetDetail> guessDetailList = new ArrayList<>();
    private BetResultPoller.BetResultListener betListener;

    /**
     * Codes shared with showStatus; the request path also sends 6 directly.
     */
    static final int BetRecommendPresenter_start = 1;
    static final int BetRecommendPresenter_end = 2;
    static final int BetRecommendPresenter_help_pull_nomoredata = 7;
    static final int BetRecommendPresenter_help_pull_hasmoredata = 8;

    BetRecommendPresenter(BetResultPoller controller)
    {
        betController = controller;
        recommendType = new TypeToken<Response<BetRecommendData>>(){}.getType();
        betListener = new BetResultPoller.BetResultListener() {
            @Override
            public void onStart()
            {

            }

            // Details are replaced only when the poll carries some, so an empty poll keeps the
            // previous rows, yet the data is still forwarded to showBetList.
            public void onUpdate(BetData betData)
            {
                if(!isViewAttached())
                {
                    return;
                }

                List<BetData.BetDetail> detailList = betData.guessDetailList;
                if(!AppUtils.isEmpty(detailList))
                {
                    guessDetailList.clear();
                    guessDetailList.addAll(detailList);
                }

                view.showBetList(betData);
            }

            @Override
            public void onEnd()
            {
                if(!isViewAttached())
                {
                    return;
                }

                // Resets paging and empties the grid data before the fragment fetches the first
                // page again.
                lastBreakpoint = "";

                recommendList.clear();

                view.reloadRecommend();

            }

            @Override
            public void onFailure(int errorCode, String msg)
            {

            }
        };
    }

    @Override
    public void attachView(@NonNull BetListFragment betListFragment)
    {
        super.attachView(betListFragment);
        betController.addListener(betListener);
    }

    @Override
    public void detachView()
    {
        betController.removeListener(betListener);
        super.detachView();
    }

    /**
     * With refreshData true the cursor is cleared first, so the request starts over from the first
     * page under the current filter.
     */
    void loadRecommend(final boolean refreshData)
    {
        if(refreshData)
        {
            lastBreakpoint = "";
        }

        AgreementUrls.getInstance().getBetRecommendList(lastBreakpoint, selectedFilterType, new ReportCallback()
        {
            @Override
            public void onStart()
            {
                if(!isViewAttached())
                {
                    return;
                }
                view.showStatus(BetRecommendPresenter_start);
            }

            @Override
            public void onSuccess(String response, JSONObject result)
            {
                if(!isViewAttached())
                {
                    return;
                }
                // The end status is sent before parsing, so the loading view is hidden even when
                // the response turns out unusable.
                view.showStatus(BetRecommendPresenter_end);

                Response<BetRecommendData> listResponse = JsonUtils.fromJson(response, recommendType);

                if(listResponse != null)
                {
                    // A response with a nonzero code or missing data or list is dropped with no
                    // further status.
                    if(listResponse.code == 0 && listResponse.data != null && listResponse.data.guessList != null)
                    {
                        BetRecommendData recommendData = listResponse.data;
                        if(AppUtils.isEmpty(lastBreakpoint))
                        {
                            recommendList.clear();
                        }
                        BetRecommendData.BetList betList = recommendData.guessList;

                        //筛选数据
                        filterList.clear();
                        if(AppUtils.isEmpty(recommendData.filterList))
                        {
                            selectedFilterType = -1;
                        }else
                        {
                            filterList.addAll(recommendData.filterList);
                        }
                        if(AppUtils.isEmpty(lastBreakpoint))
                        {
                            view.updateFilterStatus();
                        }

                        // An empty page becomes status 6 when there is nothing at all, or the
                        // no-more-data status when earlier pages exist. showRecommend still runs
                        // either way.
                        if(AppUtils.isEmpty(betList.items))
                        {
                            if(AppUtils.isEmpty(recommendList))
                            {
                                view.showStatus(6);

                            }else
                            {
                                view.showStatus(BetRecommendPresenter_help_pull_nomoredata);
                            }
                        }else
                        {
                            recommendList.addAll(betList.items);
                        }
                        view.showRecommend(recommendData.userCoin);
                        lastBreakpoint = betList.breakpoint;
                    }
                }else
                {
                    // An unparseable response goes through the same failure path with code -1.
                    onFailure(-1, "");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg)
            {
                if(!isViewAttached())
                {
                    return;
                }
                view.showStatus(BetRecommendPresenter_end);
                // The fragment is told whether any items are already shown, so it can decide how
                // to present the error.
                view.showError(recommendList.isEmpty(), errorCode, msg);
            }
        });
    }



}
