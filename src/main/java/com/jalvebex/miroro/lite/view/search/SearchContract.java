/*
 * Defines the view and presenter pair for the suggestion screen: the view shows a state code and
 * clears or replaces a string list, and the presenter adds nothing beyond Lifecycle.
 */
package com.jalvebex.miroro.lite.view.search;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.base.lifecycle.Presenter;

import java.util.List;

interface SearchContract {
    interface SearchView extends Presenter<SearchPresenter> {
        /**
         * 更新加载状态
         */
        void showState(int state);

        /**
         * 清除内容
         */
        void clearItems();

        /**
         * 更新列表项
         */
        void showItems(List<String> navList);
    }

    interface SearchPresenter extends Lifecycle {

    }
}
