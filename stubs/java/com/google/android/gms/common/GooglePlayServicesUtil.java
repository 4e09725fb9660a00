package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Stand-in for Google Play services' error helpers: a status other than success is treated as
 * one the user can resolve, and the dialog only tells which status was reported.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static boolean isUserRecoverableError(int status) {
        // Any nonzero status counts as recoverable here; the real helper accepts only some codes.
        return status != 0;
    }

    public static Dialog getErrorDialog(int status, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (status " + status + ").")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
