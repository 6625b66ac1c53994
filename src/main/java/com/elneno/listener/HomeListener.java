package com.elneno.listener;

/** The home screen, as the recharge grid sees it: opens the services list. */
public interface HomeListener {

    void showServices(int position);
}
