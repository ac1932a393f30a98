package com.jalvebex.miroro.http;

import org.json.JSONObject;

/**
 * Answer of a request AgreementUrls (or PayApi) sends, on the main thread. onSuccess gets the raw
 * body of an answer with code 0 and that body parsed (null when it is no JSON object); onFailure
 * gets the answer's code and message, or the HTTP status and reason.
 */
public interface ReportCallback {
    void onStart();

    void onSuccess(String rawBody, JSONObject json);

    void onFailure(int code, String message);
}
