package com.norvalia.callbacks;

import com.norvalia.model.ServiceItem;

import java.util.ArrayList;

/** Gets the services of GetServiceList. */
public interface ServiceListCallback {

    void onServiceListLoaded(ArrayList<ServiceItem> services);
}
