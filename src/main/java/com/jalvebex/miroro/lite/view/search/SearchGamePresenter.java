/*
 * Loads one category's games page by page and sends the results to the game list view. A stored
 * breakpoint from each response tells the next load-more request where to continue. A first load
 * or refresh resets the breakpoint. The loading flags decide whether a full-screen loading state
 * is shown and which state an empty page maps to.
 */
package com.jalvebex.miroro.lite.view.search;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.NavListVo;

import java.util.List;

import tv.miroro.zues.utils.AppUtils;

public class SearchGamePresenter implements SearchGameContract.Presenter{

    private SearchGameContract.View2 view;
    /**
     * Paging cursor returned by the server. An empty string requests the first page.
     */
    private String breakpoint = "";

    public SearchGamePresenter(@NonNull SearchGameContract.View2 view){
        this.view = view;
        this.view.attach(this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void loadGames(String gameId, Boolean isLoadingMore, Boolean isRefreshing, String from) {
        // A first load or refresh clears the cursor so it starts from the first page.
        if(!isLoadingMore){
            breakpoint = "";
        }
        MiroroApi.getNavList(gameId, breakpoint, isLoadingMore, from, new DefaultKSHttpCallback() {
            @Override
            public void onStart() {
                // Only the plain first load shows the loading state, since refresh and load more
                // already show their own indicators.
                if(!isLoadingMore && !isRefreshing){
                    view.showState(1);
                }
            }
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                view.showState(2);
                NavListVo navListVo = JSON.parseObject(data,NavListVo.class);
                List<NavListItemVo> items = null;
                if(null != navListVo){
                    items = navListVo.navItemList;
                    breakpoint = navListVo.breakpoint;
                }
                view.showItems(items,isLoadingMore);
                // showItems runs first, so an empty first page still clears the rows. An empty
                // first page then shows state 6, and an empty later page shows state 7, meaning no
                // more data.
                if(AppUtils.isEmpty(items)){
                    if(!isLoadingMore){
                        view.showState(6);
                    }else{
                        view.showState(7);
                    }
                }
            }
            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                view.showState(2);
                view.showError(true, httpCode, message);
            }
        });
    }
}
