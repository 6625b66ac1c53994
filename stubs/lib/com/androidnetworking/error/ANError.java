// Stand-in for Fast Android Networking's ANError (com.androidnetworking.error), written for this project.
package com.androidnetworking.error;

/**
 * A failed request. A reply outside 2xx has the HTTP code, the reply body and the detail
 * "responseFromServerError"; a request that got no reply has code 0 and the detail "connectionError".
 */
public class ANError extends Exception {
    private static final long serialVersionUID = 1L;
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody) {
        super(RESPONSE_FROM_SERVER_ERROR + " " + errorCode);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = RESPONSE_FROM_SERVER_ERROR;
    }

    public ANError(Throwable cause) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = CONNECTION_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
