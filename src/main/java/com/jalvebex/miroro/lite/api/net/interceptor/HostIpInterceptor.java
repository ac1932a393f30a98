/*
 * Lets the request proceed first, then copies the remote IP of the socket that served it into a
 * "miroro_host_ip" response header, which is left empty when the IP cannot be read.
 */
package com.jalvebex.miroro.lite.api.net.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostIpInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = chain.proceed(request);
		String ip = "";
		try {
			// chain.connection() is null when this is registered as an application interceptor;
			// the resulting exception is swallowed and ip stays empty.
			String remoteSocketAddress = chain.connection().socket().getRemoteSocketAddress().toString();
			if (!TextUtils.isEmpty(remoteSocketAddress)) {
				// The address prints as "hostname/ip:port", so the IP is the slice between the
				// first '/' and the last ':'; with no ':' after the slash, the rest of the string
				// is used.
				int startIndex = remoteSocketAddress.indexOf("/") + 1;
				int endIndex = remoteSocketAddress.lastIndexOf(":");
				if (endIndex < startIndex) {
					endIndex = remoteSocketAddress.length();
				}
				if (startIndex < endIndex) {
					ip = remoteSocketAddress.substring(startIndex, endIndex);
				}
			}
		} catch (Exception ignore) {

		}
		Response.Builder responseBuilder = response.newBuilder();
		responseBuilder.addHeader("miroro_host_ip",ip);
		return responseBuilder.build();
	}
}
