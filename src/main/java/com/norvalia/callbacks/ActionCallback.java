package com.norvalia.callbacks;

/** Told when an action's reply is in UserSession. */
public interface ActionCallback {

    void showStatusMessage();
}
