/*
 * Carries the PermissionActivity that BitmapLoaderThread delivers its decoded bitmap to.
 */
package com.raltalin.news.tab.permission;

public final class PermissionActivityCallback implements BitmapLoaderThread.LoadCallback {
    public final PermissionActivity activity;

    public PermissionActivityCallback(PermissionActivity activity) {
        this.activity = activity;
    }
}
