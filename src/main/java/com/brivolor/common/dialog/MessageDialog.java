/*
 * Alert dialog fragment built from its title and message arguments, with a single OK button wired
 * to an optional click listener. The arguments have to be set before the dialog is created, as
 * DialogFactory does.
 */
package com.brivolor.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.brivolor.common.ScreenDialog;

/**
 * Dialog with a title, a message and an OK button; the title and message come from its arguments.
 */
public class MessageDialog extends AppCompatDialogFragment implements ScreenDialog {
    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";

    /**
     * Kept in memory only, so a dialog recreated by the system has no listener and OK just
     * dismisses it.
     */
    private DialogClickListener listener;

    /**
     * Package-private, so only classes in this package, such as DialogFactory, can attach a
     * listener.
     */
    void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no arguments were set, so a dialog
        // made with plain new fails here.
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, listener)
                .create();
    }

    /**
     * Receives the click on the dialog's OK button.
     */
    public abstract static class DialogClickListener implements DialogInterface.OnClickListener {
    }
}
