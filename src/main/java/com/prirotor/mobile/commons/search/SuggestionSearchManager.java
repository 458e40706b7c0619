/*
 * Keeps a search view's suggestion list in step with the app database and with results from
 * address searches. Results arrive through the on* handlers, which store them with
 * insertSuggestion and then reload them. The reload reads the rows into the suggestions list, then
 * swaps in a new cursor-backed adapter on the UI thread. The shared searching flag is set by
 * runDelayedSearch and cleared by the result handlers, so only one delayed search starts at a
 * time. The activity passed in must implement SearchHost, or the casts throw ClassCastException.
 */
package com.prirotor.mobile.commons.search;

import android.database.Cursor;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.PrirotorApplication;
import com.prirotor.mobile.commons.events.AdditionalSearchSuggestionsEvent;
import com.prirotor.mobile.commons.events.IntermediateSuggestionsEvent;
import com.prirotor.mobile.commons.events.QuerySubmitSuggestionsEvent;
import com.prirotor.mobile.commons.events.SuggestionCompletedEvent;
import com.prirotor.mobile.commons.model.SearchSuggestion;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.views.adapters.SuggestionAdapter;
import com.prirotor.mobile.commons.views.dialog.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.acra.ACRA;

public class SuggestionSearchManager {

    public static final String TAG = SuggestionSearchManager.class.getSimpleName();

    /**
     * Holds the rows read from the most recent query; every show, load, update or clear call
     * empties it first, so rows never pile up across queries.
     */
    public  List<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
    /**
     * Guard for runDelayedSearch: true from the moment a delayed search starts until a result
     * handler resets it with compareAndSet(true, false), which leaves an already false flag
     * unchanged.
     */
    public AtomicBoolean searching = new AtomicBoolean(false);
    /**
     * Volatile because it is written elsewhere and read inside a runnable that runDelayedSearch
     * posts to the UI thread; the value read is the one current after the delay, not the one
     * current when the search was scheduled.
     */
    public volatile String currentQuery = "";
    /**
     * Replaced, never updated in place, on every refresh; each replacement first calls
     * changeCursor(null) so the old adapter drops its cursor.
     */
    public android.support.v4.widget.CursorAdapter suggestionsAdapter;
    /**
     * Created once here and reused by every show and dismiss call.
     */
    public ProgressDialogFragment coordinatesDialog;
    private FragmentActivity activity;
    /**
     * True only during the two setIconified calls in onSuggestionSelected, so code that reads it
     * can tell those collapses apart from ones the user triggers.
     */
    public boolean suppressIconify = false;
    private ApplicationDatabase storage;

    public SuggestionSearchManager(FragmentActivity activity, ApplicationDatabase storage) {
        this.activity = activity;
        this.storage = storage;
        // Starting with a null cursor keeps the adapter field non-null before the first refresh.
        this.suggestionsAdapter = new SuggestionAdapter(activity, null);
        coordinatesDialog = ProgressDialogFragment.newInstanceWithMessage(AppResources.string.gettingCoordinates);
    }

    /**
     * Appends to the given list rather than replacing it; a closed cursor adds nothing, and
     * reading leaves the cursor open because the same cursor is then handed to an adapter.
     */
    public void readSuggestions(Cursor allMatchingSuggestions, List<SearchSuggestion> allSearchSuggestions) {
        if (!allMatchingSuggestions.isClosed()) {
            while (allMatchingSuggestions.moveToNext()) {
                allSearchSuggestions.add(readSuggestion(allMatchingSuggestions));
            }
        }
    }

