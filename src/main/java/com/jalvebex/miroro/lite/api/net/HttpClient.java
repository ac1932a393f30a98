/*
 * Wraps one shared OkHttpClient for the app's API calls: blocking GETs that fill an HttpResponse,
 * async GET and form POST that hand an HttpResponse to a callback, URL query building, and file
 * downloads. Each request method calls init first, which builds the client once with fixed
 * timeouts, the host-ip and sign interceptors, and a default User-Agent header. Requests built
 * here are tagged with a QosReportParams. Its allowEmpty flag decides whether empty parameter
 * values are sent, and its respType decides whether a 200 body is read as JSON for its code field.
 * The blocking GET repeats itself once when that code is 602.
 */
package com.jalvebex.miroro.lite.api.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jalvebex.miroro.lite.http.callback.DefaultHttpCallback;
import com.jalvebex.miroro.lite.http.callback.DefaultHttpDownloadCallback;
import com.jalvebex.miroro.lite.http.callback.FileDownloadCallback;
import com.jalvebex.miroro.lite.http.callback.KSHttpCallback;
import com.jalvebex.miroro.lite.api.net.interceptor.HostIpInterceptor;
import com.jalvebex.miroro.lite.api.net.interceptor.SignInterceptor;
import com.jalvebex.miroro.lite.api.net.qos.QosReportParams;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.IoUtils;
import com.jalvebex.miroro.lite.utils.device.DeviceInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Url请求工具
 */
public class HttpClient {

	/**
	 * Created lazily by init and shared by all requests; null until the first init call.
	 */
	private static OkHttpClient client = null;

	/**
	 * Headers copied onto every request by applyHeaders; only filled inside init.
	 */
	private static final Map<String, String> defaultHeaders = new HashMap<String, String>();

	/**
	 * Used by enqueue2 when the caller passes no callback.
	 */
	private static final Callback defaultCallback = new DefaultHttpCallback();

