/*
 * Fetches coordinates for a search suggestion on a background thread and posts the outcome from
 * onPostExecute as a SuggestionCompletedEvent.
 */
package com.prirotor.mobile.commons.search;

import android.os.AsyncTask;

import com.prirotor.mobile.commons.bus.AppEventBus;
import com.prirotor.mobile.commons.events.SuggestionCompletedEvent;
import com.prirotor.mobile.commons.model.SearchSuggestion;

import org.acra.ACRA;

/**
 * Resolves the coordinates of a search suggestion and posts the result as an
 * event.
 */
public class SuggestionResolveTask extends AsyncTask<SearchSuggestion, Void, SearchSuggestion> {

    @Override
    protected void onPostExecute(SearchSuggestion suggestion) {
        deliverResult(suggestion);
    }

    @Override
    protected SearchSuggestion doInBackground(SearchSuggestion... suggestion) {
        return resolve(suggestion);
    }

    /**
     * Returns the suggestion from fetchCoordinates on success. If that call throws, the error is
     * reported silently and the unchanged input suggestion is returned. With no argument, the
     * result is null.
     */
    protected SearchSuggestion resolve(SearchSuggestion... suggestion) {
        SearchSuggestion result = null;
        if (suggestion.length > 0) {
            result = suggestion[0];
            try {
                return GeocodingSearch.fetchCoordinates(result);
            } catch (Exception ignore) {
                ACRA.getErrorReporter().handleSilentException(ignore);
            }
        }
        return result;
    }

    protected void deliverResult(SearchSuggestion result) {

        AppEventBus.getInstance().register(this);
        // An event is posted in every case, so subscribers must handle a null or unresolved
        // suggestion.
        AppEventBus.getInstance().post(new SuggestionCompletedEvent(result));
        AppEventBus.getInstance().unregister(this);
    }
}
