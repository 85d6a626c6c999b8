/*
 * A stand-in for the app's server, which can't be had here: the HTTP side.
 * POST <module>/<method> with a form (url-encoded or multipart) answers {"head":..,"body":..};
 * POST admin/order, admin/back, admin/notice play the passengers and dispatch; GET page/<code>
 * serves an article as HTML and GET download/<fileName> a release's file. The calls themselves are
 * in Shuttle. Run standalone with `mvn -q test-compile exec:java` (port 8090, or the first argument).
 */
package com.caltevan.shuttle.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");

    private final HttpServer http;
    private final Shuttle shuttle;

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        this.shuttle = new Shuttle(url());
    }

    /** Starts on 127.0.0.1:port (0: a free port) with the data of stubs/data.json. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final StubServer server = new StubServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last SMS code sent to that phone, or null. */
    public String lastCode(String phone) {
        return shuttle.lastCode(phone);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stub server listening on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = read(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod())) {
                if (path.startsWith("page/")) {
                    String html = shuttle.page(path.substring(5));
                    send(exchange, "text/html; charset=UTF-8", html == null ? null : html.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, "application/octet-stream",
                            path.startsWith("download/") ? shuttle.download(path.substring(9)) : null);
                }
                return;
            }
            Map<String, String> form = new HashMap<>();
            int files = 0;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                // Parts are cut as ISO-8859-1 text, which keeps every byte; fields are then read as UTF-8.
                String text = new String(body, StandardCharsets.ISO_8859_1);
                for (String part : text.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                    int split = part.indexOf("\r\n\r\n");
                    Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
                    if (!name.find()) continue;
                    if (part.substring(0, split).contains("filename=")) {
                        files++;
                    } else {
                        form.put(name.group(1), new String(part.substring(split + 4, part.length() - 2)
                                .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int split = pair.indexOf('=');
                    if (split > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"),
                                URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                    }
                }
            }
            send(exchange, "application/json; charset=UTF-8",
                    new Gson().toJson(shuttle.call(path, form, files)).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Sends the bytes, or a 404 when there are none. */
    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
