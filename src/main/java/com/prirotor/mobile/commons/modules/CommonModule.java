/*
 * Guice bindings for the shared services: the event bus and the local database come from provider
 * classes, and ExecutorSource is served by ExecutorProvider.
 */
package com.prirotor.mobile.commons.modules;

import com.google.inject.AbstractModule;
import com.squareup.otto.Bus;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.concurrent.ExecutorSource;
import com.prirotor.mobile.commons.providers.ExecutorProvider;
import com.prirotor.mobile.commons.storage.LocalDatabase;
import com.prirotor.mobile.commons.storage.provider.DatabaseProvider;

public class CommonModule extends AbstractModule {

	@Override
	protected void configure() {
		binder().bind(Bus.class).toProvider(EventBus.class);
		binder().bind(ExecutorSource.class).to(ExecutorProvider.class);
		// This DatabaseProvider is the one from the storage.provider package, not the content
		// provider in the providers package.
		binder().bind(LocalDatabase.class).toProvider(DatabaseProvider.class);
	}
}
