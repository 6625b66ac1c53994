package com.norvalia.interfaces;

/** A screen that shows the balance again after a request has changed it. */
public interface BalanceUpdateListener {

    void updateBalance();
}
