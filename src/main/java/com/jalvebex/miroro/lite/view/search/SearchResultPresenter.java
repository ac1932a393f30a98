/*
 * Runs keyword searches for the results screen and subscribes to entries on it. search pages
 * through results with a breakpoint cursor kept from the last response. It records new user
 * keywords in a most-recent-first history under DISK_CACHE_KEY_SEARCH_HISTORY, and reports through
 * the view only while the view is attached. collectItems turns a first page's panels into the flat
 * list the fragment renders. loadResults reuses the stored keyword, so a keyword must pass through
 * search before it can be paged.
 */
package com.jalvebex.miroro.lite.view.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.SearchPanelsVo;
import com.jalvebex.miroro.lite.bean.SearchResultVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tv.miroro.zues.utils.EmptyUtils;

public class SearchResultPresenter implements SearchContract2.Presenter {
    private SearchContract2.View2 view;
    /**
     * Last keyword from a non-silent first-page search; loadResults reuses it.
     */
    private String keyword = "";
    /**
     * Paging cursor from the last reply; reset for every first page and sent as it is for
     * load-more.
     */
    private String breakpoint = "";

    public SearchResultPresenter(@NonNull SearchContract2.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void subscribe(String targetKey, long uid, final int position) {
        MiroroApi.subscribe(targetKey, uid, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                if (null == view || !view.isAttached()) {
                    return;
                }
                view.markSubscribed(position);
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                if (null == view || !view.isAttached()) {
                    return;
                }
                // 401 asks the view for login, and 403 and 404 get a tip. Any other failure code
                // is dropped without feedback.
                if (httpCode == 401) {
                    view.showLoginRequired();
                    return;
                }
                if (httpCode == 403 || httpCode == 404) {
                    view.showErrorTip(httpCode, message);
                }
            }
        });
    }

    @Override
    public void loadResults(boolean loadMore, boolean isSilence) {
        // Pages or silently reloads the stored keyword with empty extras.
        search(keyword, "", loadMore, isSilence);
    }

    public void search(String key, String extras, final boolean loadMore, boolean isSilence) {
        if (!loadMore && !isSilence) {
            // Repeating the current keyword does nothing, so searching "abc" twice sends one
            // request. Silent and load-more calls skip this check and the history save.
            if (!EmptyUtils.isEmpty(keyword) && keyword.equals(key)) {
                //用户没有主动改变查询条件
                return;
            }
            saveHistory(key);
            this.keyword = key;
        }
        if (!loadMore) {
            // Every first page, silent or not, starts from an empty breakpoint.
            breakpoint = "";
        }
        MiroroApi.search(key, extras, breakpoint, new DefaultKSHttpCallback() {
            @Override
            public void onStart() {
                if (null != view && view.isAttached()) {
                    // Only a visible new search shows the loading screen; silent reloads and
                    // load-more keep the current content.
                    if (!loadMore && !isSilence) {
                        view.showState(1);
                    }
                }
            }

            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                if (null != view && view.isAttached()) {
                    view.showState(2);
                    SearchResultVo searchResultVo = JSON.parseObject(data, SearchResultVo.class);
                    List<SearchPanelsVo> panels = null;
                    if (null != searchResultVo) {
                        panels = searchResultVo.panels;
                        // The cursor moves with each parsed reply, so the next load-more continues
                        // from here.
                        breakpoint = searchResultVo.breakpoint;
                    }
                    if (EmptyUtils.isEmpty(panels)) {
                        // No panels sends 6 for a first page and 7 for load-more, which ends
                        // paging in the fragment.
                        if (!loadMore) {
                            view.showState(6);
                        } else {
                            view.showState(7);
                        }
                    } else {
                        view.showResults(panels, loadMore);
                    }
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                if (null != view && view.isAttached()) {
                    view.showState(2);
                    view.showError(true, httpCode, message);
                }
            }

        });
    }

    @Override
    public void collectItems(List items, List<SearchPanelsVo> panels) {
        // Each panel is judged by its first item's style. A named panel whose first item has style
        // 3 adds a header, then all its items; style 4 or any unlisted style adds nothing.
        for (SearchPanelsVo panelsVo : panels) {
            if (EmptyUtils.isEmpty(panelsVo.navItemList)) {
                continue;
            }
            String style = String.valueOf(panelsVo.navItemList.get(0).style);
            if ("4".equals(style) || "13".equals(style) ||
                    "22".equals(style) || "24".equals(style)
                    || "27".equals(style) || "10".equals(style)) {
                //不显示
                continue;
            }
            if ("1".equals(style) || "3".equals(style) || "7".equals(style) || "31".equals(style)) {
                if (!AppUtils.isBlank(panelsVo.name)) {
                    items.add(createHeader(panelsVo.name));
                }
                items.addAll(panelsVo.navItemList);
            }
            // 其他 不支持
        }

    }

    private SearchPanelsVo createHeader(String type) {
        // Header rows are SearchPanelsVo objects with mType "HEADER", which sets them apart from
        // the NavListItemVo rows in the same list.
        SearchPanelsVo headerItem = new SearchPanelsVo();
        headerItem.name = type;
        headerItem.mType = "HEADER";
        return headerItem;
    }


    public void saveHistory(String histroy) {
        if (TextUtils.isEmpty(histroy)) {
            return;
        }
        LinkedList<String> historyList = null;
        String key = "DISK_CACHE_KEY_SEARCH_HISTORY";
        String historys = KvPreferences.getDefault().getString(key);
        if (!TextUtils.isEmpty(historys)) {
            historyList = JSON.parseObject(historys, new TypeReference<LinkedList<String>>() {
            }, new Feature[0]);
        }
        if (historyList == null) {
            historyList = new LinkedList<String>();
        }
        // Every earlier copy is removed before the term goes to the front: stored [b, a, c] plus
        // "a" becomes [a, b, c].
        Iterator<String> iterator = historyList.iterator();
        while (iterator.hasNext()) {
            if (histroy.equals(iterator.next())) {
                iterator.remove();
            }
        }
        historyList.addFirst(histroy);
        int maxSize = 8;
        // One removal is enough here: a list written by this method holds at most 8, so adding one
        // new term gives at most 9.
        if (historyList.size() > maxSize) {
            historyList.removeLast();
        }
        String saveValue = JSON.toJSONString(historyList);
        // The whole list is written back as a JSON array under the key that SearchHomePresenter
        // reads.
        KvPreferences.getDefault().put(key, saveValue).commit2();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

}
