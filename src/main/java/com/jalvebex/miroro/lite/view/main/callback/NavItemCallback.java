/*
 * Refreshes a navigation item in place from a server response. The parsed item is merged into the
 * one given at construction, and that item's previous sc value is restored when the merge leaves
 * it empty. Result-code callbacks do nothing.
 */
package com.jalvebex.miroro.lite.view.main.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.utils.bean.NavListItemUtils;

public class NavItemCallback extends DefaultKSHttpCallback {
    protected NavListItemVo navItem;

    public NavItemCallback(NavListItemVo item) {
        super();
        this.navItem = item;
    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {
        NavListItemVo vo = JSON.parseObject(data, NavListItemVo.class);
        // Read before merging so it can be put back if the merge clears it.
        String sk = navItem.getSc();
        NavListItemUtils.merge(navItem, vo);
        if (navItem != null && TextUtils.isEmpty(navItem.getSc())) {
            navItem.setSc(sk);
        }
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message) {

    }
}
