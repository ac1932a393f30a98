package com.jalvebex.miroro.view.base;

/**
 * The EmptyLoadingView state for a failed request's code.
 */
public class ErrorCodeMapper {

    /**
     * 3 the request never got an answer (403 is what the HTTP layer reports then), 4 the server
     * failed (HTTP 5xx), 5 any other error.
     */
    public static int toViewState(int code) {
        if (code == 403) {
            return 3;
        }
        if (code >= 500 && code < 600) {
            return 4;
        }
        return 5;
    }
}
