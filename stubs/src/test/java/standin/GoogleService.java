/*
 * Part of the stand-in server (see StandInServer): Google's geocoding web API, reverse geocoding
 * only. It answers a latlng with the addresses of its data file (standin/places.txt) that lie
 * within a kilometre, nearest first, or ZERO_RESULTS.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoogleService {

    static class Location {
        double lat;
        double lng;
    }

    static class Geometry {
        Location location = new Location();
    }

    static class Result {
        String formatted_address;
        Geometry geometry = new Geometry();
    }

    static class Reply {
        String status;
        List<Result> results = new ArrayList<Result>();
    }

    private final List<Result> places = new ArrayList<Result>();

    GoogleService() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GoogleService.class.getResourceAsStream("places.txt"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] fields = line.split(";");
                Result place = new Result();
                place.geometry.location.lat = Double.parseDouble(fields[0]);
                place.geometry.location.lng = Double.parseDouble(fields[1]);
                place.formatted_address = fields[2];
                places.add(place);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void install(HttpServer server) {
        server.createContext("/maps/api/geocode/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] latLng = StandInServer.query(exchange).get("latlng").split(",");
                final double lat = Double.parseDouble(latLng[0]);
                final double lng = Double.parseDouble(latLng[1]);
                Reply reply = new Reply();
                for (Result place : places) {
                    if (metres(place, lat, lng) < 1000) {
                        reply.results.add(place);
                    }
                }
                Collections.sort(reply.results, new Comparator<Result>() {
                    @Override
                    public int compare(Result a, Result b) {
                        return Double.compare(metres(a, lat, lng), metres(b, lat, lng));
                    }
                });
                reply.status = reply.results.isEmpty() ? "ZERO_RESULTS" : "OK";
                StandInServer.sendJson(exchange, 200, reply);
            }
        });
    }

    /** Equirectangular distance, close enough within a kilometre. */
    private static double metres(Result place, double lat, double lng) {
        double x = Math.toRadians(place.geometry.location.lng - lng) * Math.cos(Math.toRadians(lat));
        double y = Math.toRadians(place.geometry.location.lat - lat);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}
