/*
 * A thin static wrapper around ContextCompat.checkSelfPermission. It answers for the given context
 * and never requests a permission.
 */
package permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Whether the app holds a runtime permission.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
