/*
 * Asks the user to confirm exiting and reports the answer as a DialogResultEvent on the shared
 * EventBus: 1 for yes, 0 for no. Each event carries the fragment itself, so subscribers can tell
 * which dialog answered. The dialog takes no action of its own.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.DialogResultEvent;

public class ConfirmExitDialog extends DialogFragment {

	public static final String TAG = ConfirmExitDialog.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedIntanceState) {
		return buildDialog(savedIntanceState);
	}

	/**
	 * Positive answer; the AlertDialog's default button handling closes the dialog after this
	 * posts.
	 */
	DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			EventBus bus = EventBus.getInstance();
			bus.register(this);
			bus.post(new DialogResultEvent(ConfirmExitDialog.this, 1));
			bus.unregister(this);
		}
	};
	/**
	 * Negative answer; the result is posted first and the dialog is dismissed afterwards.
	 */
	DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			EventBus bus = EventBus.getInstance();
			bus.register(this);
			bus.post(new DialogResultEvent(ConfirmExitDialog.this, 0));
			bus.unregister(this);

			dialog.dismiss();
		}
	};

	/**
	 * Needs no arguments, since the title, message and buttons all come from fixed string
	 * resources.
	 */
	public static ConfirmExitDialog newInstance() {
		return new ConfirmExitDialog();
	}


	public AlertDialog buildDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(AppResources.StringRes.confirmExitDialogTitle).setMessage(
				AppResources.StringRes.confirmExitDialogMessage);

		builder.setPositiveButton(AppResources.StringRes.yes, yesListener);
		builder.setNegativeButton(AppResources.StringRes.no, noListener);

		return builder.create();
	}
}
