/*
 * Before parsing, stores the raw card JSON in UserProfileCache under the user id, so
 * UserCardDialog can show it immediately next time. Ids of zero or below are parsed but never
 * cached.
 */
package com.jalvebex.miroro.lite.view.usercard;

import com.jalvebex.miroro.lite.api.cache.UserProfileCache;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;

/**
 * Caches the returned user card data and hands the parsed card to subclasses.
 */
public abstract class UserCardCallback extends DefaultKSHttpCallback {
    private long userId;

    public UserCardCallback(long aUid) {
        userId = aUid;
    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {
        if (userId > 0) {
            UserProfileCache.getInstance().saveUserCard(userId, data);
        }
        // The same data string is parsed with fastjson into the card passed to onUserCard.
        UserCardFullVo ucard = com.alibaba.fastjson.JSON.parseObject(data, UserCardFullVo.class);
        onUserCard(ucard);
    }

    public abstract void onUserCard(UserCardFullVo userCard);

}
