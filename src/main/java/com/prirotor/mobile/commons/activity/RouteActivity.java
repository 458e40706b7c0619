/*
 * Edits the current route held by the RouteHolder singleton: a list fragment tagged "dslvTag"
 * shows its stops, and the custom action bar shows its name. Menu items create, import, save,
 * optimize or open locations. New and import first compare the route with its stored copy and, if
 * they differ, ask through a yes/no dialog whose answer comes back as an ActionEvent on the event
 * bus. The activity is subscribed only between onResume and onPause, so dialog answers, optimize
 * choices and route-updated events are handled only while it is resumed. Saving validates the name
 * and offers to overwrite a stored route with the same name.
 */
package com.prirotor.mobile.commons.activity;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.AppResources.IdRes;
import com.prirotor.mobile.commons.AppResources.LayoutRes;
import com.prirotor.mobile.commons.AppResources.StringRes;
import com.prirotor.mobile.commons.PrirotorApplication;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.prefs.RoutePreferences;
import com.prirotor.mobile.commons.events.ActionEvent;
import com.prirotor.mobile.commons.events.OptimizeOptionsEvent;
import com.prirotor.mobile.commons.events.RouteUpdatedEvent;
import com.prirotor.mobile.commons.fragments.LocationsManager;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.routing.RouteController;
import com.prirotor.mobile.commons.routing.provider.RouteCallback;
import com.prirotor.mobile.commons.routing.provider.RouteInfo;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.storage.RouteStorage;
import com.prirotor.mobile.commons.util.UiUtils;
import com.prirotor.mobile.commons.views.adapters.RouteStopAdapter;
import com.prirotor.mobile.commons.views.dialog.OptimizationDialog;
import com.prirotor.mobile.commons.views.dialog.RouteNameDialogFragment;
import com.prirotor.mobile.commons.views.dialog.YesNoDialogFragment;
import com.prirotor.mobile.commons.views.fragments.RouteStopListFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class RouteActivity extends ActionBarActivity {

    /**
     * Container for the list fragment; every add and replace uses it with tag "dslvTag", which
     * refreshListAdapter and refreshFragment look up.
     */
    private static final int mainParentId = IdRes.mainParent;
    private String defaultRouteName;
    private ApplicationDatabase routeDatabase;
    private RouteStorage routeRepository;
    private RoutePreferences routeIdentifiers;
    private AsyncQueryHandler queryHandler;

    /**
     * Only success changes the screen by reloading the list; the two failure methods leave
     * everything as it was.
     */
    private final RouteCallback optimizeCallback = new RouteCallback() {

        @Override
        public void onSuccess(RouteInfo route) {
            refreshListAdapter();
        }

        @Override
        public void onFailure(Exception e) {
        }

        @Override
        public void onRetrofitError(RetrofitError e) {
        }
    };

    /**
     * Reads the typed name from the dialog's EditText and hands it to saveRoute, which validates
     * it before any rename or write.
     */
    private final DialogInterface.OnClickListener routeNameListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AlertDialog alert = (AlertDialog) dialog;
            EditText editView = ((EditText) alert.findViewById(IdRes.EditTextViewDialogId));
            String input = editView.getText().toString();
            saveRoute(input);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_route);
        configureActionBar();

        defaultRouteName = getResources().getString(StringRes.untitled);

        // When resume/recreate occurs, check route name and update it if not done
        PrirotorRoute currentRoute = RouteHolder.getInstance().currentRoute();
        if (currentRoute != null) {
            String currentName = currentRoute.getName();
            // A null or empty name is replaced by the localized default before it is shown, so the
            // title is never blank.
            if (currentName == null || "".equals(currentName)) {
                currentRoute.setName(defaultRouteName);
            }
            updateTitle(currentRoute.getName());
        }

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(mainParentId, createListFragment(), "dslvTag");
            ft.commit();
        }

        routeIdentifiers = new RoutePreferences(getApplicationContext());

        routeDatabase = ApplicationDatabase.getInstance(getApplicationContext());
        // Gets its own RoutePreferences instance, separate from routeIdentifiers, which resetRoute
        // uses to record the current route.
        routeRepository = new RouteStorage(routeDatabase, new RoutePreferences(getApplicationContext()));

        // Analytics
        PrirotorApplication.getTracker().setScreenName("RouteActivity");
    }

    private void configureActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(AppResources.LayoutRes.action_bar_route);

        ActionBar bar = getSupportActionBar();

        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayUseLogoEnabled(false);

        // Any non-null "startedFrom" extra selects the flat location icon; otherwise the map icon
        // is used.
        if (getIntent().getStringExtra("startedFrom") != null) {
            getSupportActionBar().setIcon(AppResources.drawable.ic_flat_location_light);
        } else {
            getSupportActionBar().setIcon(AppResources.drawable.ic_location_map);
        }

        // Needs a current route to exist here, because configureActionBar runs before the null
        // check in onCreate.
        setActionBarTitle(RouteHolder.getInstance().currentRoute().getName());
    }

    private Fragment createListFragment() {
        return RouteStopListFragment.newInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1 to 5 are the ones onOptionsItemSelected switches on; 5 is the always-visible
        // locations item, and 1 to 4 sit in the overflow submenu.
        MenuItem locationsItem = menu.add(Menu.NONE, 5, Menu.NONE, "Go to locations");
        locationsItem.setIcon(AppResources.drawable.ic_flat_location_light);

        MenuItemCompat.setShowAsAction(locationsItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        SubMenu routeActions = menu.addSubMenu("Route actions");
        routeActions.add(0, 1, 0, "New");
        routeActions.add(0, 2, 1, "Import");
        routeActions.add(0, 3, 2, "Save");
        routeActions.add(0, 4, 3, "Optimize");

        MenuItem subMenu = routeActions.getItem();
        subMenu.setIcon(AppResources.drawable.ic_menu_moreoverflow_normal_holo_dark);
        MenuItemCompat.setShowAsAction(subMenu, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every branch returns true, including the default one after delegating to super.
        switch (menuItem.getItemId()) {
        case 1:
            newRoute();
            break;
        case 2:
            importRoute();
            break;
        case 3:
            showRouteNameDialog();
            break;
        case 4:
            showOptimizeDialog();
            break;
        case 5:
            openLocations();
            break;
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            super.onOptionsItemSelected(menuItem);
            break;
        }
        return true;
    }

    private void newRoute() {
        // With pending changes, the "saveBeforeNewRoute" dialog decides later in
        // answerSaveChanges; otherwise the dirty flag is cleared and the route is reset right
        // away.
        if (hasUnsavedChanges()) {
            showSaveDialog("saveBeforeNewRoute");
        } else {
            RouteHolder.getInstance().currentRoute().resetDirty();
            resetRoute();
        }
    }

    private void importRoute() {
        if (hasUnsavedChanges()) {
            showSaveDialog("saveBeforeImport");
        } else {
            startImport();
        }
    }

    private void showRouteNameDialog() {
        showRenameDialog();
    }

    private void showOptimizeDialog() {
        DialogFragment fragment = OptimizationDialog.newInstance();
        fragment.show(getSupportFragmentManager(), OptimizationDialog.TAG);
    }

    @Subscribe
    public void receiveOptimizeChoiceEvent(OptimizeOptionsEvent unused) {
        // The event's content is not read; recalculation runs on the current route, and its result
        // reaches optimizeCallback, which reloads the list.
        new RouteController(optimizeCallback, this).recalculateRoute();
    }

    private void openLocations() {
        Intent intentLoc = new Intent(this, LocationsManager.class);
        intentLoc.putExtra("startedFrom", "RouteActivity");
        startActivity(intentLoc);
    }

    /**
     * True when the route has never been stored, or when its stored stops differ in count or in
     * any position. For example, 3 stored stops against 4 current gives true, and the same stops
     * in a new order also give true. If the database returns null, only notInDatabase decides.
     */
    private boolean hasUnsavedChanges() {
        PrirotorRoute currentRoute = RouteHolder.getInstance().currentRoute();
        // Has to be in the database: else show "save" dialog before "new"/"import"
        boolean hasChanges = currentRoute.notInDatabase();
        if (currentRoute.hasRouteId()) {
            ArrayList<CustomerInterface> routeDestinations = routeDatabase.getRouteDestinations(currentRoute.getDatabaseID());
            if (routeDestinations != null) {
                List<CustomerInterface> currentDestinations = RouteHolder.getInstance().getDestinations();
                hasChanges = hasChanges || currentDestinations.size() != routeDestinations.size();
                if (currentDestinations.size() == routeDestinations.size()) {
                    for (int i = 0; i < currentDestinations.size(); i++) {
                        CustomerInterface currentDestination = currentDestinations.get(i);
                        CustomerInterface dbDestination = routeDestinations.get(i);
                        hasChanges = hasChanges || !currentDestination.equals(dbDestination);
                        if (hasChanges) break;
                    }
                }
            }
        }
        return hasChanges;
    }

    private void showRenameDialog() {
        RouteNameDialogFragment routeNameDialog = RouteNameDialogFragment.newInstance();
        routeNameDialog.setOkListener(routeNameListener);
        routeNameDialog.show(getSupportFragmentManager(), "routeNameValidation");
    }

    private void startImport() {
        Intent intentImport = new Intent(getApplicationContext(), ImportRouteActivity.class);
        // Request code 1 is matched in onActivityResult, which reloads the list unless the import
        // was cancelled.
        startActivityForResult(intentImport, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results skip both the reload and the call to super.
        if (RESULT_CANCELED != resultCode) {

            switch (requestCode) {
            case 1:
                reloadRouteFragment();
                break;
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showTitleDialog() {
        DialogFragment dialog = RouteNameDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "routeTitleDialog");
    }

    public void updateTitle(String title) {
        setActionBarTitle(title);
    }

    /**
     * An invalid name reopens the title dialog and leaves the route unchanged; a valid one updates
     * the title and name and marks the route dirty.
     */
    public void setRouteName(String title) {
        if (isInvalidRouteName(title)) {
            showTitleDialog();
        } else {
            updateTitle(title);
            RouteHolder.getInstance().currentRoute().setName(title);
            RouteHolder.getInstance().currentRoute().setDirty();
        }
    }

    private boolean isInvalidRouteName(String title) {
        if (title == null) {
            return true;
        }
        // Accepts only ASCII letters, digits and spaces, at least one character; "Route 7" passes,
        // while "Route-7", "Café" or "" fail.
        boolean isValidName = title.matches("^[a-zA-Z0-9 ]+$");
        return !isValidName;
    }

    private void reloadRouteFragment() {
        // The imported route now held in memory is treated as saved, so the dirty flag is cleared
        // before the list is rebuilt.
        RouteHolder.getInstance().currentRoute().resetDirty();

        PrirotorRoute routeInMemory = RouteHolder.getInstance().currentRoute();
        updateTitle(routeInMemory.getName());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(mainParentId, createListFragment(), "dslvTag");
        // Results can arrive before onResume; commitAllowingStateLoss avoids the exception a plain
        // commit throws once state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showSaveDialog(String action) {
        // A null action falls back to "saveRouteChanges", one of the three actions
        // answerSaveChanges accepts.
        action = action == null ? "saveRouteChanges" : action;
        DialogFragment newFragment = YesNoDialogFragment.newInstance(AppResources.StringRes.dialog_save_title,
                AppResources.StringRes.dialog_save_message, action);
        newFragment.show(getSupportFragmentManager(), "SimpleDialogFragment");
    }

    @Subscribe
    public void answerSaveChanges(ActionEvent event) {
        // Answer 1 saves under the current name but does not go on with the pending import or new
        // route; answer 0 discards the changes and continues with it. Other answers and other
        // actions are ignored.
        if (event != null &&
                ("saveRouteChanges".equals(event.action) || "saveBeforeImport".equals(event.action)
                        || "saveBeforeNewRoute".equals(event.action))) {
            if (1 == event.answer) {
                saveRoute(RouteHolder.getInstance().currentRoute().getName());
            } else if (event.answer == 0) {
                RouteHolder.getInstance().currentRoute().resetDirty();
                if ("saveBeforeImport".equals(event.action)) {
                    startImport();
                } else if ("saveBeforeNewRoute".equals(event.action)) {
                    resetRoute();
                }
            }
        }
    }

    public void resetRoute() {
        // The name is set after initializeRoute so the fresh route gets the default name. The uuid
        // and database id are recorded last, so routeIdentifiers points at the new route.
        RouteHolder.getInstance().initializeRoute();
        updateTitle(defaultRouteName);
        RouteHolder.getInstance().currentRoute().setName(defaultRouteName);
        refreshListAdapter();
        routeIdentifiers.setRouteUuid(RouteHolder.getInstance().currentRoute().getRouteUuid());
        routeIdentifiers.setRouteId(RouteHolder.getInstance().currentRoute().getDatabaseID());
    }

    /**
     * Both instanceof checks guard against a missing or different fragment or adapter. The refresh
     * is posted to the UI thread because optimizeCallback may call this from elsewhere.
     */
    public void refreshListAdapter() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("dslvTag");
        if (fragment instanceof RouteStopListFragment) {
            final ListAdapter adapter = ((RouteStopListFragment) fragment).getListAdapter();
            if (adapter instanceof RouteStopAdapter) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((RouteStopListFragment) fragment).refreshDestinations();
                        ((RouteStopAdapter) adapter).notifyDataSetChanged();
                    }
                });
            }
        }

    }

    private void saveRoute(String title) {

        // An invalid name reopens the name dialog, and nothing is written.
        if (isInvalidRouteName(title)) {
            showRouteNameDialog();
        } else {
            // Renames the route and marks it dirty; the flag is cleared again at the end of this
            // method whichever branch runs, even while an overwrite dialog is still open.
            setRouteName(title);
            PrirotorRoute routeToSave = RouteHolder.getInstance().currentRoute();
            // A missing current route is replaced by a new one before the new-or-existing
            // decision.
            if (routeToSave == null) {
                routeToSave = RouteHolder.getInstance().newRoute();
            }
            if (routeToSave.isNew()) {
                // Search for existing routes with the same name before creating a new one

                if (routeDatabase.routeNameExists(routeToSave)) {
                    // The write is deferred to answerOverWrite, which runs when the user answers
                    // this dialog.
                    showOverwriteDialog();
                } else {
                    UiUtils.showToast(routeDatabase.saveCurrentRoute(), getApplicationContext());
                }
            } else {
                // An already stored route is updated in place, and the returned message is shown
                // as a toast.
                CharSequence result = routeDatabase.updateCurrentRoute();
                UiUtils.showToast(result, getApplicationContext());
            }
            RouteHolder.getInstance().currentRoute().resetDirty();
        }
    }

    private void showOverwriteDialog() {
        DialogFragment newFragment = YesNoDialogFragment.newInstance(StringRes.dialog_overwrite_title,
                StringRes.dialog_overwrite_message, "overwriteRoute");
        newFragment.show(getSupportFragmentManager(), "SimpleDialogFragment");
    }

    @Subscribe
    public void answerOverWrite(ActionEvent event) {
        if (event != null && "overwriteRoute".equals(event.action)) {
            if (1 == event.answer) {
                List<?> existingRoutes = routeDatabase.getRoutesWithSameName(RouteHolder.getInstance()
                        .currentRoute());
                // The first route with a matching name is taken; copying its database id makes
                // updateCurrentRoute write over that stored route.
                PrirotorRoute savedRoute = (PrirotorRoute) existingRoutes.get(0);
                RouteHolder.getInstance().currentRoute().setDatabaseID(savedRoute.getDatabaseID());
                CharSequence result = routeDatabase.updateCurrentRoute();
                UiUtils.showToast(result, getApplicationContext());
            } else if (event.answer == 0) {
                // Declining the overwrite reopens the name dialog so a different name can be
                // chosen.
                showRouteNameDialog();
            }
        }
    }

    @Subscribe
    public void receiveModification(RouteUpdatedEvent event) {
        // Any reported change to the route marks it both unsaved and unoptimized.
        RouteHolder.getInstance().currentRoute().setDirty();
        RouteHolder.getInstance().currentRoute().setUnoptimized();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume; routeRepository is paused and resumed in the
        // same places.
        EventBus.getInstance().unregister(this);
        routeRepository.updateRoute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
        routeRepository.loadRoute();
        // Reloads the stops and the name on every resume, so changes made on other screens show
        // up when the user returns.
        updateTitle(RouteHolder.getInstance().currentRoute().getName());
        refreshFragment();

        queryHandler = new AsyncQueryHandler(getContentResolver()) {
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrirotorApplication.getAnalytics().reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrirotorApplication.getAnalytics().reportActivityStop(this);
    }

    private void refreshFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dslvTag");
        if (fragment != null && fragment instanceof RouteStopListFragment) {
            ((RouteStopListFragment) fragment).refreshDestinations();
        }
    }

    private void setActionBarTitle(String title) {
        // Relies on the custom action bar layout set in configureActionBar, which contains the
        // title TextView.
        View customView = getSupportActionBar().getCustomView();
        TextView customTitle = (TextView) customView.findViewById(IdRes.action_bar_route_title);
        customTitle.setText(title);
    }
}
