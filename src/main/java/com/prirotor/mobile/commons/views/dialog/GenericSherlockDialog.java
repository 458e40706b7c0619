/*
 * An Activity, launched for a result, that lists the strings passed in the "dialogOptions" intent
 * extra and returns the one tapped. The result intent carries that string as "selection", together
 * with every extra the activity was started with, so the caller gets back whatever it passed in
 * along with the choice.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirotor.mobile.commons.AppResources;

public class GenericSherlockDialog extends Activity {
	private ListView optionsList;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutRes.item_context_dialog);

		Bundle extras = getIntent().getExtras();
		// The launching intent must supply extras holding this array, because it is the adapter's
		// only data.
		String[] options = extras.getStringArray("dialogOptions");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				options);
		optionsList = (ListView) findViewById(AppResources.IdRes.overlayOptions);
		optionsList.setAdapter(adapter);
		optionsList.setOnItemClickListener(itemClickListener);
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String option = (String) optionsList.getAdapter()
					.getItem(position);
			Intent data = new Intent(GenericSherlockDialog.this
					.getApplicationContext(), GenericSherlockDialog.class);
			data.putExtra("selection", option);
			// Copying the incoming extras into the reply hands the caller's own values back to it
			// next to the selection.
			data.putExtras(getIntent().getExtras());
			setResult(RESULT_OK, data);
			// Finishing the activity delivers RESULT_OK and the data to the caller.
			finish();
		}
	};

}
