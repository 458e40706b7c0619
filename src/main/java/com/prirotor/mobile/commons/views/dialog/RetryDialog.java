/*
 * Tells the user that getting check-in coordinates ended with no result and offers retry or
 * cancel. Each button dismisses the dialog and then posts a CheckInOptionEvent with "retry" or
 * "cancel" on the shared EventBus. The dialog does nothing else.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.CheckInOptionEvent;

public class RetryDialog extends DialogFragment {

	public static final String TAG = RetryDialog.class.getSimpleName();

	/**
	 * The only message this dialog shows; buildDialog resolves it to text.
	 */
	private int messageId = AppResources.StringRes.checkInGettingCoordinatesFinishedWithNoResultDialogMessage;
	
	@Override
	public Dialog onCreateDialog(Bundle savedIntanceState) {
		return buildDialog(savedIntanceState);
	}

	private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			EventBus bus = EventBus.getInstance();
			bus.register(this);
			bus.post(new CheckInOptionEvent("retry"));
			bus.unregister(this);
		}
	};

	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			EventBus bus = EventBus.getInstance();
			bus.register(this);
			bus.post(new CheckInOptionEvent("cancel"));
			bus.unregister(this);
		}
	};

	public static RetryDialog newInstance() {
		return new RetryDialog();
	}

	public AlertDialog buildDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(messageId));
		// The dialog is not cancelable, so back or an outside tap cannot close it without an
		// event; the user must pick one of the buttons.
		builder.setCancelable(false);
		// Retry sits on the negative button and cancel on the neutral one. Each has its own
		// listener, so swapping them would change only where they appear.
		builder.setNegativeButton(AppResources.StringRes.retry, retryListener);
		builder.setNeutralButton(AppResources.StringRes.cancel, cancelListener);

		return builder.create();
	}
}
