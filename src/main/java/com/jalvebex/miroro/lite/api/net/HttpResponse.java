/*
 * Mutable record that HttpClient fills for one request: the URL and params, the final code, the
 * body text, timing, the server IP and any exception. Code stays -1 when no response arrived.
 */
package com.jalvebex.miroro.lite.api.net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Http请求返回结果
 */
public class HttpResponse {

	/**
	 * api接口请求的地址
	 */
	public String url;

	/**
	 * api接口请求的参数
	 */
	public Map<String, Object> params;

	/**
	 * 默认请求状态码, HTTP_OK
	 */
	public int defaultCode = HttpURLConnection.HTTP_OK;

	/**
	 * api接口响应的错误码
	 */
	public int code = -1;

	public long duration;

	/**
	 * api接口返回的数据
	 */
	public String data;

	/**
	 * 数据流
	 */
	public InputStream stream;

	/**
	 * 请求开始时间戳
	 */
	public long requestTime;

	/**
	 * 请求结果接收时间戳
	 */
	public long responseTime;

	/**
	 * 服务器连接的ip地址
	 */
	public String hostIp;

	/**
	 * 异常记录
	 */
	public Throwable exception;

	/**
	 * Builds a one-line debug string that includes the whole body, so a long response gives long
	 * output.
	 */
	@Override
	public String toString() {
		return "KSResponse{" +
				"url='" + url + '\'' +
				", params=" + params +
				", code=" + code +
				", data='" + data + '\'' +
				", requestTs=" + requestTime +
				", responseTs=" + responseTime +
				", hostIp='" + hostIp + '\'' +
				", throwable=" + exception +
				'}';
	}
}
