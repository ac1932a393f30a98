/*
 * Pairs a presenter that loads the category navigation list with a view that shows a state code,
 * the category items, an error and a keyword list. The view extends Presenter over the presenter
 * type, so each view is typed to its presenter.
 */
package com.jalvebex.miroro.lite.view.search;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.base.lifecycle.Presenter;
import com.jalvebex.miroro.lite.bean.NavListItemVo;

import java.util.ArrayList;
import java.util.List;

interface GameCategoryContract {
    interface GameCategoryPresenter extends Lifecycle {
        /**
         * 加载分类
         */
        void loadNavList();

    }

    interface GameCategoryView extends Presenter<GameCategoryPresenter> {
        /**
         * 更新分类状态
         */
        void showState(int state);

        /**
         * 更新列表项
         */
        void showNavItems(List<NavListItemVo> navList);

        /**
         * 错误页面更新
         */
        void showError(boolean isForceUpdate,int r,String err);

        /**
         * 显示关键词
         */
        void showKeywords(ArrayList<String> keywords);
    }
}
