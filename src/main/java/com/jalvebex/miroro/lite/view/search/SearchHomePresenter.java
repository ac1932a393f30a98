/*
 * Supplies the search home page with data. loadPanels reads the recent-search list stored as JSON
 * under DISK_CACHE_KEY_SEARCH_HISTORY, reload fetches hot panels through MiroroApi.getLiveFilter,
 * and loadMore clears the stored history. Results reach the page only through the View2 callbacks.
 */
package com.jalvebex.miroro.lite.view.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.GamePanelsVo;
import com.jalvebex.miroro.lite.bean.PanelListVo;
import com.jalvebex.miroro.lite.utils.KvPreferences;

import java.util.LinkedList;
import java.util.List;

import tv.miroro.zues.utils.EmptyUtils;

/**
 * 搜索 首页
 */
public class SearchHomePresenter implements  SearchPanelContract.Presenter{
    private SearchPanelContract.View2 view;

    /**
     * Creating the presenter also registers it with the view, so it must exist before the
     * fragment's onCreateView runs or the initial loads never start.
     */
    public SearchHomePresenter(@NonNull SearchPanelContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void loadPanels() {
        if (null == view) {
            return;
        }
        String historys = KvPreferences.getDefault().getString("DISK_CACHE_KEY_SEARCH_HISTORY");
        // An empty stored string yields showIndexes(null), which hides the history block.
        if (!TextUtils.isEmpty(historys)) {
            LinkedList<String> historyList = JSON.parseObject(historys, new TypeReference<LinkedList<String>>() {
            }, new Feature[0]);
            view.showIndexes(historyList);
        } else {
            view.showIndexes(null);
        }
    }

    @Override
    public void reload() {
        MiroroApi.getLiveFilter(new DefaultKSHttpCallback() {
            @Override
            public void onStart() {
                view.showState(1);
            }

            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                // The content state is shown before parsing. A null body or null panel list stops
                // there, while an empty list sends state 6.
                view.showState(2);
                GamePanelsVo gamePanelsData = JSON.parseObject(data, GamePanelsVo.class);
                if (gamePanelsData != null) {
                    List<PanelListVo> panels = gamePanelsData.panels;
                    if (panels != null) {
                        if (!EmptyUtils.isEmpty(panels)) {
                            view.showPanels(panels);
                        } else {
                            view.showState(6);
                        }
                    }
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                // Any reply without data is shown as a full-screen error, because noData is passed
                // as true.
                view.showState(2);
                view.showError(true, httpCode, message);
            }

        });
    }

    @Override
    public void loadMore() {
        // Removes the stored list, then runs loadPanels again so the view at once matches what is
        // stored.
        KvPreferences.getDefault().remove2("DISK_CACHE_KEY_SEARCH_HISTORY");
        loadPanels();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }


}
