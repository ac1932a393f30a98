/*
 * Fetches keyword suggestions for the text typed in the search box and pushes them into its
 * SearchView. onQueryChanged is the entry point: with no network it shows state 3, otherwise
 * loadSuggestions clears the list, sets the loading flag and requests associated keywords for the
 * text. The callback shows state 1 when the request starts and state 2 when it ends. Items are
 * shown only when parsing gives code 0 and a non-empty list.
 */
package com.jalvebex.miroro.lite.view.search;

import android.support.annotation.NonNull;

import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.constants.ParserRet;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;

public class SearchAssociatedPresenter implements SearchContract.SearchPresenter {
    private SearchContract.SearchView view;
    /**
     * While true, every loadSuggestions call returns at once, so text typed during a request gets
     * no suggestions of its own. The flag is reset in onSuccess and onFailure.
     */
    private boolean loading = false;
    public String keyword;

    public SearchAssociatedPresenter(@NonNull SearchContract.SearchView view){
        this.view = view;
        // Registers this presenter with the view as soon as it is built.
        this.view.attach(this);
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public void loadSuggestions(String keyword){
        if (loading) {
            return;
        }
        if(null == view){
            return;
        }
        this.keyword = keyword;
        view.clearItems();
        loading = true;
        AgreementUrls.getInstance().requestAssociatedKeywords(new ReportCallback() {
            @Override
            public void onStart() {
                // Every callback checks that the view is still added before touching it.
                if (!view.isAttached()) {
                    return;
                }
                view.showState(1);
            }

            @Override
            public void onSuccess(String key, JSONObject jsonObject) {
                loading = false;
                if (!view.isAttached()) {
                    return;
                }
                view.showState(2);
                ParserRet ret = ResponseParser.parseKeywords(jsonObject);
                // Code 0 with a non-empty list shows the items. Code 0 with an empty list leaves
                // the cleared list under state 2. Any other result goes to onFailure, which also
                // ends in state 2.
                if (ret.mRc == 0 && ret.mData != null) {
                    List<String> vos = (List<String>)ret.mData;
                    if(!AppUtils.isEmpty(vos)){
                        view.showItems(vos);
                    }
                } else {
                    this.onFailure(ret.mRc, ret.mMessage);
                }
            }

            @Override
            public void onFailure(int code, String errMessage) {
                loading = false;
                if (!view.isAttached()) {
                    return;
                }
                view.showState(2);
            }
        }, keyword);
    }

    /**
     * 监听搜索关键词改变，来自搜索框
     *
     * @param queryText 关键词
     */
    public void onQueryChanged(String queryText) {
        if (!DisplayUtils.isNetworkAvailable()) {
            if (null != view) {
                view.showState(3);
            }
        } else {
            loadSuggestions(queryText);
        }
    }
}
