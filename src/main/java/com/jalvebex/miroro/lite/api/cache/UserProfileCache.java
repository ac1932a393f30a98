/*
 * Stores and reads a user's profile card as JSON in the default key-value preferences, one entry
 * per uid, keyed by a fixed prefix followed by the uid.
 */
package com.jalvebex.miroro.lite.api.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.utils.KvPreferences;

/**
 * 用户个人页面缓存
 */
public class UserProfileCache {

	private static final UserProfileCache instance = new UserProfileCache();

	private UserProfileCache() {
	}

	public static UserProfileCache getInstance() {
		return instance;
	}

	/**
	 * Returns null when no entry or an empty string is stored; otherwise the stored JSON is parsed
	 * into a UserCardFullVo.
	 */
	public UserCardFullVo loadUserCard(long uid) {
		String json = KvPreferences.getDefault().getString("DISK_CACHE_KEY_USER_PROFILE_PREFIX" + uid);
		if (!TextUtils.isEmpty(json)) {
			return JSON.parseObject(json, UserCardFullVo.class);
		}

		return null;
	}

	public void saveUserCard(long uid, String json) {
		// Empty input is ignored, so any card already saved for that uid stays in place.
		if (!TextUtils.isEmpty(json)) {
			KvPreferences.getDefault().put("DISK_CACHE_KEY_USER_PROFILE_PREFIX" + uid, json).commit2();
		}
	}
}
