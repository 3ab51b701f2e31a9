package com.nornenor.endpoint.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the REST API server the app talks to (no part of the app): a small working server
 * on 127.0.0.1 for tests and tries. It keeps what is sent in its folder and serves files from it.
 *
 * Every route answers 401 unless the request's X-API-Key equals the server's key (when it has one).
 * - GET /                 checks the key (SyncManager's connection test)
 * - PUT /files/PATH       stores the body as FOLDER/PATH (SyncManager uploads the data files)
 * - GET /files/PATH       serves FOLDER/PATH, 404 if missing (the lookup file: /files/Lookupfile.csv)
 * Further routes: {@link #route(String, Route)}.
 *
 * Run: java -cp target/classes com.nornenor.endpoint.stubs.RestApiServer PORT FOLDER [API_KEY]
 */
public final class RestApiServer implements Closeable {

    /** Answers one request; {@code rest} is the decoded path after the route's prefix. */
    public interface Route {
        void handle(HttpExchange exchange, String rest) throws IOException;
    }

    public final File folder;
    private final String apiKey;
    private final HttpServer server;

    /** Port 0 takes a free port; see {@link #baseUrl()}. */
    public RestApiServer(int port, File folder, String apiKey) throws IOException {
        this.folder = folder;
        this.apiKey = apiKey == null ? "" : apiKey;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/files/", this::files);
        route("/", (exchange, rest) -> reply(exchange, rest.isEmpty() ? 200 : 404, "OK"));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String prefix, Route route) {
        server.createContext(prefix, exchange -> {
            try {
                if (!apiKey.isEmpty() && !apiKey.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
                    reply(exchange, 401, "Unauthorized");
                } else {
                    route.handle(exchange, exchange.getRequestURI().getPath().substring(prefix.length()));
                }
            } finally {
                exchange.close();
            }
        });
    }

    private void files(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, path);
        if (path.isEmpty() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            reply(exchange, 400, "Bad path");
        } else if (exchange.getRequestMethod().equals("PUT")) {
            file.getParentFile().mkdirs();
            try (InputStream body = exchange.getRequestBody()) {
                Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            reply(exchange, 201, "Stored");
        } else if (!file.isFile()) {
            reply(exchange, 404, "Not found");
        } else {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    public static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RestApiServer server = new RestApiServer(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 ? args[2] : "");
        System.out.println("REST API on " + server.baseUrl() + ", folder " + server.folder.getAbsolutePath());
    }
}
