// Stand-in for the remote cover server: serves artist pictures from a folder, on loopback only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Answers GET /cover/&lt;artist&gt; with the picture in the folder whose base name is the artist
 * (.jpg, .jpeg or .png), and 404 when there is none.
 */
public class CoverServer {

    private static final String PATH = "/cover/";
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png"};

    private final HttpServer server;
    private final File imageDir;

    private CoverServer(HttpServer server, File imageDir) {
        this.server = server;
        this.imageDir = imageDir;
    }

    /**
     * Starts serving on 127.0.0.1 at the given port.
     */
    public static CoverServer start(File imageDir, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final CoverServer coverServer = new CoverServer(server, imageDir);
        server.createContext(PATH, coverServer::answer);
        server.start();
        return coverServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        File image = "GET".equals(exchange.getRequestMethod())
                ? findImage(exchange.getRequestURI().getRawPath().substring(PATH.length())) : null;
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(image.toPath());
        exchange.getResponseHeaders().set("Content-Type",
                image.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The picture named after the URL-encoded artist, or null.
     */
    private File findImage(String encodedArtist) throws UnsupportedEncodingException {
        String artist = URLDecoder.decode(encodedArtist, "UTF-8");
        if (artist.isEmpty() || artist.contains("/"))
            return null;
        for (String extension : EXTENSIONS) {
            File image = new File(imageDir, artist + extension);
            if (image.isFile())
                return image;
        }
        return null;
    }
}
