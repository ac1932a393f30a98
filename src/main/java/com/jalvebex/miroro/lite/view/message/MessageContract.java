/*
 * Pairs the message list screen with its presenter. The presenter refreshes or pages the list, and
 * the view shows a fresh page, appends a further page, or reports a failed request.
 */
package com.jalvebex.miroro.lite.view.message;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.base.lifecycle.Presenter;
import com.jalvebex.miroro.lite.bean.CSMessageVo;

interface MessageContract
{
    interface MessageView extends Presenter<MessagePresenter>
    {
        void showMessages(CSMessageVo vo);

        void showMoreMessages(CSMessageVo vo);

        void onRefreshFailed();
    }

    interface MessagePresenter extends Lifecycle
    {
        void refresh();

        void loadMore();
    }

}
