// Stand-in for PermissionMadeEasy's Permission (com.somesh.permissionmadeeasy.enums), written for this project.
package com.somesh.permissionmadeeasy.enums;

import android.Manifest;

/** Permission groups that can be asked for, each with the permissions it stands for. */
public enum Permission {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

    private final String[] permissions;

    Permission(String... permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }
}
