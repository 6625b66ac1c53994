// Stand-in for EasyLocation's EasyLocationRequest (com.akhgupta.easylocation), written for this project.
package com.akhgupta.easylocation;

import com.google.android.gms.location.LocationRequest;

/** Settings of one location request; made by EasyLocationRequestBuilder. */
public class EasyLocationRequest {
    final LocationRequest locationRequest;
    final long fallBackToLastLocationTime;
    final String permissionDialogTitle;
    final String permissionDialogMessage;
    final String permissionDialogNegativeButtonText;
    final String permissionDialogPositiveButtonText;
    final String settingsDialogTitle;
    final String settingsDialogMessage;

    EasyLocationRequest(EasyLocationRequestBuilder b) {
        locationRequest = b.locationRequest;
        fallBackToLastLocationTime = b.fallBackToLastLocationTime;
        permissionDialogTitle = b.permissionDialogTitle;
        permissionDialogMessage = b.permissionDialogMessage;
        permissionDialogNegativeButtonText = b.permissionDialogNegativeButtonText;
        permissionDialogPositiveButtonText = b.permissionDialogPositiveButtonText;
        settingsDialogTitle = b.settingsDialogTitle;
        settingsDialogMessage = b.settingsDialogMessage;
    }
}
