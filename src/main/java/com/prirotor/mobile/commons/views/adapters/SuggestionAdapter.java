/*
 * Shows a cursor of suggestions as rows with an icon, a title and a details line. newView only
 * inflates the row layout, and bindView fills it from the cursor's current row. The icon comes
 * from the int in column 6, and the string in column 2 is split into title and details.
 */
package com.prirotor.mobile.commons.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotor.mobile.commons.AppResources;

public class SuggestionAdapter extends CursorAdapter {

	/**
	 * Caches a row's child views in its tag, so findViewById runs once per row view.
	 */
	static class SuggestionViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView detailsView;
	}

	/** Inflater for the suggestion rows */
	private final LayoutInflater inflater;

	public SuggestionAdapter(Context context, Cursor c) {
		// False turns off automatic requery of the cursor.
		super(context, c, false);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		SuggestionViewHolder holder = (SuggestionViewHolder) view.getTag();
		if (holder == null) {
			holder = new SuggestionViewHolder();
			holder.iconView = (ImageView) view.findViewById(AppResources.IdRes.suggestionImageView);
			holder.titleView = (TextView) view.findViewById(AppResources.IdRes.suggestionTextViewTitle);
			holder.detailsView = (TextView) view.findViewById(AppResources.IdRes.suggestionTextViewDetails);
			view.setTag(holder);
		}

		int isRecent = cursor.getInt(6);
		// Only the value 1 shows the clock icon; any other value shows the transparent image.
		if (isRecent == 1) {
			holder.iconView.setImageResource(AppResources.DrawableRes.ic_device_access_time);
		} else {
			holder.iconView.setImageResource(AppResources.ImageRes.transparent_full);
		}
		
		// the address text is split at its first comma into title and details
		String text = cursor.getString(2);
		// For "Main St 5, Springfield" the comma at index 9 gives title "Main St 5" and details
		// "Springfield".
		int del = text.indexOf(",");
		String title = "";
		String details = "";
		int len = text.length();
		if (del != -1) {
			title = text.substring(0, del).trim();
			if (len > del) {
				details = text.substring(del + 1).trim();
			}
		} else {
			// Without a comma the whole text is the title and details stay empty.
			title = text;
		}
		holder.titleView.setText(title);
		holder.detailsView.setText(details);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(AppResources.LayoutRes.suggestion_layout, parent, false);
	}

}
