/*
 * Declares the package-private contract between the main list screen and its presenter. View2 is
 * the rendering side, taking ads, nav list pages, player, room, danmu and user card data to show,
 * plus a few state queries. Presenter is the logic side, receiving list and room events from the
 * view and answering questions about nav items and rooms; it also extends the base Lifecycle
 * interface.
 */
package com.jalvebex.miroro.lite.view.main;

import com.jalvebex.miroro.lite.bean.AdItemVo;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.RoomExpandFullVo;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;

import java.util.List;

interface MainContract {
    /**
     * Besides show calls, the view answers queries (isRefreshing, isEmpty, getSubNavItems) so the
     * presenter can read its current state.
     */
    interface View2 extends com.jalvebex.miroro.lite.base.mvp.BaseView<Presenter> {
        void showAds(List<AdItemVo> ads);
        /**
         * showNavList and showMoreNavList share the same arguments; the second is the paging
         * counterpart of the first.
         */
        void showNavList(boolean isBG, List<NavListItemVo> items);
        boolean isRefreshing();
        void showMoreNavList(boolean isBG, List<NavListItemVo> items);
        void hideLoading();
        void showEmpty();
        boolean isEmpty();
        void refreshView();
        void showNavItem(NavListItemVo item);
        void showNavDetail(NavListItemVo item);
        void showPlayer(String auid, boolean autoShow, String roomId, tv.miroro.record.player.lite.PlayerListener listener);
        void showRoomInfo(String auid,RoomFullVo vo);
        void showRoomAction(String auid, int show, String url);
        void showRoomExpand(String auid, RoomExpandFullVo vo);
        void showMessage(int type, String data);
        void showDanmu(DanmuFullVo vo);
        void showPkInfo(DanmuPKInfoVo info);
        void showDanmuItems(DanmuItemsVo items);
        void showUserCard(UserCardFullVo vo);
        List<NavListItemVo> getSubNavItems(NavListItemVo item);
    }

    /**
     * Methods starting with "is" or "get" are queries the view calls while rendering; the "on"
     * methods report user and player events back.
     */
    interface Presenter extends com.jalvebex.miroro.lite.base.lifecycle.Lifecycle {

        boolean isNavItemPinned(NavListItemVo item);

		NavListItemVo getCurrentNavItem();

        boolean isRoomValid(String roomId);

        boolean isLoggedIn();

        void onRefresh();

        boolean isNavItemVisible(NavListItemVo averageItem);

        void setRefreshing(boolean mIsRefreshing);

        boolean isRoomClosed(String auid);

        /**
         * Takes the start time of the timed action as epoch-style long alongside its string key.
         */
        void onTimedAction(String s, long startTime);

        boolean isNavItemSelected(boolean isShow, NavListItemVo item);

        void onNavItemLongClick(NavListItemVo item);

        void onLoadingChanged(boolean flag);

        void onStatusChanged(boolean isShown, String auid);

        void onDanmuSent(boolean flag, String auid, String s, DanmuItemsVo bean);

        void onAction(long auid, String type);

        void onNavItemClick(NavListItemVo item);

        void onNavItemShow(NavListItemVo item);

        boolean isNavItemExpanded(NavListItemVo item);

        void onNavItemHide(NavListItemVo item);

        List<DanmuItemsVo> getDanmuItems();

        void onNavItemSelect(NavListItemVo item);
    }
}
