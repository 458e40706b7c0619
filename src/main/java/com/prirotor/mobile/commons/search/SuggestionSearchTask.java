/*
 * Reverse geocodes one position into suggestions on a background thread while a progress dialog
 * fragment is shown. onPreExecute adds the dialog under a fixed tag. deliverResults, run from
 * onPostExecute, removes the dialog by that tag and then calls the listener with this task. The
 * listener receives the task, not the list, and can read the searched position through
 * getPosition.
 */
package com.prirotor.mobile.commons.search;

import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.model.SearchSuggestion;
import com.prirotor.mobile.commons.views.dialog.ProgressDialogFragment;

import java.util.List;

/**
 * Reverse geocodes a position into search suggestions while showing a
 * progress dialog.
 */
public class SuggestionSearchTask extends AsyncTask<LatLng, Void, List<SearchSuggestion>> {

    private SearchFinishedListener listener;
	private LatLng position;
    private FragmentActivity activity;

    public SuggestionSearchTask(FragmentActivity activity) {
		this.activity = activity;
	}
    
    public interface SearchFinishedListener {
        void onSearchFinished(SuggestionSearchTask task);
    }
    
    public void setListener(SearchFinishedListener listener) {
        this.listener = listener;
    }
    

    @Override
    protected void onPostExecute(List<SearchSuggestion> result) {
        deliverResults(result);
    }

    @Override
    protected List<SearchSuggestion> doInBackground(LatLng... params) {
        List<SearchSuggestion> suggestions = null;
        try {
        	// Any exception, including one from an empty argument list, is swallowed and gives
        	// null. position stays null if no argument was given.
        	position = params[0];
            suggestions = GeocodingSearch.reverseGeocode(position.latitude, position.longitude, 4);
            return suggestions;
        } catch (Exception ignore) {
        }
        return suggestions;
    }
    
    @Override
    protected void onPreExecute() {
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
        // This tag must match the lookup in dismissProgress, or the dialog is never dismissed.
        activity.getSupportFragmentManager()
                            .beginTransaction()
                            .add(progressDialog, "SimpleProgressDialogFragment")
                            .commit();
        super.onPreExecute();
    }

    protected void deliverResults(List<SearchSuggestion> results) {

        dismissProgress();
        notifyListener();
        
        super.onPostExecute(results);
    }
    
    private void notifyListener() {
        if ( listener != null) {
            listener.onSearchFinished(this);
        }
    }
    
    private void dismissProgress() {
    	 Fragment f = activity.getSupportFragmentManager().findFragmentByTag("SimpleProgressDialogFragment");
         // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
         // state.
         if ( f instanceof DialogFragment ) {
             ((DialogFragment)f).dismissAllowingStateLoss();
         }
    }

    public LatLng getPosition() {
        return position;
    }
}
