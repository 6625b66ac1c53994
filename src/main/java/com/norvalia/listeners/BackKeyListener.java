package com.norvalia.listeners;

/** The host activity of a fragment that hands on the back key. */
public interface BackKeyListener {

    void onBackKey();
}
