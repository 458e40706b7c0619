/*
 * Part of the stand-in server (see StandInServer): the sync API. Per signed-in user it keeps the
 * locations under an update counter: it answers the sync state and the chunks of changes after a
 * counter, and takes posted locations, giving each a new counter and keeping deletions. Each
 * request carries a token AuthService handed out; a new location past the user's limit is refused
 * with the quota error.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SyncService {
    /** The most live locations a user may keep. */
    public int maxLocations = 1000;
    /** The paths served, in order. */
    public final List<String> served = new ArrayList<String>();

    private final AuthService auth;
    private final Map<String, Integer> updateCounts = new HashMap<String, Integer>();
    /** Per user, the locations by uuid in the order of their counters. */
    private final Map<String, Map<String, JsonObject>> locations = new HashMap<String, Map<String, JsonObject>>();

    SyncService(AuthService auth) {
        this.auth = auth;
    }

    void install(HttpServer server) {
        server.createContext("/api/v1/locations", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = StandInServer.body(exchange);
                String token = exchange.getRequestHeaders().getFirst("x-access-token");
                String user = auth.userFor(token);
                if (user == null) {
                    StandInServer.sendJson(exchange, 403, AuthService.failure(token == null ? "No token provided." : "Failed to authenticate token."));
                    return;
                }
                String path = exchange.getRequestURI().getPath();
                int status = 200;
                Object reply;
                synchronized (SyncService.this) {
                    served.add(path);
                    if (path.endsWith("/getSyncState")) {
                        JsonObject state = new JsonObject();
                        state.addProperty("updateCount", updateCount(user));
                        state.addProperty("fullSyncBefore", 0L);
                        reply = success(state);
                    } else if (path.endsWith("/getSyncChunk")) {
                        Map<String, String> query = StandInServer.query(exchange);
                        reply = success(chunk(user, Long.parseLong(query.get("afterUSN")), Integer.parseInt(query.get("maxEntries"))));
                    } else if (path.equals("/api/v1/locations") && exchange.getRequestMethod().equals("POST")) {
                        JsonObject saved = save(user, StandInServer.GSON.fromJson(body, JsonObject.class));
                        reply = (saved == null) ? AuthService.failure("error_user_max_locations_limit_reached") : success(saved);
                    } else {
                        status = 404;
                        reply = AuthService.failure("not_found");
                    }
                }
                StandInServer.sendJson(exchange, status, reply);
            }
        });
    }

    private static JsonObject success(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        reply.add("data", data);
        return reply;
    }

    private int updateCount(String user) {
        Integer count = updateCounts.get(user);
        return (count == null) ? 0 : count;
    }

    private Map<String, JsonObject> locationsOf(String user) {
        if (!locations.containsKey(user)) {
            locations.put(user, new LinkedHashMap<String, JsonObject>());
        }
        return locations.get(user);
    }

    private static boolean deleted(JsonObject location) {
        return location.has("deleted") && !location.get("deleted").isJsonNull();
    }

    /**
     * The changes after the counter, at most max of them; the high counter is 0 on the last chunk.
     */
    private JsonObject chunk(String user, long afterUsn, int max) {
        JsonArray changed = new JsonArray();
        JsonArray removed = new JsonArray();
        long high = 0;
        int left = 0;
        for (JsonObject location : locationsOf(user).values()) {
            if (location.get("usn").getAsLong() > afterUsn && left++ < max) {
                (deleted(location) ? removed : changed).add(location);
                high = location.get("usn").getAsLong();
            }
        }
        JsonObject chunk = new JsonObject();
        chunk.addProperty("chunkHighUSN", (left > max) ? high : 0L);
        chunk.addProperty("currentTime", System.currentTimeMillis());
        chunk.addProperty("updateCount", updateCount(user));
        chunk.add("locations", changed);
        chunk.add("deletedLocations", removed);
        return chunk;
    }

    /**
     * Stores the location under the next counter, as a post from any device does; null when it is
     * new and the user already keeps maxLocations.
     */
    public synchronized JsonObject save(String user, JsonObject location) {
        Map<String, JsonObject> kept = locationsOf(user);
        if (!location.has("uuid") || location.get("uuid").isJsonNull()) {
            location.addProperty("uuid", UUID.randomUUID().toString());
        }
        String uuid = location.get("uuid").getAsString();
        if (!kept.containsKey(uuid)) {
            int live = 0;
            for (JsonObject other : kept.values()) {
                live += deleted(other) ? 0 : 1;
            }
            if (live >= maxLocations) {
                return null;
            }
        }
        int count = updateCount(user) + 1;
        updateCounts.put(user, count);
        location.addProperty("usn", count);
        kept.remove(uuid);
        kept.put(uuid, location);
        return location;
    }

    /**
     * A copy of the user's location as the server keeps it, null when it has none.
     */
    public synchronized JsonObject location(String user, String uuid) {
        JsonObject location = locationsOf(user).get(uuid);
        return (location == null) ? null : StandInServer.GSON.fromJson(location, JsonObject.class);
    }
}
