package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's image server, on this machine: every picture the app asks for (stickers,
 * background categories, dual packs) is generated from its path, so the same path always gives
 * the same picture and different paths give different colours. A .png is a disc on a transparent
 * ground, like a sticker; any other picture is a plain fill.
 * It also answers Pixabay- (/api/), Pexels- (/v1/search) and Unsplash-shaped (/search/photos)
 * searches with the public APIs' field names: a query has 100 hits per letter in it (none when it
 * has no letters), a page holds the hits from (page - 1) * per_page on, and every hit's pictures are
 * served here.
 * Start it with: java stubs/server/StandInServer.java [port], 8089 by default (the app's server_url).
 */
public class StandInServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture(path));
        } else if (path.matches("/api/|/v1/search/?|/search/photos")) {
            send(exchange, 200, "application/json; charset=utf-8", search(exchange).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes());
        }
    }

    static String search(HttpExchange exchange) {
        URI uri = exchange.getRequestURI();
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String api = uri.getPath().startsWith("/api") ? "pixabay" : uri.getPath().startsWith("/v1") ? "pexels" : "unsplash";
        // The key parameter and Authorization header are ignored here, but the public APIs reject
        // requests without a valid key.
        String query = params.getOrDefault(api.equals("pixabay") ? "q" : "query", "");
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        // All three searches default to 20 hits per page here, while Pexels defaults to 15 and
        // Unsplash to 10.
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "20"));
        int total = 100 * (int) query.chars().filter(Character::isLetter).count();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + api + "/" + query.replaceAll("[^A-Za-z0-9]+", "-") + "-";
        StringJoiner hits = new StringJoiner(",", "[", "]");
        for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) {
            int id = (query.hashCode() & 0xffff) * 10000 + i + 1;
            String name = base + id;
            if (api.equals("pixabay")) {
                hits.add(String.format("{\"id\":%d,\"previewURL\":\"%s_150.jpg\",\"webformatURL\":\"%s_640.jpg\",\"largeImageURL\":\"%s_1280.jpg\"}", id, name, name, name));
            } else if (api.equals("pexels")) {
                hits.add(String.format("{\"id\":%d,\"src\":{\"original\":\"%s-original.jpg\",\"medium\":\"%s-medium.jpg\"}}", id, name, name));
            } else {
                hits.add(String.format("{\"id\":\"%s\",\"urls\":{\"full\":\"%s-full.jpg\",\"thumb\":\"%s-thumb.jpg\"}}", Integer.toString(id, 36), name, name));
            }
        }
        if (api.equals("pixabay")) {
            // Pixabay caps totalHits at 500 per query, but this stub reports every hit.
            return String.format("{\"total\":%d,\"totalHits\":%d,\"hits\":%s}", total, total, hits);
        } else if (api.equals("pexels")) {
            return String.format("{\"page\":%d,\"per_page\":%d,\"total_results\":%d,\"photos\":%s}", page, perPage, total, hits);
        }
        return String.format("{\"total\":%d,\"total_pages\":%d,\"results\":%s}", total, (total + perPage - 1) / perPage, hits);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The colour of a picture comes from its path. */
    public static Color colorOf(String path) {
        return Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.7f, 0.9f);
    }

    static byte[] picture(String path) throws IOException {
        boolean sticker = path.endsWith(".png");
        BufferedImage image = new BufferedImage(256, 256, sticker ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(colorOf(path));
        if (sticker) {
            graphics.fillOval(16, 16, 224, 224);
        } else {
            graphics.fillRect(0, 0, 256, 256);
        }
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, sticker ? "png" : "jpg", bytes);
        return bytes.toByteArray();
    }
}
