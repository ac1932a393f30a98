/*
 * Base HTTP callback for room danmu polling: subclasses receive results through onDanmu, both
 * result hooks do nothing here, and roomId is set only by the one-argument constructor.
 */
package com.jalvebex.miroro.lite.timer.listener;

import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;

/**
 * <p>
 * 房间弹幕轮询任务监听器
 */
public abstract class DanmuListener extends DefaultKSHttpCallback
{
    protected String roomId;

    public DanmuListener()
    {

    }

    public DanmuListener(String room)
    {
        roomId = room;
    }

    public abstract void onDanmu(DanmuFullVo item);

    @Override
    public void onResultWithData(String responseBodyString, String message, String data)
    {

    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message)
    {

    }
}
