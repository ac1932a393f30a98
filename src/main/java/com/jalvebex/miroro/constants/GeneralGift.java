/*
 * Plain gift record with no logic: id, type, texts and images for display, a tag list, and whether
 * it is selected.
 */
package com.jalvebex.miroro.constants;

import java.util.List;

public class GeneralGift {
    public int mId;
    /**
     * 1 and 2 can be selected.
     */
    public int mType;
    public String mIcon;
    public String mCornerImage;
    public String mName;
    public String mDesc;
    public String mDisplayDesc;
    public String mGroupName;
    public String mExpiredTimeDesc;
    public String mWorthDesc;
    public boolean mSelectFlag;
    public List<String> mTagLists;
}