    /**
     * Relies on a fixed column order: id, query, name, timestamp, latitude, longitude, history
     * flag, reference.
     */
    private SearchSuggestion readSuggestion(Cursor allMatchingSuggestions) {
        SearchSuggestion searchSuggestion = new SearchSuggestion();
        searchSuggestion.setId(allMatchingSuggestions.getLong(0));
        searchSuggestion.setSuggestionQuery(allMatchingSuggestions.getString(1));
        searchSuggestion.setSuggestionName(allMatchingSuggestions.getString(2));
        searchSuggestion.setSuggestionTimestamp(allMatchingSuggestions.getString(3));

        String latitudeString = allMatchingSuggestions.getString(4);
        String longitudeString = allMatchingSuggestions.getString(5);
        // Coordinates are stored as text, and a stored null Double becomes the four-character
        // string "null" (see insertSuggestion below), so such rows get no coordinates.
        if (!"null".equals(latitudeString) && !"null".equals(longitudeString)) {

            double latitude = Double.parseDouble(latitudeString);
            double longitude = Double.parseDouble(longitudeString);
            searchSuggestion.setCoordinates(new LatLng(latitude, longitude));
        }

        searchSuggestion.setSuggestionHistory(allMatchingSuggestions.getInt(6));
        searchSuggestion.setGoogleReference(allMatchingSuggestions.getString(7));

        return searchSuggestion;
    }

