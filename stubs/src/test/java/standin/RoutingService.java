/*
 * Part of the stand-in server (see StandInServer): the routing API's optimization. It knows the
 * account the app is built with, refuses fewer than two waypoints or coordinates off the globe,
 * and answers the visiting order: the waypoints as given when not optimizing, else nearest
 * neighbour from the first one, with the last one kept last when asked.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RoutingService {
    private static final String USER = "demo_user";
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    public static class Options {
        public int optimize;
        public int keepLast;
        public String purpose;
    }

    static class Waypoint {
        Double lat;
        Double lon;
    }

    static class Request {
        Options options;
        List<Waypoint> waypoints;
    }

    static class Sequence {
        List<Integer> locationSequence;
    }

    /** The options of each optimization answered, in order. */
    public final List<Options> optimized = Collections.synchronizedList(new ArrayList<Options>());

    void install(HttpServer server) {
        server.createContext("/api/1.0/optimize", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                optimize(exchange);
            }
        });
    }

    private void optimize(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        Request request = StandInServer.GSON.fromJson(StandInServer.body(exchange), Request.class);
        if (!USER.equals(query.get("user")) || !PASSWORD.equals(query.get("pass"))) {
            StandInServer.sendJson(exchange, 401, AuthService.failure("unknown_user"));
            return;
        }
        List<double[]> points = new ArrayList<double[]>();
        List<Waypoint> waypoints = (request == null || request.waypoints == null) ? new ArrayList<Waypoint>() : request.waypoints;
        for (Waypoint waypoint : waypoints) {
            if (waypoint.lat == null || waypoint.lon == null || Math.abs(waypoint.lat) > 90 || Math.abs(waypoint.lon) > 180) {
                break;
            }
            points.add(new double[] { waypoint.lat, waypoint.lon });
        }
        if (request == null || request.options == null || points.size() < 2 || points.size() < waypoints.size()) {
            StandInServer.sendJson(exchange, 400, AuthService.failure("invalid_waypoints"));
            return;
        }
        optimized.add(request.options);
        Sequence reply = new Sequence();
        reply.locationSequence = order(points, request.options.optimize == 1, request.options.keepLast == 1);
        StandInServer.sendJson(exchange, 200, reply);
    }

    /**
     * Indexes of the points in visiting order: the first one first, then the nearest one not yet
     * visited each time, the last one last when keepLast.
     */
    static List<Integer> order(List<double[]> points, boolean optimize, boolean keepLast) {
        List<Integer> left = new ArrayList<Integer>();
        for (int i = 1; i < points.size(); i++) {
            left.add(i);
        }
        List<Integer> sequence = new ArrayList<Integer>();
        sequence.add(0);
        if (optimize && keepLast) {
            left.remove(left.size() - 1);
        }
        while (!left.isEmpty()) {
            int best = 0;
            for (int i = 1; optimize && i < left.size(); i++) {
                if (DirectionsService.metres(points.get(sequence.get(sequence.size() - 1)), points.get(left.get(i)))
                        < DirectionsService.metres(points.get(sequence.get(sequence.size() - 1)), points.get(left.get(best)))) {
                    best = i;
                }
            }
            sequence.add(left.remove(best));
        }
        if (sequence.size() < points.size()) {
            sequence.add(points.size() - 1);
        }
        return sequence;
    }
}
