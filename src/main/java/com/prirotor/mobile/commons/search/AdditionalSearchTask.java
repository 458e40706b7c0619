/*
 * Runs a text search for a query on a background thread and posts the query and its suggestions to
 * the app event bus as an AdditionalSearchSuggestionsEvent. doInBackground delegates to
 * searchNearby. onPostExecute then runs on the UI thread and hands the result to publishResults,
 * which always posts one event.
 */
package com.prirotor.mobile.commons.search;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.bus.AppEventBus;
import com.prirotor.mobile.commons.events.AdditionalSearchSuggestionsEvent;
import com.prirotor.mobile.commons.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

/**
 * Runs a text search near the given location and posts the results as an
 * event.
 */
public class AdditionalSearchTask extends AsyncTask<String, Void, Pair<String, List<SearchSuggestion>>> {

    public static final String TAG = AdditionalSearchTask.class.getSimpleName();

    private Context context;
    private Location location;
    private LatLng center;

    public AdditionalSearchTask(Context context, Location location, LatLng center) {
        this.context = context;
        this.location = location;
        this.center = center;
    }

    @Override
    protected void onPostExecute(Pair<String, List<SearchSuggestion>> result) {
        publishResults(result);
    }

    @Override
    protected Pair<String, List<SearchSuggestion>> doInBackground(String... params) {
        return searchNearby(params);
    }

    /**
     * Returns null if there are no parameters or the search fails; publishResults then posts an
     * empty result.
     */
    protected Pair<String, List<SearchSuggestion>> searchNearby(String... params) {
        // AsyncTask reuses pool threads, so this name stays on the thread after the task ends.
        Thread.currentThread().setName("AdditionalSearchAsyncTask");
        List<SearchSuggestion> suggestions = null;
        if (params.length > 0) {
            String query = params[0];
            suggestions = new ArrayList<SearchSuggestion>();
            try {

                // Searches around the device location when one was given and around the supplied
                // map center otherwise, with the same radius and limit arguments in both cases.
                if (location == null) {
                    suggestions.addAll(GeocodingSearch
                            .textSearch(query, center, 500000, 5));
                } else {
                    suggestions.addAll(GeocodingSearch.textSearch(query,
                            new LatLng(location.getLatitude(), location.getLongitude()), 500000, 5));
                }


                return Pair.create(query, suggestions);
            } catch (Exception ignore) {
                // Any exception from the search is reported silently through ACRA, and the method
                // falls through to return null.
                ACRA.getErrorReporter().handleSilentException(ignore);
            }
        }
        return null;
    }

    protected void publishResults(Pair<String, List<SearchSuggestion>> results) {

        if (results == null) {
            // Turns a missing result into an empty query with no suggestions, so subscribers
            // receive an event every time.
            results = Pair.create("", new ArrayList<SearchSuggestion>());
        }
        // The task is registered on the bus only around the post and is removed right after it.
        AppEventBus.getInstance().register(this);
        AppEventBus.getInstance().post(
                new AdditionalSearchSuggestionsEvent(results.first, results.second));
        AppEventBus.getInstance().unregister(this);
    }

}
