/*
 * Stand-in for androidx.core's PermissionChecker, which only Google's Maven serves. It holds just
 * the members this plug-in calls, and checks the permission through the Context.
 */
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

    private PermissionChecker() {}

    public static int checkSelfPermission(Context context, String permission) {
        // Checks only the runtime grant, unlike androidx, which also checks the permission's app
        // op and can report a denial through it.
        return context.checkSelfPermission(permission);
    }
}
