/*
 * Builds ModuleGlobals.serviceList from three parallel arrays taken from BasePage: labels, icons
 * and codes. prepareServiceList must run before fillServiceList, because it loads the labels and
 * makes the empty list.
 */
package com.norvalia;

import com.norvalia.model.ServiceItem;

import java.util.ArrayList;

/**
 * Builds the recharge tiles of the home screen from BasePage's service labels, icons and codes.
 */
public class ModuleHelper {

    private static String[] labels;

    public static void prepareServiceList() {
        // Each call to prepareServiceList starts a new, empty tile list.
        labels = BasePage.loadServiceLabels(AppController.getInstance());
        ModuleGlobals.serviceList = new ArrayList<>();
    }

    public static void fillServiceList() {
        int[] icons = BasePage.getServiceIcons();
        String[] codes = BasePage.getServiceCodes();
        // The labels set the count, so the icon and code arrays must be at least as long. A second
        // fill without a prepare appends every tile again.
        for (int i = 0; i < labels.length; i++) {
            ServiceItem item = new ServiceItem();
            item.setName(labels[i]);
            item.setIconResId(icons[i]);
            item.setServiceId(codes[i]);
            ModuleGlobals.serviceList.add(item);
        }
    }
}
