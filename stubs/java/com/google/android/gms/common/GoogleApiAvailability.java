package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check: this host has no Play services to
 * probe, so it reports them as available (status 0, success).
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always 0, whatever the device; the real method reports the device's actual Play services
        // status.
        return 0;
    }
}
