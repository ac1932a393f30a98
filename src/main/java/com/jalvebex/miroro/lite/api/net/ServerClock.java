/*
 * Estimates server time by pairing one server timestamp with the elapsedRealtime at which it was
 * taken, then adding the time elapsed since. A pair is reused for five minutes; after that,
 * getTimestamp drops it and fetches again through HttpClient. peekTimestamp never fetches and
 * falls back to the device wall clock. Reads and writes of the pair happen under the instance
 * lock.
 */
package com.jalvebex.miroro.lite.api.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.net.qos.QosReportParams;
import com.jalvebex.miroro.lite.utils.AppLogger;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 服务器时间同步
 */
public class ServerClock {

	private static ServerClock instance = new ServerClock();

	/**
	 * Both bases are -1 when no sync is held; the pair counts as set only when both differ from
	 * -1.
	 */
	private long serverTimeBase;
	private long localTimeBase;
	private long validityMillis;

	private final Pattern digitsPattern = Pattern.compile("^\\d+");

	public ServerClock() {
		serverTimeBase = -1;
		localTimeBase = -1;
		// 5 * 60 s = 300000 ms.
		validityMillis = TimeUnit.SECONDS.toMillis(5 * 60);
	}

	public static ServerClock getInstance() {
		return instance;
	}

	/**
	 * 获取服务器时间
	 */
	public String getTimestamp() {
		boolean enable = false;
		synchronized (this) {
			if (serverTimeBase!= -1 && localTimeBase != -1) {
				// Example: base 1000000 taken at elapsed 50000 gives 1030000 at elapsed 80000.
				// Beyond elapsed 350000 the pair is cleared.
				long duration = SystemClock.elapsedRealtime() - localTimeBase;
				if (duration > validityMillis) {
					serverTimeBase = -1;
					localTimeBase = -1;
				} else {
					enable = true;
				}
			}

			if (enable) {
				//直接返回
				return String.valueOf(serverTimeBase + SystemClock.elapsedRealtime() - localTimeBase);
			}
		}

		// The fetch runs outside the lock, so the blocking network call does not hold it. Two
		// threads may both fetch, and the later one overwrites the pair.
		return fetchServerTime();
	}

	public synchronized String peekTimestamp() {
		if (serverTimeBase == -1 || localTimeBase == -1) {
			return String.valueOf(System.currentTimeMillis());
		}
		return String.valueOf(serverTimeBase + SystemClock.elapsedRealtime() - localTimeBase);
	}

	public void reset() {
		synchronized (this) {
			serverTimeBase = -1;
			localTimeBase = -1;
		}
	}

	/**
	 * A failed request, an empty body, or a body that is not all digits falls back to the device
	 * clock. That local value is still stored as the base for the next five minutes.
	 */
	private String fetchServerTime() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		try {
			HttpResponse resp = HttpClient.get2(ServerConfig.getLiteApiHost() + MiroroApi.timestampPath, null, QosReportParams.newInstance());
			timestamp = resp.data;
		} catch (Exception e) {
			AppLogger.logThrowable("Clock", "fetch timestamp", e);
		}

		// matches() needs the whole string to be digits, so a body like 123abc is rejected.
		if (!isValidTimestamp(timestamp)) {
			timestamp = String.valueOf(System.currentTimeMillis());
		}

		synchronized (this) {
			serverTimeBase = Long.valueOf(timestamp);
			localTimeBase = SystemClock.elapsedRealtime();
			return String.valueOf(serverTimeBase);
		}
	}

	private boolean isValidTimestamp(String timestamp) {
		if (TextUtils.isEmpty(timestamp)) {
			return false;
		}
		// 返回的时间戳为纯数字, 且不为空
		return digitsPattern.matcher(timestamp).matches();
	}
}
