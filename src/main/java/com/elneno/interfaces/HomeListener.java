package com.elneno.interfaces;

/** A screen that the home screen calls back. */
public interface HomeListener {

    void onCallback();
}
