/*
 * Turns an ordered list of destinations into a Google Directions query and returns the parsed
 * answer as a GoogleRouteResult. The first destination becomes the origin and the last the
 * destination. Those in between become pipe-separated waypoints, prefixed with optimize:true when
 * the options ask for reordering, and avoided road types are pipe-joined as well. enqueueRoute
 * sends the query asynchronously and hands the outcome to the RouteCallback wrapped in the
 * constructor. The static fetchDirections builds the same query, sends it synchronously and
 * returns the result. The endpoint comes from a system property and defaults to the public Google
 * host.
 */
package com.prirotor.mobile.commons.routing.provider.google;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.api.util.ResponseBodies;
import com.prirotor.api.util.StringChecks;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.routing.provider.RouteCallback;
import com.prirotor.mobile.commons.routing.provider.RouteProvider;

import java.io.IOException;
import java.util.List;

import org.acra.ACRA;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Implementation of {@link com.prirotor.mobile.commons.routing.provider.RouteProvider} based on Google Maps
 *
 */
public class GoogleRouteProvider implements RouteProvider {
    public static final String TAG = GoogleRouteProvider.class.getSimpleName();

    /**
     * Two forms of the same request: getDirections blocks and returns the raw response, while
     * enqueueDirections delivers it to a Retrofit callback.
     */
    public static interface GoogleDirectionsApi {
        @GET("/maps/api/directions/json")
        Response getDirections(@Query("origin") String origin,
                               @Query("destination") String destination,
                               @Query("waypoints") String waypoints,
                               @Query("mode") String mode,
                               @Query("avoid") String avoids,
                               @Query("sensor") String sensor);

        @GET("/maps/api/directions/json")
        void enqueueDirections(@Query("origin") String origin,
                               @Query("destination") String destination,
                               @Query("waypoints") String waypoints,
                               @Query("mode") String mode,
                               @Query("avoid") String avoids,
                               @Query("sensor") String sensor,
                               Callback<Response> callback);
    }

    /**
     * Hands the parsed response, or the error, on to the RouteCallback given to the constructor.
     */
    private Callback<Response> callback;

    /**
     * Wraps the listener once, so every enqueued request reports through this single callback.
     */
    public GoogleRouteProvider(final RouteCallback listener) {
        callback = new Callback<Response>() {
            @Override
            public void success(Response body, Response response) {
                try {
                    // Parsing happens inside the try so a malformed body reaches
                    // listener.onFailure instead of escaping the Retrofit callback.
                    listener.onSuccess(new GoogleRouteResult(ResponseBodies.readBodyAsString(body)));
                } catch (Exception e) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onRetrofitError(error);
            }
        };
    }

    @Override
    public void findRoute(List<CustomerInterface> destinations, RoutingOptions options) {
        enqueueRoute(destinations, options);
    }

    /**
     * Optimization is driven by options.optimizeDestinationsOrder inside the query, so both entry
     * points send the same request.
     */
    @Override
    public void findOptimizedRoute(List<CustomerInterface> destinations, RoutingOptions options) {
        // the same call
        findRoute(destinations, options);
    }

    private void enqueueRoute(List<CustomerInterface> destinations, RoutingOptions options) {
        String origin = "";
        String destination = "";
        String waypoints = "";
        String mode = options.travelingMode.mode();
        String avoids = "";

        // origin
        LatLng start = destinations.get(0).getCoordinates();
        // An empty list fails here with an index error, before the try below is reached.
        origin = start.latitude + "," + start.longitude;

        // destination
        if (destinations.size() > 1) {
            // With a single destination, destination stays empty and no waypoints are added, since
            // the loop below runs from 1 to below 0.
            LatLng end = destinations.get(destinations.size() - 1).getCoordinates();
            destination = end.latitude + "," + end.longitude;
        }

        // waypoints
        if (options.optimizeDestinationsOrder)
            waypoints += "optimize:true";

        // Only the inner entries become waypoints. For example, A,B,C,D with optimization gives
        // optimize:true|B|C, each written as a lat,lng pair.
        for (int i = 1; i < destinations.size() - 1; i++) {
            LatLng coords = destinations.get(i).getCoordinates();
            if (!waypoints.isEmpty())
                waypoints += "|";
            waypoints += coords.latitude + "," + coords.longitude;
        }

        // avoids
        for (RoutingOptions.AvoidRoad road : options.avoids) {
            // The separator goes only between entries, so two avoids give a|b with no leading
            // pipe.
            if (!avoids.isEmpty())
                avoids += "|";
            avoids += road.roadType();
        }

        // A new adapter is built for each request, and the host can be overridden through the
        // prirotor.google.host system property.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("prirotor.google.host", "https://maps.googleapis.com"))
                .build();

        try {
            GoogleDirectionsApi api = restAdapter.create(GoogleDirectionsApi.class);
            api.enqueueDirections(origin, destination, waypoints, mode, avoids, "true", callback);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
            // Reported silently, then rethrown unchecked so the caller's own error handling still
            // runs.
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronous counterpart of enqueueRoute with the same query rules. Network and parse errors
     * propagate to the caller instead of going to a callback.
     */
    public static GoogleRouteResult fetchDirections(List<CustomerInterface> destinations, RoutingOptions options)
            throws IOException {
        String origin = "";
        String destination = "";
        String waypoints = "";
        String mode = options.travelingMode.mode();
        String avoids = "";

        // origin
        CustomerInterface startDest = destinations.get(0);
        LatLng start = startDest.getCoordinates();
        origin = start.latitude + "," + start.longitude;

        // destination
        if (destinations.size() > 1) {
            CustomerInterface endDest = destinations.get(destinations.size() - 1);
            LatLng end = endDest.getCoordinates();
            destination = end.latitude + "," + end.longitude;
        }

        // waypoints
        if (options.optimizeDestinationsOrder)
            waypoints += "optimize:true";

        for (int i = 1; i < destinations.size() - 1; i++) {
            CustomerInterface dest = destinations.get(i);
            LatLng coords = dest.getCoordinates();
            // The check also sees the optimize:true prefix, so the first coordinate after it gets
            // a pipe.
            if (StringChecks.hasText(waypoints))
                waypoints += "|";

            waypoints += coords.latitude + "," + coords.longitude;
        }

        // avoids
        for (RoutingOptions.AvoidRoad road : options.avoids) {
            if (StringChecks.hasText(avoids))
                avoids += "|";
            avoids += road.roadType();
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("prirotor.google.host", "https://maps.googleapis.com"))
                .build();

        GoogleDirectionsApi api = restAdapter.create(GoogleDirectionsApi.class);
        // Blocks the calling thread until the response arrives.
        Response httpResponse = api.getDirections(origin, destination, waypoints, mode, avoids, "true");

        // parsing response
        String response = ResponseBodies.readBodyAsString(httpResponse);
        return new GoogleRouteResult(response);
    }
}
