// Stand-in for EasyLocation's EasyLocationRequestBuilder (com.akhgupta.easylocation), written for this project.
package com.akhgupta.easylocation;

import com.google.android.gms.location.LocationRequest;

public class EasyLocationRequestBuilder {
    LocationRequest locationRequest;
    long fallBackToLastLocationTime;
    String permissionDialogTitle = "Location permission";
    String permissionDialogMessage = "This feature needs your location.";
    String permissionDialogNegativeButtonText = "Cancel";
    String permissionDialogPositiveButtonText = "OK";
    String settingsDialogTitle = "Location services off";
    String settingsDialogMessage = "Open location settings";

    public EasyLocationRequestBuilder setLocationRequest(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
        return this;
    }

    public EasyLocationRequestBuilder setFallBackToLastLocationTime(long millis) {
        this.fallBackToLastLocationTime = millis;
        return this;
    }

    public EasyLocationRequestBuilder setLocationPermissionDialogTitle(String title) {
        this.permissionDialogTitle = title;
        return this;
    }

    public EasyLocationRequestBuilder setLocationPermissionDialogMessage(String message) {
        this.permissionDialogMessage = message;
        return this;
    }

    public EasyLocationRequestBuilder setLocationPermissionDialogNegativeButtonText(String text) {
        this.permissionDialogNegativeButtonText = text;
        return this;
    }

    public EasyLocationRequestBuilder setLocationPermissionDialogPositiveButtonText(String text) {
        this.permissionDialogPositiveButtonText = text;
        return this;
    }

    public EasyLocationRequestBuilder setLocationSettingsDialogTitle(String title) {
        this.settingsDialogTitle = title;
        return this;
    }

    public EasyLocationRequestBuilder setLocationSettingsDialogMessage(String message) {
        this.settingsDialogMessage = message;
        return this;
    }

    public EasyLocationRequest build() {
        return new EasyLocationRequest(this);
    }
}
