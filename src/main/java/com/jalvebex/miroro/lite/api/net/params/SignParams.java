package com.jalvebex.miroro.lite.api.net.params;

import android.text.TextUtils;

import com.jalvebex.miroro.lite.api.net.RequestSigner;
import com.jalvebex.miroro.lite.api.net.ServerClock;
import com.jalvebex.miroro.lite.api.net.qos.QosReportParams;
import com.jalvebex.miroro.lite.utils.KvPreferences;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters of one request as SignInterceptor sends them: the request's own, the common ones
 * (login token, server time), the extra ones of its QosReportParams, then the signature. Names are
 * kept sorted and unique, so a request signed again gets its values replaced, not repeated.
 */
public class SignParams {

	private static final String KEY_TOKEN = "token";
	private static final String KEY_TIME = "_t";
	private static final String KEY_SIGN = "_sign";

	/**
	 * Set while this thread reads the server clock. The clock fetches the time with a request that
	 * is signed too; that request is stamped with the time already held, not fetched again.
	 */
	private static final ThreadLocal<Boolean> readingClock = new ThreadLocal<>();

	private final QosReportParams qosParams;
	private final Map<String, String> params = new TreeMap<>();

	public SignParams(QosReportParams qosParams) {
		this.qosParams = qosParams;
	}

	/**
	 * Empty names are skipped; a null value is sent as "".
	 */
	public void addParam(String name, String value) {
		if (!TextUtils.isEmpty(name)) {
			params.put(name, value == null ? "" : value);
		}
	}

	/**
	 * Parameters of a request with its own settings; they are signed like the others.
	 */
	public void addCustomParam(String name, String value) {
		addParam(name, value);
	}

	/**
	 * The login token, when one is stored, and the server time as "_t".
	 */
	public void addCommonParams() {
		String token = KvPreferences.getDefault().getString(KEY_TOKEN);
		if (!TextUtils.isEmpty(token)) {
			params.put(KEY_TOKEN, token);
		}
		params.put(KEY_TIME, getTimestamp());
	}

	private static String getTimestamp() {
		ServerClock clock = ServerClock.getInstance();
		if (readingClock.get() != null) {
			return clock.peekTimestamp();
		}
		readingClock.set(Boolean.TRUE);
		try {
			return clock.getTimestamp();
		} finally {
			readingClock.remove();
		}
	}

	/**
	 * Entries of QosReportParams.extra when it is a Map; null keys and values are skipped.
	 */
	public void addExtraParams() {
		if (qosParams == null || !(qosParams.extra instanceof Map)) {
			return;
		}
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) qosParams.extra).entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				addParam(entry.getKey().toString(), entry.getValue().toString());
			}
		}
	}

	/**
	 * Signs "name=value" pairs joined by "&amp;" in name order. A request with its own secret is
	 * signed with it (under its own parameter name, "_sign" by default); any other by the white-box
	 * signer. No signature is added when the signer gives none.
	 */
	public void addSignature() {
		boolean ownSecret = qosParams != null && !TextUtils.isEmpty(qosParams.signSecret);
		String name = KEY_SIGN;
		if (ownSecret && !TextUtils.isEmpty(qosParams.signParamName)) {
			name = qosParams.signParamName;
		}
		params.remove(name);

		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (data.length() > 0) {
				data.append('&');
			}
			data.append(entry.getKey()).append('=').append(entry.getValue());
		}
		String signature = ownSecret ? RequestSigner.hashConcat(qosParams.signSecret, data.toString())
				: RequestSigner.sign(data.toString());
		if (!TextUtils.isEmpty(signature)) {
			params.put(name, signature);
		}
	}

	public Collection<Map.Entry<String, String>> entries() {
		return params.entrySet();
	}
}
