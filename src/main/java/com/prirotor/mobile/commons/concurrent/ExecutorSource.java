package com.prirotor.mobile.commons.concurrent;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Something that hands out the pool background work runs on.
 */
public interface ExecutorSource {

    ThreadPoolExecutor getExecutor();
}
