/*
 * Gives an ActionBarActivity the RoboGuice wiring: it injects its members at create time, fires
 * create, stop and destroy events through the injector's EventManager, and holds the scoped object
 * map RoboContext asks for. Subclasses get injected fields before their own onCreate body runs,
 * provided they call super.onCreate first.
 */
package com.prirotor.mobile.commons.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

public class RoboFragmentActivityWithActionBar extends ActionBarActivity implements
		RoboContext {

	protected EventManager eventManager;
	protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final RoboInjector injector = RoboGuice.getInjector(this);
		eventManager = injector.getInstance(EventManager.class);
		// Injection runs before super.onCreate so fields are ready for anything called from there;
		// views are skipped because no layout exists yet.
		injector.injectMembersWithoutViews(this);
		super.onCreate(savedInstanceState);
		// Fired after super.onCreate so listeners see a created activity.
		eventManager.fire(new OnCreateEvent(savedInstanceState));
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjectMap;
	}

	@Override
	protected void onDestroy() {
		// The nested finally blocks make sure the injector is destroyed and super.onDestroy runs
		// even when a destroy listener throws.
		try {
			eventManager.fire(new OnDestroyEvent());
		} finally {
			try {
				RoboGuice.destroyInjector(this);
			} finally {
				super.onDestroy();
			}
		}
	}

	@Override
	protected void onStop() {
		try {
			// super.onStop still runs if a stop listener throws.
			eventManager.fire(new OnStopEvent());
		} finally {
			super.onStop();
		}
	}

}
