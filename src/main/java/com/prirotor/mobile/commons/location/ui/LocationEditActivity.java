/*
 * Opens the location editor: the location id is read from the intent, the row is loaded from
 * ApplicationDatabase or an empty PrirotorLocation is made, and the result goes to a
 * LocationPagerAdapter set on the ViewPager. The action bar items do no work of their own; each
 * tap posts its event object on the EventBus.
 */
package com.prirotor.mobile.commons.location.ui;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.fragments.RoboFragmentActivityWithActionBar;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;

/**
 * Edits the location whose "_id" the intent carries, or a new one for -1, in a LocationEditFragment
 * page; Save and Cancel reach the fragment as bus events.
 */
public class LocationEditActivity extends RoboFragmentActivityWithActionBar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.fragment_view_pager);
        // A missing extra gives -1, so the screen then edits a new, empty location.
        long id = getIntent().getLongExtra("_id", -1L);
        PrirotorLocation location = (id == -1L) ? new PrirotorLocation("", "")
                : ApplicationDatabase.getInstance(getApplicationContext()).getLocation(id);
        ViewPager pager = (ViewPager) findViewById(AppResources.IdRes.pager);
        // The loaded or new location object goes to the adapter, which builds the page from it.
        pager.setAdapter(new LocationPagerAdapter(getSupportFragmentManager(), 1, location));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addEventItem(menu, AppResources.StringRes.save, AppResources.DrawableRes.ic_content_save,
                new LocationUiEvents.SaveAndExitEvent());
        addEventItem(menu, AppResources.StringRes.cancel, AppResources.DrawableRes.ic_navigation_cancel,
                new LocationUiEvents.CancelEditEvent());
        return true;
    }

    /**
     * The event object is made once when the menu is built and the same instance is posted on
     * every tap.
     */
    private void addEventItem(Menu menu, int title, int icon, final Object event) {
        MenuItem item = menu.add(title);
        item.setIcon(icon);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                EventBus.getInstance().post(event);
                // Returning true marks the tap as handled, so it does not go on to
                // onOptionsItemSelected.
                return true;
            }
        });
    }
}