    /**
     * Runs on the application's executor. When the flag is already set, the call does nothing,
     * which debounces typing: typing "ber" then "berl" within 1.5 s starts one search, and after
     * the wait it searches "berl" because it reads currentQuery only then.
     */
    public void runDelayedSearch(final Location location, final LatLng latLngViewPortCenter,
        final LatLngBounds latLngBoundsViewPort) {
        Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Set searching to true if searching was false, otherwise the value
                    // is not replaced, hence no searching
                    if (searching.compareAndSet(false, true)) {
                        // Blocks the executor thread, not the UI thread; any exception, an
                        // interrupt included, lands in the catch below and is reported without a
                        // crash.
                        Thread.sleep(1500);
                        clearUnsavedSuggestions();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // AddressSearchTask is created and executed from the UI thread via
                                // runOnUiThread.
                                new AddressSearchTask(activity, false, location, latLngViewPortCenter,
                                    latLngBoundsViewPort).execute(new String[]{currentQuery});
                            }
                        });
                    }
                } catch (Exception e) {
                    ACRA.getErrorReporter().handleSilentException(e);
                }
            }
        };
        ((PrirotorApplication) activity.getApplication()).getExecutor().execute(searchRunnable);
    }

    public int clearUnsavedSuggestions() {
        return storage.clearUnsavedSuggestions();
    }

    /**
     * Searches history only and touches the search view directly, so unlike loadAllSuggestions it
     * must be called on the UI thread.
     */
    public void showSuggestions(String currentSearchQueryString) {
        Cursor cursor = storage.searchHistorySuggestions(currentSearchQueryString, 5);
        suggestions.clear();
        readSuggestions(cursor, suggestions);
        // The adapter is replaced rather than updated, and the same cursor that filled the list
        // backs it; the replaced adapter's cursor is closed.
        suggestionsAdapter.changeCursor(null);
        suggestionsAdapter = new SuggestionAdapter(activity, cursor);
        ((SearchHost) activity).getSearchView().setSuggestionsAdapter(suggestionsAdapter);
        suggestionsAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the cursor on the calling thread but posts the adapter swap to the UI thread, so the
     * log lines below may run before the view shows the new rows.
     */
    public void loadAllSuggestions(String currentSearchQueryString) {
        final Cursor allMatchingSuggestions = storage.searchSuggestions(currentSearchQueryString, 5);
        suggestions.clear();
        readSuggestions(allMatchingSuggestions, suggestions);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                suggestionsAdapter.changeCursor(null);
                suggestionsAdapter = new SuggestionAdapter(activity, allMatchingSuggestions);
                ((SearchHost) activity).getSearchView().setSuggestionsAdapter(suggestionsAdapter);
                suggestionsAdapter.notifyDataSetChanged();
            }
        });

        Log.i(TAG, "suggestionsList: " + suggestions);
        Log.i(TAG, "allMatchingSuggestions cursor size: " + allMatchingSuggestions.getCount());
    }

    public void showCoordinatesDialog() {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, instead of throwing.
        activity.getSupportFragmentManager().beginTransaction()
            .add(coordinatesDialog, "gettingCoordinatesDialogFragment")
                .commitAllowingStateLoss();
    }

    public void dismissCoordinatesDialog() {
        // Dismisses only a dialog that is both added and resumed; in any other state the call does
        // nothing.
        if (coordinatesDialog != null && coordinatesDialog.isAdded() && coordinatesDialog.isResumed()) {
            coordinatesDialog.dismiss();
        }
    }

    public void updateSuggestions(String currentSearchQueryString) {
        final Cursor cursor;
        // Short queries use history only: "abc" (length 3) queries searchHistorySuggestions, while
        // "abcd" (length 4) queries searchSuggestions.
        if (currentSearchQueryString.length() <= 3) {
            cursor = storage.searchHistorySuggestions(currentSearchQueryString, 5);
        } else {
            cursor = storage.searchSuggestions(currentSearchQueryString, 5);
        }
        suggestions.clear();
        readSuggestions(cursor, suggestions);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                suggestionsAdapter.changeCursor(null);
                suggestionsAdapter = new SuggestionAdapter(activity, cursor);
                ((SearchHost) activity).getSearchView().setSuggestionsAdapter(suggestionsAdapter);
                suggestionsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A null cursor empties the shown list; this runs on the caller's thread and so must be called
     * from the UI thread.
     */
    public void clearSuggestions() {
        suggestions.clear();
        suggestionsAdapter.changeCursor(null);
        suggestionsAdapter = new SuggestionAdapter(activity, null);
        ((SearchHost) activity).getSearchView().setSuggestionsAdapter(suggestionsAdapter);
        suggestionsAdapter.notifyDataSetChanged();
    }


    /**
     * Three outcomes. No results for a query similar to the current one falls back to
     * AdditionalSearchTask and leaves searching set until onAdditionalSuggestions. No results for
     * a stale query just resets the flag. Results reset the flag but are stored only when the
     * query still matches.
     */
    public void onIntermediateSuggestions(IntermediateSuggestionsEvent event, String currentQuery,
        Location currentLocation, LatLng currentCameraTarget) {
        Log.i(TAG,
            "#onReceiveQueryIntermediateSuggestions#");

        for (SearchSuggestion searchSuggestion : event.getSuggestions()) {
            Log.i(TAG, searchSuggestion.getSuggestionName());
        }
        Log.i(TAG, "\n");

        List<SearchSuggestion> intermediateSearchSuggestionList = event.getSuggestions();
        String requestQueryString = event.getQuery();

        if (intermediateSearchSuggestionList.size() == 0) {
            if (QueryUtils.areSimilar(requestQueryString, currentQuery)) {
                String noResultsMsg = "No results for " + requestQueryString
                    + "\nStarting advanced search...please wait";
                Toast.makeText(activity, noResultsMsg, Toast.LENGTH_SHORT).show();
                clearSuggestions();
                AdditionalSearchTask additionalSuggestionSearchTask
                    = new AdditionalSearchTask(activity, currentLocation, currentCameraTarget);
                additionalSuggestionSearchTask.execute(new String[]{requestQueryString});
            } else {
                searching.compareAndSet(true, false);
            }
        } else {
            searching.compareAndSet(true, false);

            if (QueryUtils.areSimilar(requestQueryString, currentQuery)) {
                for (SearchSuggestion searchSuggestion : intermediateSearchSuggestionList) {
                    Double latitude = null, longitude = null;
                    if (searchSuggestion.getCoordinates() != null) {
                        latitude = searchSuggestion.getCoordinates().latitude;
                        longitude = searchSuggestion.getCoordinates().longitude;
                    }

                    // A null Double concatenates to "null", the marker that readSuggestion checks
                    // for; history 0 marks a row the user has not picked yet.
                    storage.insertSuggestion(requestQueryString, searchSuggestion.getSuggestionName(),
                        latitude + "", longitude + "", 0, searchSuggestion.getGoogleReference());
                }
                loadAllSuggestions(requestQueryString);
            }
        }
    }

    /**
     * Unlike onIntermediateSuggestions, this never compares the event's query with the current
     * one, so submitted results are always stored or always fall back to the advanced search.
     */
    public void onSubmitSuggestions(QuerySubmitSuggestionsEvent event, Location currentLocation,
        LatLng currentCameraTarget){
        Log.i(TAG,
                "#onReceiveQuerySubmitSuggestions: " + event.getSuggestions());

        List<SearchSuggestion> querySubmitSearchSuggestionList = event.getSuggestions();
        String requestQueryString = event.getQuery();
        if (querySubmitSearchSuggestionList.size() == 0) {
            String noResultsMsg = "No results for " + requestQueryString + "\nStarting advanced searching...please wait";
            Toast.makeText(activity, noResultsMsg, Toast.LENGTH_SHORT).show();

            clearSuggestions();
            AdditionalSearchTask additionalSuggestionSearchTask
                = new AdditionalSearchTask(activity, currentLocation, currentCameraTarget);
            additionalSuggestionSearchTask.execute(new String[]{requestQueryString});

        } else {
            searching.compareAndSet(true, false);

            for (SearchSuggestion searchSuggestion : querySubmitSearchSuggestionList) {
                Double latitude = null, longitude = null;
                if (searchSuggestion.getCoordinates() != null) {
                    latitude = searchSuggestion.getCoordinates().latitude;
                    longitude = searchSuggestion.getCoordinates().longitude;
                }

                storage.insertSuggestion(requestQueryString, searchSuggestion.getSuggestionName(),
                    latitude + "", longitude + "", 0, searchSuggestion.getGoogleReference());
            }
            loadAllSuggestions(requestQueryString);
        }
    }

    /**
     * On success the suggestion is saved with history set to 1 before the map moves to it. The
     * dialog is dismissed on both paths so it never outlives the attempt.
     */
    public void onSuggestionSelected(SuggestionCompletedEvent event) {
        searching.compareAndSet(true, false);
        SearchSuggestion selectedSuggestion = event.getSuggestion();
        if (selectedSuggestion.getCoordinates() != null) {
            selectedSuggestion.setSuggestionHistory(1);
            storage.updateSuggestion(selectedSuggestion);
            dismissCoordinatesDialog();
            ((SearchHost) activity).findCustomer(selectedSuggestion.getCoordinates(),
                selectedSuggestion.getSuggestionName());
            // suppressIconify stays true for exactly these two setIconified calls and is reset
            // immediately after them.
            suppressIconify = true;
            ((SearchHost) activity).getSearchView().setIconified(true);
            ((SearchHost) activity).getSearchView().setIconified(true);
            suppressIconify = false;
        } else {
            dismissCoordinatesDialog();
            Toast.makeText(activity, "Getting coordinates failed\nTry again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flag is reset first, so it clears even when the results are empty or stale. An empty
     * result clears the list whatever the current query is.
     */
    public void onAdditionalSuggestions(AdditionalSearchSuggestionsEvent event, String currentQuery) {
        searching.compareAndSet(true, false);

        Log.i(TAG,
                "#onReceiveAdditionalSearchSuggestions#");

        for (SearchSuggestion searchSuggestion : event.getSuggestions()) {
            Log.i(TAG, searchSuggestion.getSuggestionName());
        }
        Log.i(TAG, "\n");
        List<SearchSuggestion> additionalSearchSuggestionsList = event.getSuggestions();
        String requestQueryString = event.getQuery();
        if (additionalSearchSuggestionsList.size() == 0) {
            String noMoreResultsMsg = "Advanced search returned no results for " +
                requestQueryString;
            Toast.makeText(activity, noMoreResultsMsg, Toast.LENGTH_SHORT).show();
            clearSuggestions();
        } else {
            if (QueryUtils.areSimilar(requestQueryString, currentQuery)) {
                for (SearchSuggestion searchSuggestion : additionalSearchSuggestionsList) {
                    Double latitude = null, longitude = null;
                    if (searchSuggestion.getCoordinates() != null) {
                        latitude = searchSuggestion.getCoordinates().latitude;
                        longitude = searchSuggestion.getCoordinates().longitude;
                    }

                    // A missing reference is stored as an empty string here, whereas the other
                    // handlers pass getGoogleReference() through unchanged.
                    String reference = "";
                    if (searchSuggestion.getGoogleReference() != null) {
                        reference = searchSuggestion.getGoogleReference();
                    }
                    storage.insertSuggestion(requestQueryString, searchSuggestion.getSuggestionName(),
                        latitude + "", longitude + "", 0, reference);
                }
                // Reloads from the database by query, so the new rows show up together with any
                // rows already stored for that query.
                loadAllSuggestions(requestQueryString);
            }
        }
    }
}
