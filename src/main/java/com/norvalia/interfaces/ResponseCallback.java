package com.norvalia.interfaces;

/** Told when a request's reply is in UserSession. */
public interface ResponseCallback {

    void onResult(String result);
}
