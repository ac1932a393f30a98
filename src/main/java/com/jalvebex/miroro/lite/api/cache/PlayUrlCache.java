/*
 * Holds one process-wide set of playback data: the last play address and its detail, a play key, a
 * session token, and two timestamps. Values are only stored and returned. Nothing here checks
 * expiry or uses the network, so callers must compare loadTime and expireTime themselves.
 */
package com.jalvebex.miroro.lite.api.cache;

import com.jalvebex.miroro.lite.bean.PlayUrlDetailVo;
import com.jalvebex.miroro.lite.bean.PlayUrlVo;

/**
 * 播放地址的本地缓存
 */
public class PlayUrlCache {

	private static final PlayUrlCache instance = new PlayUrlCache();

	/**
	 * 缓存播放地址
	 */
	private PlayUrlVo playUrl;

	private String playKey;
	/**
	 * session token
	 */
	private String token;


	/**
	 * 缓存播放链接数据
	 */
	private PlayUrlDetailVo playUrlDetail;
	/**
	 * 获取播放地址数据的时间
	 */
	private long loadTime;

	/**
	 * 播放token的过期时间
	 */
	private long expireTime;

	public static PlayUrlCache getInstance() {
		return instance;
	}

	/**
	 * Both times start at -1, so callers can tell a value that was never set from a real
	 * timestamp.
	 */
	private PlayUrlCache() {
		loadTime = -1;
		expireTime = -1;
	}

	public void setPlayKey(String playKey) {
		this.playKey = playKey;
	}


	public String getPlayKey() {
		return playKey;
	}


	public void setLoadTime(long loadTime) {
		this.loadTime = loadTime;
	}


	public long getLoadTime() {
		return this.loadTime;
	}


	public void setExpireTime(long time) {
		expireTime = time;
	}


	public long getExpireTime() {
		return expireTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}


	/**
	 * 缓存播放地址
	 *
	 * @param playUrl       播放地址
	 * @param playUrlDetail 播放串
	 */
	public void put(PlayUrlVo playUrl, PlayUrlDetailVo playUrlDetail) {
		this.playUrl = playUrl;
		this.playUrlDetail = playUrlDetail;
	}

	public PlayUrlVo getPlayUrl() {
		return this.playUrl;
	}

	public PlayUrlDetailVo getPlayUrlDetail() {
		return this.playUrlDetail;
	}


	/**
	 * Drops only the address and detail. The play key, token and both times survive a clear.
	 */
	public void clear() {
		this.playUrl = null;
		this.playUrlDetail = null;
	}

}
