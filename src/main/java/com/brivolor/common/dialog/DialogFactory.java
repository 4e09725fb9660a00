/*
 * Creates MessageDialog instances. The title and message go into the arguments bundle, which
 * survives recreation, while the listener is set on the instance only.
 */
package com.brivolor.common.dialog;

import android.os.Bundle;

/**
 * Builds the app's standard dialogs.
 */
public class DialogFactory {

    /**
     * A null listener leaves the OK button to dismiss the dialog only.
     */
    public static MessageDialog createMessageDialog(String message, String title, MessageDialog.DialogClickListener listener) {
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_MESSAGE, message);
        args.putString(MessageDialog.ARG_TITLE, title);

        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }
}
