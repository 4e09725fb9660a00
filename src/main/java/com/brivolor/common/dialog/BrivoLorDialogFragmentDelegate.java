/*
 * Helper that the app's dialog fragments call from their own onCreate and onDestroyView, and use
 * to show themselves. It retains the fragment across configuration changes, stops a retained
 * dialog from being dismissed when its view is destroyed, and skips showing when the tag is
 * already taken.
 */
package com.brivolor.common.dialog;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Lifecycle work shared by the app's dialog fragments: they survive rotation and are shown at most
 * once per tag.
 */
public class BrivoLorDialogFragmentDelegate {

    @SuppressWarnings("deprecation")
    public void onCreate(DialogFragment fragment) {
        fragment.setRetainInstance(true);
    }

    /**
     * A retained dialog's view is destroyed on rotation; clearing the dismiss message keeps that
     * from dismissing the dialog itself.
     */
    @SuppressWarnings("deprecation")
    public void onDestroyView(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        if (dialog != null && fragment.getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
    }

    public void showDialog(FragmentActivity activity, String tag, DialogFragment fragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Any fragment already registered under the tag, whether shown or retained, blocks the new
        // one, and the caller's instance is then left unshown.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragment.show(fragmentManager, tag);
        }
    }
}
