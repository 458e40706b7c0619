/*
 * Shows a spinner-style progress dialog with a message from a string resource. The message
 * defaults to a location-address search message unless newInstanceWithMessage supplies another.
 * Cancelling, whether by back press or by the optional Cancel button, posts an ActionEvent with
 * code 0 and the stored value on the event bus and then dismisses the dialog. Touches outside the
 * dialog do not close it.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.ActionEvent;

public class ProgressDialogFragment extends DialogFragment {

    private int messageRes = R.string.searchingLocationAddress;
    /**
     * Carried inside the ActionEvent posted on cancel.
     */
    private String value;
    /**
     * Both flags start false, so by default the dialog is built non-cancelable and without a
     * Cancel button.
     */
    private boolean cancelable = false;
    private boolean showCancelButton = false;

    public ProgressDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance sets no arguments, so the default message is kept. When arguments exist but
        // lack the key, getInt returns 0.
        if (getArguments() != null) {
            messageRes = getArguments().getInt("messageRes");
        }
        return createDialog(savedInstanceState);
    }

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    /**
     * Same dialog with a caller-chosen message resource, kept in the arguments so that a fragment
     * rebuilt after a rotation still shows it.
     */
    public static ProgressDialogFragment newInstanceWithMessage(int messageRes) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("messageRes", messageRes);
        progressDialogFragment.setArguments(args);
        return progressDialogFragment;
    }

    public AlertDialog createDialog(Bundle savedInstanceState) {
        ProgressDialog alertDialog = new ProgressDialog(getActivity());
        Resources resources = getResources();
        alertDialog.setMessage(resources.getString(messageRes));
        alertDialog.setOnCancelListener(cancelListener);
        alertDialog.setCancelable(cancelable);
        // Even when the dialog is cancelable, a touch outside it leaves it open.
        alertDialog.setCanceledOnTouchOutside(false);
        if (showCancelButton) {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    "Cancel", cancelButtonListener);
        }
        return alertDialog;
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // The listener is registered only for the length of the post, and the event goes out
            // before the dialog is dismissed.
            EventBus.getInstance().register(this);
            EventBus.getInstance().post(new ActionEvent(0, value));
            EventBus.getInstance().unregister(this);
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EventBus.getInstance().register(this);
            EventBus.getInstance().post(new ActionEvent(0, value));
            EventBus.getInstance().unregister(this);
            dialog.dismiss();
        }
    };
}
