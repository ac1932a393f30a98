/*
 * Defines the contract between the game list fragment, which shows states, pages of games and
 * errors, and the presenter that loads those pages.
 */
package com.jalvebex.miroro.lite.view.search;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.bean.NavListItemVo;

import java.util.List;

interface SearchGameContract {
    interface View2 extends com.jalvebex.miroro.lite.base.lifecycle.Presenter<Presenter> {
        void showState(int state);

        void showItems(List<NavListItemVo> items,boolean isLoadingMore);

        void showError(boolean isSilence, int error_code, String error_str);
    }

    interface Presenter extends Lifecycle {
        /**
         * gameId is the category key. The Boolean flags are unboxed by the presenter, so they must
         * not be null.
         */
        void loadGames(String gameId,Boolean isLoadingMore,Boolean isRefreshing,String from);
    }
}
