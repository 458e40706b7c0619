package com.prirotor.mobile.commons.routing;

import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.mobile.commons.app.RoutingApplication;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.routing.provider.RouteCallback;
import com.prirotor.mobile.commons.routing.provider.RouteProvider;
import com.prirotor.mobile.commons.routing.provider.prirotor.PrirotorServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents request for a route calculation
 *
 */
public class RouteRequest {
    private List<CustomerInterface> destinations;
    private RouteProvider provider;
    private RoutingOptions options;
    /**
     * Off unless setRoundTrip is called; it is kept apart from the options' own round-trip field.
     */
    private boolean roundTrip = false;

    /**
     * Creates new routing request
     *
     * @param provider provider implementation to query for route
     */
    public RouteRequest(RouteProvider provider) {
        this.provider = provider;
        // Defaults are used when setOptions is never called.
        this.options = new RoutingOptions();
    }

    /**
     * Creates a new instance of RouteRequest
     *
     * @param callback     callback object to be notified about results
     * @param prirotorApplication application instance
     * @return RouteRequest instance, to be executed
     */
    public static RouteRequest create(RouteCallback callback, RoutingApplication prirotorApplication) {
        // select provider here
        return new RouteRequest(new PrirotorServiceProvider(callback, prirotorApplication));
    }

    /**
     * Performs the request
     */
    public void execute() {
        // Round trip appends the first stop again, so for [A, B, C] the request goes A, B, C, A;
        // an empty list throws here.
        if (isRoundTrip()) {
            // returning to the start point at the end
            CustomerInterface start = destinations.get(0);
            // Only this request's private copy is changed, because setDestinations copies the
            // list.
            destinations.add(start);
        }

        // The optimize flag comes from the options, so it decides which provider method is called.
        if (options.optimizeDestinationsOrder) {
            dispatchOptimizedRoute(destinations, options);
        } else {
            dispatchRoute(destinations, options);
        }
    }

    /**
     * Dispatches request to preferred provider
     */
    private void dispatchRoute(List<CustomerInterface> destinations, RoutingOptions options) {
        provider.findRoute(destinations, options);
    }

    /**
     * Dispatches optimization request to preferred provider
     */
    private void dispatchOptimizedRoute(List<CustomerInterface> destinations, RoutingOptions options) {
        provider.findOptimizedRoute(destinations, options);
    }

    /**
     * RoutePreferences to use with request.
     * <p/>
     * For more details see {@link com.prirotor.api.directions.RoutingOptions}
     *
     * @param options preferences
     * @return this object
     */
    public RouteRequest setOptions(RoutingOptions options) {
        this.options = options;
        return this;
    }

    /**
     * Locations to calculate route for
     *
     * @param destinations destinations to route through
     * @return this object
     */
    public RouteRequest setDestinations(List<CustomerInterface> destinations) {
        // Copied defensively so execute can append the return stop without touching the caller's
        // list.
        this.destinations = new ArrayList<CustomerInterface>(destinations);
        return this;
    }

    /**
     * Sets if route should return back to start point
     *
     * @param roundTrip true to enable round trip
     * @return this object
     */
    public RouteRequest setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
        return this;
    }

    /**
     * Indicates if route should be calculated for round trip
     *
     * @return true if enabled
     */
    public boolean isRoundTrip() {
        return roundTrip;
    }
}
