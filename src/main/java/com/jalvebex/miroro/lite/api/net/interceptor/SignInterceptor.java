/*
 * Collects a request's parameters, from the URL query for GET or from a form body otherwise, into
 * a SignParams built around the request's QosReportParams tag or a default one. SignParams then
 * adds common, extra and signature parameters, and the full set is written back in place of the
 * originals. A non-GET request with no body gets a new form body that holds only the added
 * parameters.
 */
package com.jalvebex.miroro.lite.api.net.interceptor;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.jalvebex.miroro.lite.api.net.qos.QosReportParams;
import com.jalvebex.miroro.lite.api.net.params.SignParams;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Rebuilds every GET and form request so its parameters pass through SignParams before it is
 * sent.
 */
public class SignInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		RequestBody requestBody = request.body();
		// Multipart and other bodies that are not forms are sent unchanged and unsigned.
		if (requestBody != null && !(requestBody instanceof FormBody)) {
			return chain.proceed(request);
		}

		QosReportParams qosParams;
		if (request.tag() instanceof QosReportParams) {
			qosParams = (QosReportParams) request.tag();
		} else {
			qosParams = QosReportParams.createDefault();
		}

		HttpUrl url = request.url();
		String method = request.method();
		SignParams signParams = new SignParams(qosParams);

		Set<String> removeNames = new HashSet<>();
		if ("GET".equalsIgnoreCase(method)) {
			for (int i = 0; i < url.querySize(); i++) {
				String name = url.queryParameterName(i);
				String value = url.queryParameterValue(i);
				// Names are recorded so the original query pairs can be removed later; a repeated
				// name is stored once in the set, but each of its values is passed to signParams.
				removeNames.add(name);
				if (qosParams != null && qosParams.enabled) {
					signParams.addCustomParam(name, value);
				} else {
					signParams.addParam(name, value);
				}
			}
		} else if (requestBody instanceof FormBody) {
			FormBody formBody = (FormBody) requestBody;
			int size = formBody.size();
			for (int i = 0; i < size; i++) {
				String name = formBody.name(i);
				String value = formBody.value(i);
				if (qosParams != null && qosParams.enabled) {
					signParams.addCustomParam(name,value);
				} else {
					signParams.addParam(name,value);
				}
			}
		}

		// complete the collected parameters before rebuilding the request
		signParams.addCommonParams();
		signParams.addExtraParams();
		signParams.addSignature();

		Request.Builder requestBuilder = request.newBuilder();
		if ("GET".equalsIgnoreCase(method)) {
			HttpUrl.Builder builder = url.newBuilder();
			// Removing every collected name before re-adding signParams.entries() keeps the query
			// from holding both the old and the new pairs; non-GET requests keep their URL query
			// unchanged.
			for (String name : removeNames) {
				builder.removeAllQueryParameters(name);
			}

			Collection<Map.Entry<String, String>> entries = signParams.entries();
			for (Map.Entry<String, String> entry : entries) {
				builder.addQueryParameter(entry.getKey(), entry.getValue());
			}

			HttpUrl newUrl = builder.build();
			requestBuilder.url(newUrl);
		} else {
			// A new form body replaces the original, so only what signParams.entries() holds is
			// sent; the original form values reach it only through the addParam or addCustomParam
			// calls above.
			FormBody.Builder builder = new FormBody.Builder();
			Collection<Map.Entry<String, String>> entries = signParams.entries();
			for (Map.Entry<String, String> entry : entries) {
				builder.add(entry.getKey(), entry.getValue());
			}
			FormBody newFormBody = builder.build();
			requestBuilder.method(method, newFormBody);
		}
		return chain.proceed(requestBuilder.build());
	}
}
