package com.norvalia;

/** Request codes of the screens that are started for a result. */
public final class RequestCodes {
    public static final int ADD_RECIPIENT_REQUEST = 101;
    public static final int REGISTRATION_REQUEST = 102;

    private RequestCodes() {
    }
}
