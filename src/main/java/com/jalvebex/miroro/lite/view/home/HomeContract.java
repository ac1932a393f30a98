/*
 * Declares the MVP pairing for the home screen: the view shows a space detail, a user and pages of
 * timeline entries, and the presenter adds a refresh toggle to the lifecycle callbacks.
 */
package com.jalvebex.miroro.lite.view.home;

import com.jalvebex.miroro.lite.base.mvp.BaseView;
import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.bean.SpaceDetailVo;
import com.jalvebex.miroro.lite.bean.TimelineVo;
import com.jalvebex.miroro.lite.bean.UserVo;

import java.util.List;

public interface HomeContract {
    interface View extends BaseView<HomeContract.Presenter> {
        void showSpaceDetail(SpaceDetailVo spaceDetail);

        void showUser(UserVo user);

        /**
         * refresh tells the view whether this page replaces the list; adapterItemCount passes the
         * adapter size that goes with the call.
         */
        void showTimeline(boolean refresh, int adapterItemCount, List<TimelineVo> timeline);
    }

    interface Presenter extends Lifecycle {
        void setRefreshing(boolean refreshing);
    }
}
