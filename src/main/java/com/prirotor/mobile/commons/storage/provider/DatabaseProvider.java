/*
 * Supplies the LocalDatabase for injection: each get call returns ApplicationDatabase.getInstance
 * for the Context given to the constructor.
 */
package com.prirotor.mobile.commons.storage.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.storage.LocalDatabase;

public class DatabaseProvider implements Provider<LocalDatabase> {

	private final Context context;

	/**
	 * Guice supplies the Context through this constructor.
	 */
	@Inject
	public DatabaseProvider(final Context context) {
		this.context = context;
	}

	public LocalDatabase getDatabase() {
		return ApplicationDatabase.getInstance(context);
	}

	@Override
	public LocalDatabase get() {
		return getDatabase();
	}
}
