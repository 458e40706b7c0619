package com.prirotor.mobile.commons.app;

import com.prirotor.mobile.commons.concurrent.ExecutorSource;

/**
 * The application as routing requests see it: the source of their executor.
 */
public interface RoutingApplication extends ExecutorSource {
}
