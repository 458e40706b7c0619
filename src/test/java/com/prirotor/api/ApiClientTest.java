/*
 * Sends one directions request through the client to a local HTTP server and checks both the
 * request the server receives and how the reply parses. Before each test a server starts on a free
 * loopback port and its address is published as a system property; after each test it stops and
 * the property is cleared. The handler runs on the server's thread and stores the query string and
 * JSON body in fields, which the test reads only after its callback has recorded an answer or a
 * failure.
 */
package com.prirotor.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirotor.api.callback.ApiCallback;
import com.prirotor.api.directions.LatLon;
import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.mobile.commons.routing.provider.prirotor.PrirotorRouteResponse;
import com.solviren.android.maps.GeoPoint;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * ApiClient's directions request, the call beside optimize. Nothing in the app sends it
 * (PrirotorServiceProvider always asks for an optimization), so the test serves it: the handler
 * answers with guidance along the waypoints it is sent, one segment per leg, in the given order.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private HttpServer server;
    private String query;
    private JsonObject request;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs do not collide; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/1.0/directions", exchange -> answerDirections(exchange));
        server.start();
        // The test expects the client to send here and not to the url passed to its constructor;
        // the asserts on the query and body can only pass if the request reaches this handler.
        System.setProperty("prirotor.routing.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so that a later test does not pick up the port of a server that has already
        // stopped.
        System.clearProperty("prirotor.routing.host");
    }

    /**
     * For three waypoints the reply holds three shape points, locationSequence 0,1,2 and two
     * segments, {shapeIndex 0, shapeCount 2} and {shapeIndex 1, shapeCount 2}, with segmentCount
     * 2.
     */
    private void answerDirections(HttpExchange exchange) throws java.io.IOException {
        query = exchange.getRequestURI().getQuery();
        request = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), JsonObject.class);
        LatLon[] points = new Gson().fromJson(request.get("waypoints"), LatLon[].class);
        StringBuilder shape = new StringBuilder(), segments = new StringBuilder(), order = new StringBuilder();
        for (int i = 0; i < points.length; i++) {
            String comma = i == 0 ? "" : ",";
            shape.append(comma).append("{\"latitude\":" + points[i].lat + ",\"longitude\":" + points[i].lon + "}");
            order.append(comma).append(i);
            // Pass 0 adds nothing, pass 1 adds the first segment with no comma, and each later
            // pass adds a comma and then a segment starting at the previous point, so consecutive
            // segments share a point.
            segments.append(i < 2 ? "" : ",").append(i == 0 ? "" : "{\"shapeIndex\":" + (i - 1) + ",\"shapeCount\":2}");
        }
        byte[] body = ("{\"directions\":[{\"guidance\":{\"segmentCount\":" + (points.length - 1) + ",\"segments\":[" + segments
                + "],\"shape\":{\"points\":[" + shape + "]}},\"locationSequence\":[" + order + "]}]}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // The body is built in full before sending, so its exact length goes into the
        // Content-Length header.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Test
    public void directionsReachTheCallbackAndParse() throws Exception {
        // One-element arrays let the anonymous callback store its result where the test thread can
        // read it.
        final String[] answer = new String[1];
        final Object[] failure = new Object[1];
        ApiClient client = new ApiClient("http://routing-test.example", "demo_user", "secret", new ApiCallback() {
            @Override
            public void onDirectionsReceived(String data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(RetrofitError error) {
                failure[0] = error;
            }
        });
        RoutingOptions options = new RoutingOptions();
        options.textLanguage = RoutingOptions.DirectionsTextLanguage.ro_RO;
        client.requestDirections(Arrays.asList(new LatLon(45.1, 25.1), new LatLon(45.2, 25.2), new LatLon(45.3, 25.3)), options);
        // Robolectric runs main-looper messages only when the looper is idled, so each pass idles
        // it to let a callback posted there run; the loop stops once either slot is filled or
        // after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; answer[0] == null && failure[0] == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        // The message carries the failure, if any, so a failed request reports why.
        assertNotNull("no answer, failure: " + failure[0], answer[0]);
        // The client sends its credentials as query parameters, not in the JSON body.
        assertEquals("user=demo_user&pass=secret", query);
        assertEquals("ro_RO", request.get("lang").getAsString());
        // The directions call sends optimize as 0; the handler ignores it and always answers in
        // the order it was given.
        assertEquals(0, request.get("optimize").getAsInt());
        // travelingMode was left unset, so this compares against the default the options object
        // starts with.
        assertEquals(options.travelingMode.mode(), request.get("mode").getAsString());

        PrirotorRouteResponse route = new PrirotorRouteResponse(answer[0]);
        assertEquals(Arrays.asList(0, 1, 2), route.getLocationSequence());
        // the shape runs up to the last point of the last segment
        List<GeoPoint> shape = route.getShapePoints();
        // Two segments of two points each share the middle point, which gives three shape points
        // rather than four.
        assertEquals(3, shape.size());
        assertEquals(45.3, shape.get(2).getLatitude(), 1e-9);
        assertEquals(25.3, shape.get(2).getLongitude(), 1e-9);
    }
}
