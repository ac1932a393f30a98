/*
 * Pairs a country name with its numeric area code.
 */
package com.jalvebex.miroro.lite.bean;

public class AreaCodeVo {
    public String country;
    public int areaCode;
}
