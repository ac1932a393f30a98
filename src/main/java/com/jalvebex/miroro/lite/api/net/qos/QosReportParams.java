package com.jalvebex.miroro.lite.api.net.qos;

/**
 * Settings carried by each request as its OkHttp tag: how the answer is read and how
 * SignParams signs the request.
 */
public class QosReportParams {

	/**
	 * "JSON": the answer is an envelope whose "code" decides the result. Any other value counts a
	 * non-empty 200 body as success.
	 */
	public String respType = "JSON";
	/** Empty parameter values are sent as "key=" instead of being dropped. */
	public boolean allowEmpty;
	/** Parameters go to SignParams as custom ones. */
	public boolean enabled;
	public int requestMethod;
	/** Name and secret of a request's own signature; without a secret the white-box signs. */
	public String signParamName;
	public String signSecret;
	public String signType;
	public boolean needEncrypt;
	public boolean needCache;
	/** A Map of parameters added to every request that carries these settings. */
	public Object extra;

	/**
	 * JSON envelope, empty values dropped, regular signing.
	 */
	public static QosReportParams getDefault() {
		return new QosReportParams();
	}

	public static QosReportParams createDefault() {
		return getDefault();
	}

	/**
	 * The answer is read as it is (plain digits, XML, a file).
	 */
	public static QosReportParams newInstance() {
		QosReportParams params = new QosReportParams();
		params.respType = "TEXT";
		return params;
	}

	public static QosReportParams create() {
		return newInstance();
	}
}
