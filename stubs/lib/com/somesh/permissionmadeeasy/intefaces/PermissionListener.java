// Stand-in for PermissionMadeEasy's PermissionListener (com.somesh.permissionmadeeasy.intefaces), written for this project.
package com.somesh.permissionmadeeasy.intefaces;

import java.util.ArrayList;

/** Told which of the asked permissions are granted and which are denied. */
public interface PermissionListener {
    void onPermissionsGranted(int requestCode, ArrayList<String> acceptedPermissionList);

    /** No-op by default, as the app implements only onPermissionsGranted. */
    default void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissionList) {
    }
}
