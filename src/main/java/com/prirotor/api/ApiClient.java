/*
 * Holds a service endpoint, account credentials and an ApiCallback, and starts directions or
 * optimization requests by handing this client to a new DirectionsService. The service can then
 * reach these settings through the getters.
 */
package com.prirotor.api;

import com.prirotor.api.callback.ApiCallback;
import com.prirotor.api.directions.DirectionsService;
import com.prirotor.api.directions.LatLon;
import com.prirotor.api.directions.RoutingOptions;

import java.util.List;

public class ApiClient {
    protected final String endpoint;
    protected final String accountId;
    protected final String secret;
    protected final ApiCallback callback;
    /**
     * Defaults to 80; the constructor never sets it, so only subclasses or same-package code can
     * change it.
     */
    protected int port = 80;

    public ApiClient(String endpoint, String accountId, String secret, ApiCallback callback) {
        this.endpoint = endpoint;
        this.accountId = accountId;
        this.secret = secret;
        this.callback = callback;
    }

    /**
     * Each call builds a new DirectionsService around this client.
     */
    public void requestDirections(List<LatLon> points, RoutingOptions  options) {
        (new DirectionsService(this)).getDirections(points, options);
    }

    public void requestOptimization(List<LatLon> points, RoutingOptions options) {
        (new DirectionsService(this)).optimize(points, options);
    }

    public ApiCallback getCallback() {
        return callback;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSecret() {
        return secret;
    }
}
