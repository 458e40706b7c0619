/*
 * Creates its thread pool in the constructor and returns that same pool from each getExecutor
 * call.
 */
package com.prirotor.mobile.commons.providers;

import com.google.inject.Singleton;
import com.prirotor.mobile.commons.concurrent.ExecutorSource;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Hands out a fixed pool of five threads.
 */
@Singleton
public class ExecutorProvider implements ExecutorSource {

    /**
     * Static, so each construction replaces the pool that all instances return.
     */
    private static ThreadPoolExecutor executor;

    public ExecutorProvider() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    }

    @Override
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
