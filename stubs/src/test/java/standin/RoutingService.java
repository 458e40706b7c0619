/*
 * Part of the stand-in server (see StandInServer).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

public class RoutingService {

    void install(HttpServer server) {
    }
}
