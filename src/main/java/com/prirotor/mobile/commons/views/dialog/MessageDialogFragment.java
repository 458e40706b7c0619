/*
 * Shows an informational dialog with a title and message given as string resource ids and a single
 * OK button that just closes it. Both ids travel in the fragment arguments and are copied into
 * fields in onCreateDialog before the builder reads them. No answer is reported back to the
 * caller.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirotor.mobile.commons.R;

public class MessageDialogFragment extends DialogFragment {
    public static final String TAG = MessageDialogFragment.class.getSimpleName();
    /**
     * These hold string resource ids, not text. Each is 0 if the arguments lacked its key, since
     * Bundle.getInt defaults to 0.
     */
    private int titleRes;
    private int messageRes;
    private String value;


    public MessageDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, which a fragment rebuilt after a rotation still has.
        setTitle(getArguments().getInt("titleRes"));
        setMessage(getArguments().getInt("messageRes"));
        return createDialog(savedInstanceState);
    }

    public static MessageDialogFragment newInstance(int titleRes, int messageRes, String value) {
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        args.putInt("messageRes", messageRes);
        messageDialogFragment.setArguments(args);
        messageDialogFragment.setValue(value);
        return messageDialogFragment;
    }

    /**
     * Reads the fields, so setTitle and setMessage must already have run, which onCreateDialog
     * guarantees.
     */
    public AlertDialog createDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setMessage(messageRes);
        alertDialogBuilder.setPositiveButton(R.string.ok,
                this.okListener);
        return alertDialogBuilder.create();
    }

    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog and posts nothing on the bus.
            dialog.dismiss();
        }
    };

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setMessage(int message) {
        this.messageRes = message;
    }


    public void setValue(String value) {
        this.value = value;
    }
}
