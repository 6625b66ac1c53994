package com.norvalia;

import com.norvalia.model.ServiceItem;

import java.util.ArrayList;

/**
 * The home screen's state: the member's user type, the retailer's type, and the recharge tiles.
 */
public class ModuleGlobals {

    public static int currentUserType, retailerUserType;
    public static ArrayList<ServiceItem> serviceList;
}