	/**
	 * Synchronized so concurrent first calls build only one client. Later calls return at once
	 * because client is already non-null.
	 */
	public static synchronized void init() {
		if (client == null) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(10, TimeUnit.SECONDS)
					.writeTimeout(10, TimeUnit.SECONDS)
					.retryOnConnectionFailure(true)
					.addNetworkInterceptor(new HostIpInterceptor())
					.addInterceptor(new SignInterceptor());

			// In debug builds, requests can be inspected through Stetho, and request and response
			// headers are logged under HttpLogger. Bodies are not logged at the HEADERS level.
			if (AppUtils.isDebugEnabled()) {
				builder.addNetworkInterceptor(new StethoInterceptor());
				final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
					@Override
					public void log(String message) {
						Log.d("HttpLogger", message);
					}
				});
				logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
				builder.addInterceptor(logging);
			}

			client = builder.build();

			// If DeviceInfo is not available here, no User-Agent is added. Because client is
			// already set, later init calls will not add it either.
			DeviceInfo deviceInfo = DeviceInfo.getInstance();
			if (deviceInfo != null) {
				defaultHeaders.put("User-Agent", "Android MiroroLite/" + deviceInfo.getVersionName());
			}
		}
	}

	public static OkHttpClient getClient() {
		return client;
	}

	/**
	 * Uses header(), which replaces any same-named header already on the builder instead of adding
	 * a second one.
	 */
	private static Request.Builder applyHeaders(Request.Builder builder) {
		Set<Map.Entry<String, String>> entries = defaultHeaders.entrySet();
		for (Map.Entry<String, String> header : entries) {
			builder.header(header.getKey(), header.getValue());
		}
		return builder;
	}

	/**
	 * get 请求, 使用默认参数
	 *
	 * @param url 完整的网络连接
	 * @return 请求数据
	 */
	public static HttpResponse get3(@NonNull String url) {
		// Passes null params and the shared default QoS settings.
		return get2(url, null, QosReportParams.getDefault());
	}

	/**
	 * 网络请求, get方式
	 *
	 * @param url       请求url
	 * @param params    请求的参数
	 * @param qosParams 服务质量校验工具
	 * @return 请求结果
	 */
	public static HttpResponse get2(@NonNull String url, Map<String, Object> params, QosReportParams qosParams) {
		// Enables the single retry that executeGet performs on code 602.
		return executeGet(url, params, qosParams, true);
	}

	/**
	 * Request failures are stored in result.exception instead of being thrown, and result.code
	 * stays -1 unless a response arrived. A null qosReportParams is replaced by a fresh instance,
	 * but the retry receives the original argument and resolves it again.
	 */
	private static HttpResponse executeGet(@NonNull String url, Map<String, Object> params, QosReportParams qosReportParams, boolean allowRetryForSessionExpire) {
		init();

		QosReportParams qosParams = (qosReportParams != null) ? qosReportParams : QosReportParams.newInstance();

		HttpResponse result = new HttpResponse();
		result.url = url;
		result.params = params;

		// An empty URL, or one OkHttp cannot parse, returns early: no request is sent and code
		// stays -1.
		if (TextUtils.isEmpty(url)) {
			result.exception = new IllegalArgumentException("Url is null");
			return result;
		}

		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl== null) {
			result.exception = new IllegalArgumentException("HttpUrl parse is null : "+url);
			return result;
		}

		// 添加附加参数
		if (params != null && !params.isEmpty()) {
			HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
			Set<Map.Entry<String, Object>> entries = params.entrySet();
			for (Map.Entry<String, Object> entry : entries) {
				// 跳过空key
				String key = entry.getKey();
				if (TextUtils.isEmpty(key)) {
					continue;
				}

				Object value = entry.getValue();
				String valueStr = (value == null) ? "" : value.toString();

				if (qosParams.allowEmpty) {
					// 无论是否为空都传递
					urlBuilder.addQueryParameter(key, valueStr);
				} else {
					if (!TextUtils.isEmpty(valueStr)) {
						urlBuilder.addQueryParameter(key, valueStr);
					}
				}
			}

			httpUrl = urlBuilder.build();
		}

		// 构造Request
		Request request = applyHeaders(new Request.Builder().url(httpUrl).get()).tag(qosParams).build();
		Response response = null;

		try {
			// uptimeMillis pauses in deep sleep, so requestTime and responseTime are meaningful
			// only relative to each other.
			result.requestTime = SystemClock.uptimeMillis();
			response = client.newCall(request).execute();
			result.code = response.code();
			result.hostIp = response.header("miroro_host_ip");

			// Only a 200 response has its body read. For any other status, data stays null and
			// code is the HTTP status.
			if (result.code == HttpURLConnection.HTTP_OK) {
				ResponseBody body = response.body();
				result.data = body.string();
				// May replace the HTTP 200 with the code field of a JSON body; that value is what
				// the 602 check below sees.
				parseResultCode(result, qosParams.respType);
			}
		} catch (Exception e) {
			result.exception = e;
		} finally {
			// Runs on success and on failure, so the response time is always set and the response
			// is closed.
			result.responseTime = SystemClock.uptimeMillis();
			IoUtils.closeQuietly(response);
		}

		// Retries exactly once: the recursive call passes false, so a second 602 is returned as
		// is.
		if (allowRetryForSessionExpire && result.code == 602) {
			return executeGet(url, params, qosReportParams, false);
		}
		return result;
	}

	public static void getAsync(@NonNull String url) {
		getAsync(url, null, QosReportParams.getDefault(), null);
	}

	public static void getAsync(@NonNull String url, KSHttpCallback callback) {
		getAsync(url, null, QosReportParams.getDefault(), callback);
	}

	/**
	 * 异步网络请求 get方式
	 *
	 * @param url      请求url
	 * @param params   请求参数
	 * @param callback 请求结果回调
	 */
	public static void getAsync(@NonNull String url, Map<String, Object> params, KSHttpCallback callback) {
		getAsync(url, params, QosReportParams.getDefault(), callback);
	}

	/**
	 * 异步网络请求 get方式
	 *
	 * @param url       请求url
	 * @param params    请求参数
	 * @param qosParams 服务质量校验工具
	 * @param callback  请求结果回调
	 */
	public static void getAsync(@NonNull String url, Map<String, Object> params, QosReportParams qosParams, KSHttpCallback callback) {
		// Builds the query URL the same way executeGet does. Validation errors are delivered
		// synchronously through callback.onResult, and the call runs on OkHttp's dispatcher with a
		// DefaultHttpCallback holding the result and callback. This path does no 602 retry.
		init();

		QosReportParams qosReportParams = (qosParams != null) ? qosParams : QosReportParams.newInstance();

		HttpResponse result = new HttpResponse();

		result.url = url;
		result.params = params;

		if (TextUtils.isEmpty(url)) {
			result.exception = new IllegalArgumentException("Url is null");
			if (callback != null) {
				callback.onResult(result);
			}
			return;
		}

		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl== null) {
			result.exception = new IllegalArgumentException("HttpUrl parse is null : "+url);
			if (callback != null) {
				callback.onResult(result);
			}
			return;
		}

		// 添加附加参数
		if (params != null && !params.isEmpty()) {
			HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
			Set<Map.Entry<String, Object>> entries = params.entrySet();
			for (Map.Entry<String, Object> entry : entries) {
				// 跳过空key
				String key = entry.getKey();
				if (TextUtils.isEmpty(key)) {
					continue;
				}

				Object value = entry.getValue();
				String valueStr = (value == null) ? "" : value.toString();

				if (qosReportParams.allowEmpty) {
					// 无论是否为空都传递
					urlBuilder.addQueryParameter(key, valueStr);
				} else {
					if (!TextUtils.isEmpty(valueStr)) {
						urlBuilder.addQueryParameter(key, valueStr);
					}
				}
			}

			httpUrl = urlBuilder.build();
		}

		// 构造Request
		Request request = applyHeaders(new Request.Builder().url(httpUrl).get()).tag(qosReportParams).build();
		result.requestTime = SystemClock.uptimeMillis();
		// onStart is invoked on the calling thread after the call has been enqueued.
		client.newCall(request).enqueue(new DefaultHttpCallback(result, qosParams, callback));
		if (callback != null) {
			callback.onStart();
		}
	}

	/**
	 * 异步网络请求 post方式
	 *
	 * @param url       请求路径
	 * @param params    请求参数
	 * @param callback  结果回调
	 */
	public static void postAsync(@NonNull String url, Map<String, Object> params, KSHttpCallback callback) {
		postAsync(url, params, QosReportParams.getDefault(), callback);
	}

	/**
	 * 异步请求
	 *
	 * @param url       请求路径
	 * @param params    请求参数
	 * @param qosParams 服务质量校验工具
	 * @param callback  结果回调
	 */
	public static void postAsync(@NonNull String url, Map<String, Object> params, QosReportParams qosParams, KSHttpCallback callback) {
		// Same validation and callback rules as getAsync, but parameters go into a form-encoded
		// body and the URL is used unchanged.
		init();

		QosReportParams qosReportParams = (qosParams != null) ? qosParams : QosReportParams.newInstance();

		HttpResponse result = new HttpResponse();

		result.url = url;
		result.params = params;

		if (TextUtils.isEmpty(url)) {
			result.exception = new IllegalArgumentException("Url is null");
			if (callback != null) {
				callback.onResult(result);
			}
			return;
		}

		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl== null) {
			result.exception = new IllegalArgumentException("HttpUrl parse is null : "+url);
			if (callback != null) {
				callback.onResult(result);
			}
			return;
		}

		Request.Builder builder = applyHeaders(new Request.Builder().url(httpUrl));
		// An empty form body is still built when params are null or empty, so the request is
		// always a POST.
		FormBody.Builder bodyBuilder = new FormBody.Builder();
		if (params != null && !params.isEmpty()) {
			Set<Map.Entry<String, Object>> entries = params.entrySet();
			for (Map.Entry<String, Object> entry : entries) {
				String key = entry.getKey();
				if (TextUtils.isEmpty(key)) {
					continue;
				}
				Object value = entry.getValue();
				String valueStr = (value == null) ? "" : value.toString();
				if (qosReportParams.allowEmpty) {
					// 无论是否为空都传递
					bodyBuilder.add(key, valueStr);
				} else {
					if (!TextUtils.isEmpty(valueStr)) {
						bodyBuilder.add(key, valueStr);
					}
				}
			}
		}

		Request request = builder.post(bodyBuilder.build()).tag(qosReportParams).build();
		result.requestTime = SystemClock.uptimeMillis();
		client.newCall(request).enqueue(new DefaultHttpCallback(result, qosParams, callback));
		if (callback != null) {
			callback.onStart();
		}
	}

	/**
	 * 以 call 的请求重新发起一次异步请求
	 *
	 * @param call     原请求
	 * @param callback 结果回调
	 */
	public static void enqueue2(@NonNull Call call, Callback callback) {
		// Sends a new call carrying an existing call's request on the shared client. Only
		// request() is read from the given call, so a call that has already run can be sent again.
		init();
		Request request = call.request();
		// callback 为空时使用默认回调
		Callback confirmedCallback = callback == null ? defaultCallback : callback;
		client.newCall(request).enqueue(confirmedCallback);
	}

	/**
	 * 解析请求返回的结果码
	 */
	private static void parseResultCode(@NonNull HttpResponse result, @NonNull String respType) {
		// Null or empty data leaves the code unchanged.
		if (!TextUtils.isEmpty(result.data)) {
			JSONObject jsonData = null;
			try {
				// 解析json是否有code
				if ("JSON".equals(respType)) {
					jsonData = JSON.parseObject(result.data);
				}
			} catch (Exception e) {
				AppLogger.logThrowable("HttpUtils", "parseResultCode " + result.data + ", respType = " + respType, e);
			}
			if (jsonData != null && jsonData.containsKey("code")) {
				// A body such as {"code":602} sets result.code to 602.
				result.code = jsonData.getIntValue("code");
			}
		}
	}

	/**
	 * 向url后面拼接参数
	 */
	public static String appendParams(String url, Map<String, Object> params) {
		// Returns the input unchanged for an empty URL or no params, and further down for a URL
		// OkHttp cannot parse.
		if (TextUtils.isEmpty(url) || params == null || params.size() == 0) {
			return url;
		}

		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			AppLogger.logTagged("HttpUtils", "pack h5 url, parse failed:" + url);
			return url;
		}

		HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
		Set<Map.Entry<String, Object>> entries = params.entrySet();
		for (Map.Entry<String, Object> entry : entries) {
			String key = entry.getKey();
			if (TextUtils.isEmpty(key)) {
				continue;
			}

			Object value = entry.getValue();
			String valueStr = (value == null) ? "" : value.toString();
			// Unlike the request methods, empty values are always skipped here, whatever the QoS
			// setting.
			if (!TextUtils.isEmpty(valueStr)) {
				urlBuilder.setQueryParameter(key, valueStr);
			}
		}

		return urlBuilder.toString();
	}

	/**
	 * get 请求获取大文件
	 *
	 * @param url      完整的网络连接
	 * @param callback 下载文件的状态回调
	 */
	public static void getAsyncResult(String url, @NonNull FileDownloadCallback callback) {
		// The callback is required. Validation errors go straight to onError with a null call, and
		// a fresh QoS instance tags the GET instead of the shared default.
		init();

		HttpResponse result = new HttpResponse();
		result.url = url;

		if (TextUtils.isEmpty(url)) {
			callback.onError(null, new IllegalArgumentException("Url is null"));
			return;
		}

		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl== null) {
			callback.onError(null, new IllegalArgumentException("HttpUrl parse is null : "+url));
			return;
		}

		Request.Builder builder = applyHeaders(new Request.Builder().url(httpUrl));
		QosReportParams qosReportParams = QosReportParams.newInstance();
		Request request = builder.tag(qosReportParams).build();

		result.requestTime = SystemClock.uptimeMillis();
		Call call = client.newCall(request);
		call.enqueue(new DefaultHttpDownloadCallback(result, qosReportParams, callback));
		callback.onStart();
	}

	/**
	 * 下载文件到指定位置
	 *
	 * @param url  网络文件地址
	 * @param outs 输出
	 * @return true 下载成功false 下载失败
	 */
	public static boolean downloadTo(String url, OutputStream outs) {
		// Reports only success or failure. Any throwable, including one from Request.Builder.url
		// on a malformed URL, returns false.
		if (TextUtils.isEmpty(url) || outs == null) {
			return false;
		}

		init();
		Response response = null;
		InputStream ins = null;

		// 开始请求下载文件
		try {
			// 构造Request
			Request request = applyHeaders(new Request.Builder().url(url).tag(QosReportParams.newInstance())).build();
			response = client.newCall(request).execute();
			// A non-200 status returns false with nothing written, and the finally block still
			// closes everything.
			if (response.code() != 200) {
				return false;
			}

			// Copies the body in 30 KB chunks, so a large file is never held in memory at once.
			final byte[] buf = new byte[30 * 1024];
			int readSize = 0;
			ins = response.body().byteStream();
			while ((readSize = ins.read(buf)) != -1) {
				outs.write(buf, 0, readSize);
			}
			outs.flush();
		} catch (Throwable e) {
			return false;
		} finally {
			// Closes the caller's output stream as well, on success and on failure, so outs cannot
			// be written to after this call.
			IoUtils.closeQuietly(ins, outs, response);
		}

		return true;
	}

}
