package com.prirotor.mobile.commons.events;

import android.support.v4.app.DialogFragment;

/**
 * The answer of a dialog: 1 for yes, 0 for no.
 */
public class DialogResultEvent {

    public final DialogFragment dialog;
    public final int result;

    public DialogResultEvent(DialogFragment dialog, int result) {
        this.dialog = dialog;
        this.result = result;
    }
}
