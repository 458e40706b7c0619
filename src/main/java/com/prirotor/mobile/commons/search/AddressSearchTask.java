/*
 * Looks up autocomplete suggestions for a query on a background thread and posts them to the app
 * event bus. It posts an IntermediateSuggestionsEvent, or a QuerySubmitSuggestionsEvent when
 * useSuggestionEvent is set. searchAddresses searches around the device location if known, and
 * otherwise around the map center with a radius taken from the visible bounds. It returns null on
 * failure. deliverResults, called from onPostExecute on the UI thread, posts exactly one event,
 * which is empty when there was no result.
 */
package com.prirotor.mobile.commons.search;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.prirotor.mobile.commons.bus.AppEventBus;
import com.prirotor.mobile.commons.events.IntermediateSuggestionsEvent;
import com.prirotor.mobile.commons.events.QuerySubmitSuggestionsEvent;
import com.prirotor.mobile.commons.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

import retrofit.RetrofitError;

/**
 * Searches for address suggestions that match the search query and posts
 * them as an event.
 */
public class AddressSearchTask extends AsyncTask<String, Void, Pair<String, List<SearchSuggestion>>> {

    public static final String TAG = AddressSearchTask.class.getSimpleName();

    private boolean useSuggestionEvent = false;
    private Context context;
    private LatLngBounds bounds;
    /**
     * True only after a RetrofitError that Retrofit marks as a network error.
     */
    private boolean networkError = false;
    private Location location;
    private LatLng center;

    public AddressSearchTask(Context context, boolean useSuggestionEvent, Location location, LatLng center, LatLngBounds latLngBounds) {
        this.context = context;
        this.useSuggestionEvent = useSuggestionEvent;
        this.location = location;
        this.center = center;
        this.bounds = latLngBounds;
    }

    @Override
    protected void onPostExecute(Pair<String, List<SearchSuggestion>> result) {
        deliverResults(result);
    }

    @Override
    protected Pair<String, List<SearchSuggestion>> doInBackground(String... params) {
        return searchAddresses(params);
    }

    protected Pair<String, List<SearchSuggestion>> searchAddresses(String... params) {
        Thread.currentThread().setName("SearchAddressAsyncTask");
        List<SearchSuggestion> results = new ArrayList<SearchSuggestion>();
        if (params.length > 0) {
            String query = params[0];
            try {
            	
            	// Without a device location, the radius comes from the bounds. distanceBetween
            	// writes a distance in meters into element 0 of the array: from the center north
            	// to the top edge of the bounds, and from the center east to their right edge.
            	if ( location == null ) {                
	                float[] latitudeDistance = new float[10];
					Location.distanceBetween(center.latitude, center.longitude, bounds.northeast.latitude, center.longitude, latitudeDistance);
					final float latitudeRadius = latitudeDistance[0]; 
	
					float[] longitudeDistance = new float[10];
					Location.distanceBetween(center.latitude, center.longitude, center.latitude, bounds.northeast.longitude, longitudeDistance);
					final float longitudeRadius = longitudeDistance[0];  
					
	                Log.i(TAG, "latitudeRadius: " + latitudeRadius);
	                Log.i(TAG, "longitudeRadius: " + longitudeRadius);
	                
	                // Takes the smaller of the two distances, truncated to whole meters. For
	                // example, 1200.7 north and 850.3 east give 850, so the search circle reaches
	                // no farther than the nearer edge.
	                int finalRadius = (int)latitudeRadius;
	                if ( longitudeRadius < latitudeRadius ) {
	                    finalRadius = (int)longitudeRadius;
	                }
	                
	                Log.i(TAG, "finalRadius: " + finalRadius);
	                                
	                results.addAll(GeocodingSearch
	                        .queryAutocomplete(query, center, finalRadius, 5));

            	} else {
            		// With a device location, the radius is fixed at 50000 instead.
            		results.addAll(GeocodingSearch.queryAutocomplete(query,
                            new LatLng(location.getLatitude(), location.getLongitude()), 50000, 5));
            	}
                return Pair.create(query, results);
            } catch (RetrofitError ignore) {
                // Retrofit errors are not reported to ACRA. The task only records whether the
                // error was a network error and returns null.
                networkError = ignore.isNetworkError();
                return null;
            } catch (Exception ignore) {
                // Other exceptions are reported silently and also end in null. This includes a
                // null center or null bounds when there is no location.
                ACRA.getErrorReporter().handleSilentException(ignore);
            }
        }
        return null;
    }

    protected void deliverResults(Pair<String, List<SearchSuggestion>> results) {

        AppEventBus.getInstance().register(this);
        if (!useSuggestionEvent) {
            try {
                // A null results pair throws NullPointerException on results.first. The catch
                // below turns that into an event with an empty query and an empty list.
                AppEventBus.getInstance().post(new IntermediateSuggestionsEvent(results.first, results.second));
            } catch (NullPointerException e) {
                AppEventBus.getInstance().post(new IntermediateSuggestionsEvent("", new ArrayList<SearchSuggestion>()));
            }
        } else {
            try {
                AppEventBus.getInstance().post(new QuerySubmitSuggestionsEvent(results.first, results.second));
            } catch (NullPointerException e) {
                AppEventBus.getInstance().post(new QuerySubmitSuggestionsEvent("", new ArrayList<SearchSuggestion>()));
            }
        }
        AppEventBus.getInstance().unregister(this);
    }

}
