package com.norvalia.interfaces;

import com.norvalia.beans.LastRechargeItem;

import java.util.ArrayList;

/** Gets the rows of GetLastRecharge. */
public interface LastRechargeCallback {

    void onResult(ArrayList<LastRechargeItem> items);
}
