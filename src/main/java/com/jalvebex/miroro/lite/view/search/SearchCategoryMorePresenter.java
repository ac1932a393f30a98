/*
 * Loads the game category data in one request and flattens it into the rows the category fragment
 * shows. loadNavList reports loading, parses the response into candidate panels and a full game
 * list, and passes each through buildNavItems. It then sends the joined rows and the index letters
 * to the view. buildNavItems writes into the navItems and indexNames fields, so both are shared
 * across its calls within one response.
 */
package com.jalvebex.miroro.lite.view.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.GamePanelsVo;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.PanelListVo;
import com.jalvebex.miroro.utils.QueryParser;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import tv.miroro.zues.utils.AppUtils;

public class SearchCategoryMorePresenter implements GameCategoryContract.GameCategoryPresenter{
    private GameCategoryContract.GameCategoryView view;
    /**
     * The list buildNavItems returns. It is cleared at the start of every call.
     */
    List<NavListItemVo> navItems = new ArrayList<>();
    /**
     * Index letters for the side bar, one per named candidate panel in panel order, duplicates
     * kept. This list is cleared once per response, not once per build call.
     */
    ArrayList<String> indexNames = new ArrayList<>();

    public SearchCategoryMorePresenter(@NonNull GameCategoryContract.GameCategoryView view){
        this.view = view;
        // Registering with the view here means constructing the presenter is all that is needed to
        // connect it.
        this.view.attach(this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void loadNavList() {
        MiroroApi.getLiveFilter(new DefaultKSHttpCallback() {
            @Override
            public void onStart() {
                view.showState(1);
            }
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                // Content state is shown before parsing. If the data parses to null, the previous
                // rows and index letters stay as they are.
                view.showState(2);
                navItems.clear();
                indexNames.clear();
                GamePanelsVo panelsData = JSON.parseObject(data,GamePanelsVo.class);
                if(null != panelsData){
                    List<PanelListVo> candidateGames = panelsData.panels;
                    List<PanelListVo> allGames = panelsData.allGameList;
                    // An empty but non-null list still counts as data and produces an empty row
                    // list.
                    if(null != candidateGames || null != allGames){
                        List<NavListItemVo> items = new ArrayList<>();
                        if(!AppUtils.isEmpty(candidateGames)){
                            // Candidate rows always precede all-game rows. An empty candidate list
                            // is skipped, while the all-games list only needs to be non-null.
                            items.addAll(buildNavItems(candidateGames,true));
                        }
                        if(null != allGames){
                            // buildNavItems returns the shared navItems field, and the next call
                            // clears it. The addAll calls therefore copy each result before the
                            // next build.
                            items.addAll(buildNavItems(allGames,false));
                        }
                        view.showNavItems(items);
                        view.showKeywords(indexNames);
                    }else{
                        view.showState(6);
                    }
                }
            }
            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                view.showState(2);
                // The content state comes first, so a mapped error state from showError replaces
                // it afterwards.
                view.showError(true,httpCode,message);
            }
        });
    }

    /**
     * Returns null for null panels. Otherwise it returns the navItems field itself, refilled by
     * this call.
     */
    public List<NavListItemVo> buildNavItems(List<PanelListVo> panels, boolean isCandidate){
        if(null == panels){
            return null;
        }
        navItems.clear();
        for (PanelListVo panelList : panels) {
            if(null == panelList){
                continue;
            }
            if(isCandidate){
                if(!TextUtils.isEmpty(panelList.name)){
                    // The index letter is the first UTF-16 char of the panel name. It is stored
                    // both in indexNames and on the header's meta, so picking it in the side bar
                    // finds this header.
                    indexNames.add(panelList.name.substring(0,1));
                    NavListItemVo item = new NavListItemVo();
                    item.name = panelList.name;
                    item.type = 1;
                    item.meta = new NavListItemMetaVo();
                    item.meta.indexName = panelList.name.substring(0,1);
                    navItems.add(item);
                }

            }
            if(!isCandidate){
                List<NavListItemVo> list = panelList.items;
                if(null != list){
                    // group items by upper-cased index letter, others go under "\uff03"
                    TreeMap<String,ArrayList<NavListItemVo>> headerGames = new TreeMap<>();
                    for (NavListItemVo item : list) {
                        if(null != item && null != item.meta){
                            if(!QueryParser.isLetter(item.meta.indexName)){
                                item.meta.indexName = "\uff03";
                            }else{
                                item.meta.indexName = item.meta.indexName.toUpperCase();
                            }
                            // The first item for a key creates the group, with a type 3 header
                            // that shares that item's meta. Later items with the same key are
                            // appended to the group. Items that are null or have a null meta are
                            // dropped.
                            if(null != headerGames.get(item.meta.indexName)){
                                headerGames.get(item.meta.indexName).add(item);
                            }else{
                                ArrayList<NavListItemVo> group = new ArrayList<>();
                                NavListItemVo header = new NavListItemVo();
                                header.name = item.meta.indexName;
                                header.meta = item.meta;
                                header.type = 3;
                                group.add(header);
                                group.add(item);
                                headerGames.put(header.meta.indexName,group);
                            }
                        }
                    }
                    for (ArrayList<NavListItemVo> group : headerGames.values()) {
                        navItems.addAll(group);
                    }
                }
            }
            if(isCandidate && null != panelList.items){
                // Candidate items follow their header in server order; a panel with null items
                // adds only its header. A panel with an empty name adds its items with no header.
                navItems.addAll(panelList.items);
            }
        }
        return navItems;
    }
}
