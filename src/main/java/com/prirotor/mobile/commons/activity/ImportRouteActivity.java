/*
 * Shows saved routes in import mode so one can be loaded as the current route. When onRouteChosen
 * receives a route, it sets the route and its database destinations in RouteHolder, stores the
 * route's id and uuid in preferences, and finishes with RESULT_OK. The home button navigates up to
 * the parent activity.
 */
package com.prirotor.mobile.commons.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.prirotor.mobile.commons.AppResources.StringRes;
import com.prirotor.mobile.commons.AppResources.id;
import com.prirotor.mobile.commons.AppResources.layout;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.prefs.RoutePreferences;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.views.fragments.RouteListFragment;

import java.util.ArrayList;

/**
 * Import currently saved routes
 */
public class ImportRouteActivity extends BaseFragmentActivity {


    /**
     * Preferences that record which route was imported; separate from the RoutePreferences used by
     * the base class.
     */
    private RoutePreferences routeSaver;

    private String fragmentTag = "dslvTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout.activity_import_route);

        routeSaver = new RoutePreferences(getApplicationContext());

        // The list fragment is added only on first creation; after recreation the fragment manager
        // restores the tagged fragment, so no duplicate is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(id.routeListLayout, createRouteListFragment(), fragmentTag)
                    .commit();
        }
        setupActionBar();
    }

    private Fragment createRouteListFragment() {
        // Built with arguments 0 and 0, with importMode switched on before the fragment is added.
        RouteListFragment fragment = RouteListFragment.newInstance(0, 0);
        fragment.importMode = true;
        return fragment;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(StringRes.saved_routes);
    }

    /**
     * Destinations are loaded by the route's database id and stored next to the route, so
     * RouteHolder holds both before the result is sent.
     */
    public void onRouteChosen(PrirotorRoute chosenRoute) {
        RouteHolder.getInstance().setCurrentRoute(chosenRoute);
        ApplicationDatabase storage = ApplicationDatabase.getInstance(this);
        ArrayList<CustomerInterface> destinations = storage.getRouteDestinations(chosenRoute.getDatabaseID());
        RouteHolder.getInstance().setDestinations(destinations);
        routeSaver.setRouteId(chosenRoute.getDatabaseID());
        routeSaver.setRouteUuid(chosenRoute.getRouteUuid());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                // Up navigation is handled here, so the item is reported as consumed.
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
