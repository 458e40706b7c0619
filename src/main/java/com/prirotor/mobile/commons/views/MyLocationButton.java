/*
 * An image button that can report two extra drawable states, show-user and show-route, so a
 * state-list drawable can choose its image from them.
 */
package com.prirotor.mobile.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.prirotor.mobile.commons.AppResources;

public class MyLocationButton extends ImageButton {
	/**
	 * Each flag decides whether its state is merged into the drawable state.
	 */
	private boolean showUser = false;
	private boolean showRoute = false;
	
	private static final int[] showUserStates = new int[] {
        AppResources.AttrRes.state_show_user};
	private static final int[] showRouteStates = new int[] {
        AppResources.AttrRes.state_show_route};

	public MyLocationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public int[] onCreateDrawableState(int extraSpace) {
		// Two extra slots are reserved, one for each custom state that may be merged below.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		if(showUser) mergeDrawableStates(drawableState, showUserStates);
		if(showRoute) mergeDrawableStates(drawableState, showRouteStates);
		return drawableState;
	}
	
	/**
	 * Only the flag changes here; the button's look follows the next time its drawable state is
	 * rebuilt, for example after refreshDrawableState.
	 */
	public void setStateShowUser(boolean showState) {
		showUser = showState;
	}
	
	public void setStateShowRoute(boolean showState) {
		showRoute = showState;
	}
}
