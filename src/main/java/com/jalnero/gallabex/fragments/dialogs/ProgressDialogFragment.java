/*
 * A non-cancelable, indeterminate progress dialog whose text comes from a string resource;
 * setMessage works both before and after the dialog exists.
 */
package com.jalnero.gallabex.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalnero.gallabex.R;

/**
 * The blocking loading dialog of forced requests; a message of 0 or less shows the default text.
 */
public class ProgressDialogFragment extends DialogFragment {
    private int mMessage;

    public ProgressDialogFragment() {
        setCancelable(false);
    }

    /**
     * Stores the id for onCreateDialog and, when the dialog already exists, changes its text at
     * once; before that getDialog returns null and only the field changes.
     */
    public void setMessage(int message) {
        mMessage = message;
        Dialog dialog = getDialog();
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setMessage(getString(getMessageResource()));
        }
    }

    private int getMessageResource() {
        return mMessage > 0 ? mMessage : R.string.loading;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(getMessageResource()));
        return dialog;
    }
}
