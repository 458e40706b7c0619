/*
 * Part of the stand-in server (see StandInServer): the auth API. It keeps the registered users,
 * checks the password at login, hands out a token and a user uuid, and refuses every purchase
 * verification.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthService {

    static class Credentials {
        String email;
        String password;
    }

    static class User {
        String email;
        String password;
        String uuid = UUID.randomUUID().toString();
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, User> tokens = new HashMap<String, User>();

    void install(HttpServer server) {
        server.createContext("/api/v1/users/register", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Credentials credentials = StandInServer.GSON.fromJson(StandInServer.body(exchange), Credentials.class);
                String error = check(credentials);
                if (error == null && users.containsKey(credentials.email)) {
                    error = "user_exists";
                }
                if (error == null) {
                    User user = new User();
                    user.email = credentials.email;
                    user.password = credentials.password;
                    synchronized (AuthService.this) {
                        users.put(user.email, user);
                    }
                    StandInServer.sendJson(exchange, 200, signedIn(user));
                } else {
                    StandInServer.sendJson(exchange, 200, failure(error));
                }
            }
        });
        server.createContext("/api/v1/users/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Credentials credentials = StandInServer.GSON.fromJson(StandInServer.body(exchange), Credentials.class);
                String error = check(credentials);
                User user = (error == null) ? users.get(credentials.email) : null;
                if (user != null && user.password.equals(credentials.password)) {
                    StandInServer.sendJson(exchange, 200, signedIn(user));
                } else {
                    StandInServer.sendJson(exchange, 200, failure(error == null ? "user_authentication_failed" : error));
                }
            }
        });
        server.createContext("/api/v1/purchases/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.body(exchange);
                StandInServer.sendJson(exchange, 403, failure("purchase_not_verified"));
            }
        });
    }

    private static String check(Credentials credentials) {
        if (credentials == null || credentials.email == null || credentials.email.isEmpty()) {
            return "missing_email";
        }
        return (credentials.password == null || credentials.password.isEmpty()) ? "missing_password" : null;
    }

    private synchronized Map<String, String> signedIn(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        Map<String, String> reply = new HashMap<String, String>();
        reply.put("success", "true");
        reply.put("email", user.email);
        reply.put("authToken", token);
        reply.put("uuid", user.uuid);
        return reply;
    }

    static Map<String, String> failure(String message) {
        Map<String, String> reply = new HashMap<String, String>();
        reply.put("success", "false");
        reply.put("message", message);
        return reply;
    }

    /**
     * The email of the user the token was handed to, null for a token it never gave or expired.
     */
    public synchronized String userFor(String token) {
        User user = (token == null) ? null : tokens.get(token);
        return (user == null) ? null : user.email;
    }

    public synchronized void expire(String token) {
        tokens.remove(token);
    }
}
