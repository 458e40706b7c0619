/*
 * Serves search suggestions by geocoding the typed text. query takes the last segment of the
 * request URI, lower-cases it, and returns one cursor row per address from
 * GeocodingSearch.geocodeName. Each row shows the joined address lines and also uses them as its
 * intent data. Insert, update, delete and getType change nothing and report nothing back.
 */
package com.prirotor.mobile.commons.storage.provider;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.net.Uri;

import com.prirotor.mobile.commons.search.GeocodingSearch;

import java.util.List;
import java.util.Locale;

public class GeocodingSuggestionProvider extends SearchRecentSuggestionsProvider {

	/**
	 * Row layout the search framework reads: a row id, the text shown in the list, and the data
	 * put on the chosen suggestion's intent.
	 */
	private static final String[] COLUMNS = { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	@Override
	public boolean onCreate() {
		return false;
	}

	public GeocodingSuggestionProvider() {
		setupSuggestions("com.prirotor.mobile.pro.storage.provider.GeocodingSuggestionProvider", DATABASE_MODE_QUERIES);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final String query = uri.getLastPathSegment().toLowerCase(Locale.getDefault());
		final MatrixCursor cursor = new MatrixCursor(COLUMNS);

		if ((query != null) && !"".equals(query)) {
			final List<Address> addresses = GeocodingSearch.geocodeName(getContext(), query);

			// Starts at -1 so that the pre-increment gives the ids 0, 1 and 2 for three addresses.
			int counter = -1;
			for (final Address address : addresses) {
				final String value = GeocodingSearch.joinAddressLines(address);
				cursor.addRow(new Object[] { ++counter, value, value });
			}
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
