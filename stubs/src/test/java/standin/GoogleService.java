/*
 * Part of the stand-in server (see StandInServer): Google's Places web API (query autocomplete,
 * text search, details by reference) and the geocoding API's reverse lookup. It answers from the
 * places in stubs/src/test/resources/places.txt (name|address|lat|lng): a place matches when each
 * word of the query starts a word of its name or address, and lies within the radius of the given
 * location; the nearest come first. Reverse geocoding gives the addresses within 250 m of the point.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoogleService {

    static final double REVERSE_RADIUS = 250;

    static class Place {
        String reference, name, address;
        double lat, lng;
    }

    final List<Place> places = new ArrayList<Place>();

    GoogleService() {
        try {
            for (String line : Files.readAllLines(new File("stubs/src/test/resources/places.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] field = line.split("\\|");
                Place place = new Place();
                // References here are only "ref" plus the place's position in the file (ref0, ref1
                // and so on), and only this server resolves them.
                place.reference = "ref" + places.size();
                place.name = field[0];
                place.address = field[1];
                place.lat = Double.parseDouble(field[2]);
                place.lng = Double.parseDouble(field[3]);
                places.add(place);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void install(HttpServer server) {
        server.createContext("/maps/api/place/queryautocomplete/json", new Api() {
            Object answer(Map<String, String> query) {
                List<Map<String, Object>> predictions = new ArrayList<Map<String, Object>>();
                for (Place place : find(query.get("input"), query.get("location"), query.get("radius"))) {
                    Map<String, Object> prediction = new HashMap<String, Object>();
                    prediction.put("description", place.name + ", " + place.address);
                    prediction.put("reference", place.reference);
                    predictions.add(prediction);
                }
                return reply("predictions", predictions, predictions.size());
            }
        });
        server.createContext("/maps/api/place/textsearch/json", new Api() {
            Object answer(Map<String, String> query) {
                List<Map<String, Object>> results = results(find(query.get("query"), query.get("location"), query.get("radius")), true);
                return reply("results", results, results.size());
            }
        });
        server.createContext("/maps/api/place/details/json", new Api() {
            Object answer(Map<String, String> query) {
                for (Place place : places) {
                    if (place.reference.equals(query.get("reference"))) {
                        return reply("result", results(Collections.singletonList(place), true).get(0), 1);
                    }
                }
                return reply("result", null, 0);
            }
        });
        server.createContext("/maps/api/geocode/json", new Api() {
            Object answer(Map<String, String> query) {
                double[] point = point(query.get("latlng"));
                List<Place> near = new ArrayList<Place>();
                for (Place place : places) {
                    // Places farther than 250 m are dropped, so a point away from every listed
                    // place gets ZERO_RESULTS; Google's reverse geocoding takes no such distance
                    // limit.
                    if (distance(point, place) <= REVERSE_RADIUS) {
                        near.add(place);
                    }
                }
                List<Map<String, Object>> results = results(byDistance(near, point), false);
                return reply("results", results, results.size());
            }
        });
    }

    private abstract static class Api implements HttpHandler {
        abstract Object answer(Map<String, String> query);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // No API key is checked: Google's web services answer REQUEST_DENIED to a request
            // without one, while this stub answers it like any other.
            StandInServer.sendJson(exchange, 200, answer(StandInServer.query(exchange)));
        }
    }

    private List<Place> find(String text, String location, String radius) {
        // Location is required here: without one the lookup throws, and without a radius it throws
        // once any place matches, whereas Google's autocomplete and text search take both as
        // optional.
        double[] center = point(location);
        List<Place> found = new ArrayList<Place>();
        for (Place place : places) {
            if (matches(text, place) && distance(center, place) <= Double.parseDouble(radius)) {
                found.add(place);
            }
        }
        return byDistance(found, center);
    }

    static boolean matches(String text, Place place) {
        List<String> words = words(place.name + " " + place.address);
        for (String term : words(text)) {
            boolean found = false;
            for (String word : words) {
                found |= word.startsWith(term);
            }
            if (!found) {
                return false;
            }
        }
        return !words(text).isEmpty();
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
    }

    /** Great-circle distance in metres. */
    static double distance(double[] point, Place place) {
        double dLat = Math.toRadians(place.lat - point[0]), dLng = Math.toRadians(place.lng - point[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(point[0])) * Math.cos(Math.toRadians(place.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static List<Place> byDistance(List<Place> found, final double[] point) {
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(point, a), distance(point, b));
            }
        });
        return found;
    }

    /** Places in the shape of the web APIs' results; the geocoding API gives no name. */
    static List<Map<String, Object>> results(List<Place> found, boolean named) {
        // Each result holds only name, formatted_address and geometry.location, with no reference,
        // place id or types as Google's results carry, so a text search result gives nothing to
        // pass on to details.
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (Place place : found) {
            Map<String, Object> location = new HashMap<String, Object>();
            location.put("lat", place.lat);
            location.put("lng", place.lng);
            Map<String, Object> result = new HashMap<String, Object>();
            if (named) {
                result.put("name", place.name);
            }
            result.put("formatted_address", place.address);
            result.put("geometry", Collections.singletonMap("location", location));
            results.add(result);
        }
        return results;
    }

    static Map<String, Object> reply(String key, Object value, int count) {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("status", count > 0 ? "OK" : "ZERO_RESULTS");
        if (value != null) {
            reply.put(key, value);
        }
        return reply;
    }
}
