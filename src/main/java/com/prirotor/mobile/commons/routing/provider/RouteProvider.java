package com.prirotor.mobile.commons.routing.provider;

import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.mobile.commons.model.CustomerInterface;

import java.util.List;

/**
 * Requests are asynchronous; results arrive through the RouteCallback given to the implementation.
 */
public interface RouteProvider {

    /**
     * Dispatches request to find route itself using {@link RouteCallback}
     *
     * @param destinations list of destinations, preserving order
     * @param options      RoutingOptions to be applied
     * @see com.prirotor.api.directions.RoutingOptions
     */
    void findRoute(List<CustomerInterface> destinations, RoutingOptions options);

    /**
     * Dispatches request to find route and also optimize sequence of destinations using {@link RouteCallback}
     *
     * @param destinations list of destinations
     * @param options      RoutingOptions to be applied
     * @see com.prirotor.api.directions.RoutingOptions
     */
    void findOptimizedRoute(List<CustomerInterface> destinations, RoutingOptions options);
}
