/*
 * Part of the stand-in server (see StandInServer): the map tile server, a renderer that can't be
 * had here. It answers each /{z}/{x}/{y}.png inside the world at that zoom with the same plain
 * 256x256 tile, made in code (one solid colour with a thin border), and keeps the paths asked for.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileService {
    public static final int COLOR = 0xFFEEE8D5;
    public static final int BORDER = 0xFFC9BF9F;
    private static final Pattern TILE = Pattern.compile("/(\\d{1,2})/(\\d+)/(\\d+)\\.png");

    public final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    private byte[] png;

    void install(HttpServer server) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Matcher m = TILE.matcher(path);
                if (m.matches() && Long.parseLong(m.group(2)) < (1L << Integer.parseInt(m.group(1)))
                        && Long.parseLong(m.group(3)) < (1L << Integer.parseInt(m.group(1)))) {
                    requested.add(path);
                    StandInServer.send(exchange, 200, "image/png", tile());
                } else {
                    StandInServer.send(exchange, 404, "text/plain", "no such tile".getBytes("UTF-8"));
                }
            }
        });
    }

    private synchronized byte[] tile() throws IOException {
        if (png == null) {
            BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 256; x++) {
                    image.setRGB(x, y, x == 0 || y == 0 || x == 255 || y == 255 ? BORDER : COLOR);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }
}
