/*
 * Callback that extends the inherited fatal-error handling with a kill-switch check.
 * handleDeadlyErrors casts the error to VoyagerError and runs the superclass handling first,
 * trying the kill-switch test only when that returns false. A kill switch is a 403 response whose
 * exception is "KillSwitch". It shows a message dialog whose button clears the session.
 */
package com.brivolor.voyager.api.callback;

import android.content.DialogInterface;

import com.brivolor.common.AppContext;
import com.brivolor.common.api.retrofit.BaseCallback;
import com.brivolor.common.dialog.DialogFactory;
import com.brivolor.common.dialog.MessageDialog;
import com.brivolor.common.network.model.ApiError;
import com.brivolor.common.network.model.ApiErrorContainer;
import com.brivolor.common.retrofit.R;
import com.brivolor.voyager.api.entity.VoyagerError;

import java.net.HttpURLConnection;

/**
 * Generic callback for voyager.
 * Handles voyager's error type and the kill switch error.
 */
public abstract class KillswitchCallback<T> extends BaseCallback<T, ApiError> {

    public KillswitchCallback(ApiErrorContainer errorContainer) {
        super(errorContainer);
    }

    @Override
    protected boolean handleDeadlyErrors(int statusCode, ApiError apiError) {
        // The cast assumes the container yields VoyagerError; any other ApiError subtype throws
        // ClassCastException.
        return handleAllErrors(statusCode, (VoyagerError) apiError);
    }

    protected boolean handleKillSwitch(final int statusCode, VoyagerError error) {
        // All three conditions must hold. A null error or another exception name returns false and
        // leaves the error unhandled here.
        if (statusCode != HttpURLConnection.HTTP_FORBIDDEN || error == null || !"KillSwitch".equals(error.getException())) {
            return false;
        }

        showKillSwitchDialog(error.getMessage());
        return true;
    }

    protected void showKillSwitchDialog(String message) {
        final AppContext app = AppContext.getInstance();
        app.showFragment("KillswitchDialog", DialogFactory.createMessageDialog(message, app.getString(R.string.killswitch_title), new MessageDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The session is cleared before onSessionCleared is notified.
                app.clearSession();
                app.onSessionCleared();
            }
        }));
    }

    protected boolean handleAllErrors(int statusCode, VoyagerError error) {
        // Short-circuit: once the superclass handles the error, the kill-switch check and dialog
        // are skipped.
        return super.handleDeadlyErrors(statusCode, error) || handleKillSwitch(statusCode, error);
    }
}
