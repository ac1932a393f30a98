/*
 * A keyword paired with two integer codes for replace type and value type.
 */
package com.jalvebex.miroro.lite.bean;

public class AdReplaceVo
{
    public String keyword;

    public int replaceType;

    public int replaceValueType;
}
