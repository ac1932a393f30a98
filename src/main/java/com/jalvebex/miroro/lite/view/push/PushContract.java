/*
 * Declares the two sides of the push settings screen. The presenter side pages the subscription
 * list, buffers per-item push flags until commitChanges, and holds the master and night switches,
 * which it can also fetch from the server. The view side receives full lists, appended pages and
 * switch refreshes.
 */
package com.jalvebex.miroro.lite.view.push;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.base.lifecycle.Presenter;
import com.jalvebex.miroro.lite.bean.PushListItemVo;
import com.jalvebex.miroro.lite.bean.PushListVo;

import java.util.List;

interface PushContract {
    interface PushPresenter extends Lifecycle {
        /**
         * ----------对list的操作-------------
         */
        //刷新，重新拉取列表
        void refresh();

        //加载更多
        void loadMore();
        //提交所有的更改
        void commitChanges();

        //记录某个条目的推送开关
        void setItemPushFlag(int position,boolean clickState);

        /**
         * ---------对开关的操作--------------
         */
        //获取提醒总开关
        boolean isMasterPushOn();
        //设置提醒总开关
        void setMasterPush(boolean masterSwitch);
        //获取是否夜间免推
        boolean isNoDisturbOn();
        //设置是否夜间免推
        void setNoDisturb(boolean nodistrub);

        /**
         * ---------对服务器开关的操作--------------
         */
        //拉取提醒总开关
        void fetchMasterPush();
        //拉取是否夜间免推
        void fetchNoDisturb();
    }

    /**
     * The presenter calls setPresenter and isAttached on this view, and PushFragment supplies
     * both.
     */
    interface PushListView extends Presenter<PushPresenter>{
        //将拉取的列表显示到界面上
        void showItems(List<PushListItemVo> pushListItems);
        //单页显示，一般为加载更多后调用
        void showPage(PushListVo pushListPage);
        //仅勾选状态的总开关、夜间的会出现变化的状态更改
        void refreshChecks();
    }
}
