package com.elneno.listeners;

/** The home screen, as its fragments and tiles see it. */
public interface HomeListener {

    void onHomeSelected();

    void startAeps();
}
