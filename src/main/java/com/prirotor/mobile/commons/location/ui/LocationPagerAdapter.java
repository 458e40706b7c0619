/*
 * A pager adapter that serves count pages, each a LocationEditFragment. Only the first page
 * receives the location as an argument; later pages get no location. Fragments the manager already
 * holds under the pager's tag are reused rather than recreated.
 */
package com.prirotor.mobile.commons.location.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.model.PrirotorLocation;

public class LocationPagerAdapter
        extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private int count;
    private PrirotorLocation location;

    public LocationPagerAdapter(FragmentManager fm, int count, PrirotorLocation location) {
        super(fm);
        this.fragmentManager = fm;
        this.count = count;
        this.location = location;
    }

    @Override
    public Fragment getItem(int position) {
        String tag = pagerTag(AppResources.IdRes.pager, position);
        // The tag has the form FragmentPagerAdapter uses for its own fragments, so the lookup
        // finds an existing page only when the pager's view ID is AppResources.IdRes.pager.
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f == null) {
            f = new LocationEditFragment();
            if (position == 0 && location != null) {
                Bundle args = new Bundle();
                if (location != null) {
                    args.putParcelable("key_args_location", location);
                }
                f.setArguments(args);
            }
        }
        return f;
    }

    @Override
    public int getCount() {
        return count;
    }

    // tag under which the pager adapter stores its fragments
    private static String pagerTag(int viewId, int id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
