/*
 * Shows a confirmation dialog whose title and message are string resource ids taken from the
 * fragment arguments, and reports the user's answer on the event bus rather than through a
 * callback. OK posts the DeleteRequest handed in with setEvent. Cancel posts a fresh DeleteRequest
 * built with -1 and dismisses the dialog. The fragment registers itself on the bus while resumed
 * and unregisters when paused.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.DeleteRequest;

public class ConfirmDialogFragment extends DialogFragment {

    public static final String TAG = ConfirmDialogFragment.class.getSimpleName();
    private int title;
    private int message;
    /**
     * Posted unchanged when OK is pressed, so setEvent has to run before the user can tap OK.
     */
    private DeleteRequest event;

    public ConfirmDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are copied into the fields first because createDialog builds the dialog
        // from the fields, not from the arguments.
        setTitle(getArguments().getInt("title"));
        setMessage(getArguments().getInt("message"));
        return createDialog(savedInstanceState);
    }

    /**
     * Title and message are string resource ids, kept in the arguments so that a fragment rebuilt
     * after a rotation still has them.
     */
    public static ConfirmDialogFragment newInstance(int title, int message) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        confirmDialogFragment.setArguments(args);
        return confirmDialogFragment;
    }

    public AlertDialog createDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(this.title)
                .setMessage(this.message)
                .setPositiveButton(R.string.ok,
                        this.okListener)
                .setNegativeButton(R.string.cancel,
                        this.cancelListener)
                .create();
    }

    /**
     * OK posts only the stored request and has no explicit dismiss call of its own.
     */
    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EventBus.getInstance().post(event);
        }
    };

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A request built with -1 marks the cancel path, which lets subscribers tell it apart
            // from the request OK posts.
            EventBus.getInstance().post(new DeleteRequest(-1));
            dialog.dismiss();
        }
    };

    public void setTitle(int title) {
        this.title = title;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setEvent(DeleteRequest event) {
        this.event = event;
    }

    @Override
    public void onPause() {
        // This pairs with the register call in onResume, so the fragment is on the bus only
        // between resume and pause.
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        EventBus.getInstance().register(this);
        super.onResume();
    }
}
