/*
 * Supplies the two pages of a view pager: position 0 gets a new RecentLocationsFragment and every
 * other position a new SavedLocationsFragment.
 */
package com.prirotor.mobile.commons.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prirotor.mobile.commons.fragments.RecentLocationsFragment;
import com.prirotor.mobile.commons.fragments.SavedLocationsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
		return (position == 0)? new RecentLocationsFragment(): new SavedLocationsFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
