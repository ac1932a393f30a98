/*
 * Loads the message list page by page through MiroroApi, passing a breakpoint cursor that each
 * successful response replaces. refresh resets the cursor and sends the first request; loadMore
 * sends whatever cursor the last response left. Both hand parsed results to the view. Responses
 * are dropped once the view is no longer attached, and a null parse result changes neither the
 * cursor nor the view.
 */
package com.jalvebex.miroro.lite.view.message;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.CSMessageVo;
import com.jalvebex.miroro.lite.utils.AppLogger;

public class MessagePresenterImpl implements MessageContract.MessagePresenter
{
    private String breakpoint;
    private MessageContract.MessageView view;

    public MessagePresenterImpl(@NonNull MessageContract.MessageView messageView)
    {
        this.view = messageView;
        // Construction wires both sides: the view receives this presenter through attach, so
        // creating the presenter is all the setup needed.
        view.attach(this);
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void refresh()
    {
        // Reset before the call so the request carries the reset cursor, not one left over from
        // earlier paging.
        breakpoint = "";
        MiroroApi.getPlayMessageList(new DefaultKSHttpCallback()
        {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data)
            {
                if(view == null || !view.isAttached())
                {
                    return;
                }
                AppLogger.logValue("message  ", " onSuccess " + responseBodyString);
                CSMessageVo messageData = JSON.parseObject(data, CSMessageVo.class);
                if(messageData != null)
                {
                    // breakpoint is shared by refresh and loadMore, so whichever response arrives
                    // last sets the cursor for the next loadMore.
                    breakpoint = messageData.getBreakpoint();
                    view.showMessages(messageData);
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message)
            {
                if(view == null || !view.isAttached())
                {
                    return;
                }
                view.onRefreshFailed();
            }
        }, breakpoint);
    }

    @Override
    public void loadMore()
    {
        MiroroApi.getPlayMessageList(new DefaultKSHttpCallback()
        {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data)
            {
                if(view == null || !view.isAttached())
                {
                    return;
                }
                AppLogger.logValue("message  ", " 加载更多 " + responseBodyString);
                CSMessageVo messageData = JSON.parseObject(data, CSMessageVo.class);
                if(messageData != null)
                {
                    breakpoint = messageData.getBreakpoint();
                    view.showMoreMessages(messageData);
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message)
            {
                if(view == null || !view.isAttached())
                {
                    return;
                }
                // Load-more failures reuse onRefreshFailed, since the view has no separate failure
                // callback.
                view.onRefreshFailed();
            }
        }, breakpoint);
    }
}
