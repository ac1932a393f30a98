/*
 * The contract between the search result screen and its presenter: SearchResultFragment implements
 * View2 and SearchResultPresenter implements Presenter, and each holds the other through
 * setPresenter.
 */
package com.jalvebex.miroro.lite.view.search;

import com.jalvebex.miroro.lite.base.BaseContract;
import com.jalvebex.miroro.lite.bean.SearchPanelsVo;

import java.util.List;

interface SearchContract2 {

    interface Presenter extends BaseContract.Lifecycle {
        void subscribe(String targetKey, long uid, int position);

        /**
         * Fills items from a first page's panels, mixing header entries and result entries in one
         * raw list.
         */
        void collectItems(List items, List<SearchPanelsVo> panels);

        void loadResults(boolean loadMore, boolean silent);
    }

    interface View2 extends BaseContract.BaseView<Presenter> {
        void showState(int state);

        void showErrorTip(int what, String errorMessage);

        void showLoginRequired();

        void showResults(List<SearchPanelsVo> panels, boolean loadMore);

        void showError(boolean noData, int errorCode, String errorMessage);

        void markSubscribed(int position);
    }
}
