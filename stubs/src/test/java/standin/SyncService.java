/*
 * Part of the stand-in server (see StandInServer).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

public class SyncService {
    private final AuthService auth;

    SyncService(AuthService auth) {
        this.auth = auth;
    }

    void install(HttpServer server) {
    }
}
