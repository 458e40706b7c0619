/*
 * Shows a question dialog with optional Yes and No buttons and reports the answer on the event bus
 * as an ActionEvent. Yes sends code 1 with the stored value and No sends code 0 with it. Title and
 * message resource ids and the value travel in the fragment arguments. They are copied into fields
 * in onCreateDialog before createDialog reads them.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.ActionEvent;

public class YesNoDialogFragment extends DialogFragment {

    private int titleRes;
    private int messageRes;
    private String value;

    // Indicates if positive and negative buttons are to be shown (false == hide)
    public boolean positiveEnabled = true;
    /**
     * These are read only while the dialog is being built, so set them before it is shown. With
     * both set to false, the dialog has no buttons.
     */
    public boolean negativeEnabled = true;


    public YesNoDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, which a fragment rebuilt after a rotation still has.
        setTitle(getArguments().getInt("titleRes"));
        setMessage(getArguments().getInt("messageRes"));
        // A value that is null or absent comes back null from getString and is posted as null.
        setValue(getArguments().getString("value"));
        return createDialog(savedInstanceState);
    }

    public static YesNoDialogFragment newInstance(int titleRes, int messageRes, String value) {
        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        args.putInt("messageRes", messageRes);
        args.putString("value", value);
        yesNoDialogFragment.setArguments(args);
        return yesNoDialogFragment;
    }

    public AlertDialog createDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setMessage(messageRes);

        // Each button is added only when its flag is true, so either answer can be withheld.
        if (positiveEnabled) {
            alertDialogBuilder.setPositiveButton(R.string.yes,
                    positiveListener);
        }

        if (negativeEnabled) {
            alertDialogBuilder.setNegativeButton(R.string.no,
                    negativeListener);
        }
        return alertDialogBuilder.create();
    }

    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes posts code 1 and has no explicit dismiss call, while No posts 0 and then
            // dismisses.
            EventBus.getInstance().register(this);
            EventBus.getInstance().post(new ActionEvent(1, getValue()));
            EventBus.getInstance().unregister(this);
        }
    };

    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EventBus.getInstance().register(this);
            EventBus.getInstance().post(new ActionEvent(0, getValue()));
            EventBus.getInstance().unregister(this);
            dialog.dismiss();
        }
    };

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setMessage(int message) {
        this.messageRes = message;
    }


    /**
     * Both listeners read this when the button is clicked, so a later setValue changes what gets
     * posted.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
