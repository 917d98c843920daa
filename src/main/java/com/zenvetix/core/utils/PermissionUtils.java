package com.zenvetix.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Class for checking client permission
 */

public class PermissionUtils {

    /**
     * Checking permission READ/WRITE EXTERNAL STORAGE
     *
     * @param context
     * @return true if allowed, otherways false
     */
    public static boolean isReadWriteExternalStoragePermission(Context context) {
        PackageManager pm = context.getPackageManager();
        // The check is made for this app's own package. Both permissions must be granted; one
        // denial gives false.
        int hasPermWR = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
        int hasPermRD = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context.getPackageName());
        return (hasPermWR == PackageManager.PERMISSION_GRANTED) && (hasPermRD == PackageManager.PERMISSION_GRANTED);
    }
}
