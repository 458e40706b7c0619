/*
 * Shows a horizontal progress dialog while waiting for a location, driven by a CountDownTimer that
 * runs 30 seconds and ticks every 1.5 seconds. When the countdown ends, it dismisses the dialog
 * and posts a LocationTimeoutEvent on the event bus. If the user backs out or taps Cancel, the
 * timer is stopped and an ActionEvent with code 0 and the stored value is posted instead. The
 * timer is created in createDialog and shared with onDismiss and both cancel paths.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.ActionEvent;
import com.prirotor.mobile.commons.events.LocationTimeoutEvent;

public class LocationWaitDialogFragment extends DialogFragment {
    public static final String TAG = LocationWaitDialogFragment.class.getSimpleName();

    private CountDownTimer timer;
    /**
     * Shown unless newInstance supplies another message resource.
     */
    private int messageRes = R.string.waitForLocationDialogMessage;
    /**
     * Handed back inside the ActionEvent when the user cancels the wait.
     */
    private String value;

    public LocationWaitDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    public static LocationWaitDialogFragment newInstance(int messageRes, String value) {
        LocationWaitDialogFragment locationWaitDialogFragment = new LocationWaitDialogFragment();
        locationWaitDialogFragment.value = value;
        locationWaitDialogFragment.messageRes = messageRes;
        return locationWaitDialogFragment;
    }

    public AlertDialog createDialog(Bundle savedInstanceState) {
        final ProgressDialog alertDialog = new ProgressDialog(getActivity());
        Resources resources = getResources();
        alertDialog.setMessage(resources.getString(messageRes));
        alertDialog.setOnCancelListener(cancelListener);
        // Starts at 0 on the progress dialog's default 0 to 100 scale, which the ticks fill in
        // steps of 5.
        alertDialog.setProgress(0);
        alertDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "Cancel", cancelButtonListener);
        // Advances the progress bar on every tick and reports a timeout when the wait is over
        timer = new CountDownTimer(30000L,
                1500L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives the number of whole 1.5-second periods elapsed. For
                // example, with 15000 ms left, (30000 - 15000) / 1500 = 10, and 5 * 10 = 50
                // percent. Early ticks, with almost 30000 ms left, truncate to 0.
                int progress = (int)(( (30000L -  millisUntilFinished)
                                    / 1500L));
                progress = 5 * progress;
                alertDialog.setProgress(progress);
            }

            @Override
            public void onFinish() {
                alertDialog.dismiss();
                // The anonymous timer is registered on the bus around the post and unregistered
                // right after, the same pattern the cancel listeners use.
                EventBus.getInstance().register(this);
                EventBus.getInstance().post(new LocationTimeoutEvent());
                EventBus.getInstance().unregister(this);
            }
        };
        timer.start();

        return alertDialog;
    }

    /**
     * A wait that ends early, as when a fix arrives, stops the countdown so no timeout follows.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        timer.cancel();
        super.onDismiss(dialog);
    }

    /**
     * The fragment puts itself in as the dialog's cancel listener, so a back press arrives here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Forwards to the shared handler, so a back press stops the timer and posts the same
        // ActionEvent as the Cancel button.
        cancelListener.onCancel(dialog);
        super.onCancel(dialog);
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Stopping the timer first keeps onFinish from posting a timeout after the user has
            // already cancelled.
            timer.cancel();
            dialog.dismiss();
            EventBus.getInstance().register(this);
            EventBus.getInstance().post(new ActionEvent(0, value));
            EventBus.getInstance().unregister(this);
        }
    };

    private DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Takes the same steps as a back-press cancel: stop the timer, dismiss, post code 0
            // with the value.
            timer.cancel();
            dialog.dismiss();
            EventBus.getInstance().register(this);
            EventBus.getInstance().post(new ActionEvent(0, value));
            EventBus.getInstance().unregister(this);
        }
    };

}
