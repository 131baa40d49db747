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

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's image server, on this machine: every picture the app asks for (stickers,
 * background categories, dual packs) is generated from its path, so the same path always gives
 * the same picture and different paths give different colours. A .png is a disc on a transparent
 * ground, like a sticker; any other picture is a plain fill.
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
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes());
        }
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
