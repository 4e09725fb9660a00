/*
 * Reads the app's version code and name from the package manager and caches the name in a static
 * field. A build counts as a development build when that name contains DEVELOPMENT.
 */
package com.brivolor.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brivolor.common.logging.AwLogger;

import java.io.Serializable;

public class Version implements Serializable {

    private static final String TAG = Version.class.toString();
    private static transient String versionName;

    private int versionCode;

    public Version(int versionCode) {
        this.versionCode = versionCode;
    }

    public static int getVersionCode(final Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            AwLogger.logException(TAG, "Unable to get version code", ex);
        }
        return versionCode;
    }

    public static String getVersionName(final Context context) {
        // The name is looked up at most once per process after a success; a failed lookup leaves
        // it null, so the next call tries again.
        if (versionName == null) {
            try {
                versionName = getPackageInfo(context).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                AwLogger.logException(TAG, "Error getting application versionName", ex);
            }
        }
        return versionName;
    }

    static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static boolean isDevelopmentBuild(Context context) {
        final String versionName = getVersionName(context);
        // A null name, as after a failed lookup, counts as not a development build.
        return versionName != null ? versionName.contains("DEVELOPMENT") : false;
    }
}
