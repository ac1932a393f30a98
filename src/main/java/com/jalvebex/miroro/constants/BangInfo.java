/*
 * Plain data holder: text counts, three long point values, an int level and page data.
 */
package com.jalvebex.miroro.constants;

public class BangInfo {
    public String mOnlineCount;
    public String mReceivePoint;
    public String mSubscriberCount;
    public long mCurPoint;
    public long mStartPoint;
    public long mEndPoint;
    public int mLevel;
    public String mRoomH5Data;
}
