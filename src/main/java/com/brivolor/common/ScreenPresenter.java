/*
 * Helper that a BaseScreen delegates to for page-view and orientation analytics, a Play Services
 * check, a dialog-shown flag and toolbar setup. It keeps the last orientation in the application
 * object, so a recreated screen can tell a rotation apart from a fresh start. refresh clears the
 * dialog flag after the PlayServicesStatus refresh.
 */
package com.brivolor.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivolor.common.launch.PlayServicesStatus;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ScreenPresenter extends PlayServicesStatus {

    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    private final BaseScreen host;
    /**
     * Set by markDialogShown and cleared by refresh, so a dialog counts as shown only until the
     * next refresh.
     */
    private boolean dialogShown = false;
    private boolean orientationChanged = false;

    public ScreenPresenter(BaseScreen baseScreen) {
        super(baseScreen);
        this.host = baseScreen;
    }

    @Override
    public void refresh() {
        super.refresh();
        dialogShown = false;
    }

    public void markDialogShown() {
        dialogShown = true;
    }

    public boolean isDialogShown() {
        return this.dialogShown;
    }

    public void restoreOrientation(Bundle bundle, int orientation) {
        // A null bundle means a fresh start and is logged as a page view. A restored screen counts
        // as rotated only when its orientation differs from the stored one.
        if (bundle == null) {
            trackCurrentScreen();
            orientationChanged = false;
        } else if (host.getApp().getOrientation() != orientation) {
            host.trackOrientation(orientation);
            orientationChanged = true;
        }

        // Stored in every case, so the next restore compares against this orientation.
        host.getApp().setOrientation(orientation);
    }

    public void trackOrientationScreen(int orientation, String analyticsName) {
        String orientationScreenAnalyticsName = "unknown";
        // Any other value, such as ORIENTATION_UNDEFINED, is reported as unknown.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationScreenAnalyticsName = "portrait";
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationScreenAnalyticsName = "landscape";
        }
        host.getApp().getAnalyticsTracker().trackOrientation(orientationScreenAnalyticsName, analyticsName);
    }

    protected void trackCurrentScreen() {
        trackScreen(host.getClassTag());
    }

    public void trackScreen(String analyticsName) {
        if (analyticsName != null) {
            host.getApp().getAnalyticsTracker().trackPageView(host.getActivity(), analyticsName);
        }
    }

    public void checkPlayServices() {
        // 0 means Play Services are available
        if (getPlayServicesStatus() != 0) {
            // Recoverable errors show the Play Services dialog, and cancelling it finishes the
            // activity; other errors show a message and finish the activity at once.
            if (GooglePlayServicesUtil.isUserRecoverableError(getPlayServicesStatus())) {
                GooglePlayServicesUtil.getErrorDialog(getPlayServicesStatus(), host.getActivity(), REQUEST_CODE_RECOVER_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        host.getActivity().finish();
                    }
                }).show();
            } else {
                host.showErrorDialog("This device is not supported by Google Play Services.");
                host.getActivity().finish();
            }
        }
    }

    public void setSupportToolbar(Toolbar toolbar) {
        Activity activity = host.getActivity();
        // setSupportActionBar exists only on AppCompatActivity, hence the type check.
        if (!(activity instanceof AppCompatActivity)) {
            throw new UnsupportedOperationException("Can't add a support toolbar to a non AppCompat Activity");
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.setSupportActionBar(toolbar);
    }
}
