/*
 * Part of the stand-in server (see StandInServer): Google's directions web API. Each leg runs
 * straight from one point to the next: its distance is the great-circle distance, its duration
 * that distance at the travel mode's speed, and its one step's polyline holds its two ends,
 * encoded as Google encodes polylines. With "optimize:true" the waypoints are ordered by nearest
 * neighbour (see RoutingService) and the order is answered as waypoint_order.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DirectionsService {
    /** Metres per second: 50, 15 and 5 km/h. */
    public static final Map<String, Double> SPEEDS = new HashMap<String, Double>();

    static {
        SPEEDS.put("driving", 50 / 3.6);
        SPEEDS.put("bicycling", 15 / 3.6);
        SPEEDS.put("walking", 5 / 3.6);
    }

    /** The query of each request, in order. */
    public final List<Map<String, String>> queries = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    void install(HttpServer server) {
        server.createContext("/maps/api/directions/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                directions(exchange);
            }
        });
    }

    private void directions(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        queries.add(query);
        Map<String, Object> reply = new HashMap<String, Object>();
        List<Object> routes = new ArrayList<Object>();
        reply.put("routes", routes);
        String waypoints = query.containsKey("waypoints") ? query.get("waypoints") : "";
        Double speed = SPEEDS.get(query.get("mode") == null ? "driving" : query.get("mode"));
        List<double[]> points = new ArrayList<double[]>();
        try {
            points.add(point(query.get("origin")));
            for (String waypoint : waypoints.split("\\|")) {
                if (!waypoint.isEmpty() && !waypoint.equals("optimize:true")) {
                    points.add(point(waypoint));
                }
            }
            points.add(point(query.get("destination")));
        } catch (RuntimeException e) {
            speed = null;
        }
        if (speed == null) {
            reply.put("status", "INVALID_REQUEST");
            StandInServer.sendJson(exchange, 200, reply);
            return;
        }
        List<Integer> sequence = RoutingService.order(points, waypoints.startsWith("optimize:true"), true);
        List<Object> legs = new ArrayList<Object>();
        for (int i = 1; i < sequence.size(); i++) {
            double[] from = points.get(sequence.get(i - 1));
            double[] to = points.get(sequence.get(i));
            long metres = Math.round(metres(from, to));
            Map<String, Object> step = new HashMap<String, Object>();
            step.put("polyline", Collections.singletonMap("points", encode(from, to)));
            step.put("travel_mode", query.get("mode") == null ? "DRIVING" : query.get("mode").toUpperCase(Locale.US));
            Map<String, Object> leg = new HashMap<String, Object>();
            leg.put("distance", Collections.singletonMap("value", metres));
            leg.put("duration", Collections.singletonMap("value", Math.round(metres / speed)));
            leg.put("steps", Collections.singletonList(step));
            legs.add(leg);
        }
        List<Integer> waypointOrder = new ArrayList<Integer>();
        for (int index : sequence.subList(1, sequence.size() - 1)) {
            waypointOrder.add(index - 1);
        }
        Map<String, Object> route = new HashMap<String, Object>();
        route.put("legs", legs);
        route.put("waypoint_order", waypointOrder);
        routes.add(route);
        reply.put("status", "OK");
        StandInServer.sendJson(exchange, 200, reply);
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        double[] point = { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
        if (parts.length != 2 || Math.abs(point[0]) > 90 || Math.abs(point[1]) > 180) {
            throw new IllegalArgumentException(text);
        }
        return point;
    }

    /** Great-circle distance on a sphere of the earth's mean radius. */
    public static double metres(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLon = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** A polyline in Google's encoding: each point's offset from the one before, in 1e-5 degrees. */
    private static String encode(double[]... path) {
        StringBuilder out = new StringBuilder();
        long[] last = { 0, 0 };
        for (double[] point : path) {
            for (int i = 0; i < 2; i++) {
                long e5 = Math.round(point[i] * 1e5);
                long value = e5 - last[i];
                last[i] = e5;
                for (value = (value < 0) ? ~(value << 1) : (value << 1); value >= 0x20; value >>= 5) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                }
                out.append((char) (value + 63));
            }
        }
        return out.toString();
    }
}
