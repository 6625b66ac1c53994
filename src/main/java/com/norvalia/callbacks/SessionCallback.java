package com.norvalia.callbacks;

/** Told when the partner session can be opened. */
public interface SessionCallback {

    void onSessionReady(int colour);
}
