/*
 * Shows a titled list of option strings. When one is tapped, it posts a MarkerInteractionEvent
 * with that string, the "index" argument and the request code, then dismisses. onCreate copies the
 * arguments into fields before onCreateDialog builds the list from them, while the click listener
 * reads "index" from the arguments again at tap time.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.MarkerInteractionEvent;

/**
 * DialogFragment to select an option from a list.
 * <p/>
 * The options must be supplied as "dialogOptions" in the arguments bundle,
 * together with the "title". An optional "requestCode" and an "index"
 * argument are returned back, with the selected option, in a
 * MarkerInteractionEvent posted on the event bus.
 */
public class SelectionDialog extends DialogFragment {

	public static final String TAG = SelectionDialog.class.getSimpleName();
	/**
	 * Read from the "requestCode" argument, 0 when absent, and passed back unchanged in the event.
	 */
	private int requestCode;
	/**
	 * Starts empty but is overwritten in onCreate with whatever the arguments hold.
	 */
	private String[] options = new String[0];
	private ListView optionsList;
	private String title;

	@Override
	public Dialog onCreateDialog(Bundle savedIntanceState) {
		return buildDialog(savedIntanceState);
	}

	public static SelectionDialog newInstance() {
		return new SelectionDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must set an arguments bundle before the fragment is created, because
		// newInstance sets none and these reads need one.
		options = getArguments().getStringArray("dialogOptions");
		title = getArguments().getString("title");
		requestCode = getArguments().getInt("requestCode", 0);
	}

	public AlertDialog buildDialog(Bundle savedInstanceState) {
		View dialog = getActivity().getLayoutInflater().inflate(
				AppResources.LayoutRes.item_context_dialog, null);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1,
				options);
		optionsList = (ListView) dialog.findViewById(
				AppResources.IdRes.overlayOptions);
		optionsList.setAdapter(adapter);
		optionsList.setOnItemClickListener(itemClickListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title).setView(dialog);

		return builder.create();
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Bundle args = getArguments();
			// A missing "index" reads as 0.
			int index = args.getInt("index");
			String option = (String) optionsList.getAdapter().getItem(position);
			// The event is posted before dismissing, so subscribers receive it while the dialog is
			// still showing.
			sendSelection(option, index);
			dismiss();
		}
	};

	private void sendSelection(String info, int index) {
		EventBus bus = EventBus.getInstance();
		bus.register(this);
		bus.post(new MarkerInteractionEvent(info, index, requestCode));
		bus.unregister(this);
	}

}
