package com.nornenor.endpoint.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the REST API server (a small working replacement, on 127.0.0.1). It keeps its data
 * in one folder; the product lookup route answers from the lookup file there, Lookupfile.csv
 * (Item Code, Description, Barcode, Stock, Bin, ...; first line a header):
 *   GET /products/{code} -> 200 JSON {itemCode, description, barcode, stock, bin, category} for
 *   the row whose item code (any case) or barcode is {code}; 404 if none; 401 when the server has
 *   an API key and the X-API-Key header differs.
 * For sync it keeps what is sent in the same folder (every route answers 401 as above):
 *   GET /                -> 200 (SyncManager's connection test)
 *   PUT /files/{path}    -> stores the body as FOLDER/{path}, 201
 *   GET /files/{path}    -> FOLDER/{path}, 404 if missing (the lookup: /files/Lookupfile.csv)
 * Start for a try: java -cp target/classes com.nornenor.endpoint.stubs.RestApiServer FOLDER [PORT] [API_KEY]
 */
public final class RestApiServer {
    public static final String LOOKUP_FILENAME = "Lookupfile.csv";

    private final HttpServer server;
    private final File folder;
    private final String apiKey;

    public RestApiServer(File folder, int port, String apiKey) throws IOException {
        this.folder = folder;
        this.apiKey = apiKey == null ? "" : apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/products/", this::handleProduct);
        server.createContext("/files/", this::handleFiles);
        server.createContext("/", ex -> {
            if (authorized(ex)) reply(ex, ex.getRequestURI().getPath().equals("/") ? 200 : 404, "{}");
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers 401 and returns false when the server has an API key and the request's differs. */
    private boolean authorized(HttpExchange ex) throws IOException {
        if (apiKey.isEmpty() || apiKey.equals(ex.getRequestHeaders().getFirst("X-API-Key"))) return true;
        reply(ex, 401, "{\"error\":\"unauthorized\"}");
        return false;
    }

    private void handleFiles(HttpExchange ex) throws IOException {
        if (!authorized(ex)) return;
        String path = ex.getRequestURI().getPath().substring("/files/".length());
        File file = new File(folder, path);
        if (path.isEmpty() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            reply(ex, 400, "{\"error\":\"bad path\"}");
        } else if (ex.getRequestMethod().equals("PUT")) {
            file.getParentFile().mkdirs();
            try (InputStream body = ex.getRequestBody()) {
                Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            reply(ex, 201, "{}");
        } else if (!file.isFile()) {
            reply(ex, 404, "{\"error\":\"not found\"}");
        } else {
            ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    private void handleProduct(HttpExchange ex) throws IOException {
        if (!authorized(ex)) return;
        String path = ex.getRequestURI().getRawPath();
        String code = URLDecoder.decode(path.substring("/products/".length()), StandardCharsets.UTF_8).trim();
        File lookup = new File(folder, LOOKUP_FILENAME);
        if (!code.isEmpty() && lookup.isFile()) {
            List<String> lines = Files.readAllLines(lookup.toPath(), StandardCharsets.UTF_8);
            for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
                List<String> f = splitCsv(line);
                if (f.get(0).equalsIgnoreCase(code) || (f.size() > 2 && f.get(2).equals(code))) {
                    reply(ex, 200, "{\"itemCode\":" + json(f, 0) + ",\"description\":" + json(f, 1)
                            + ",\"barcode\":" + json(f, 2) + ",\"stock\":" + json(f, 3)
                            + ",\"bin\":" + json(f, 4) + ",\"category\":\"\"}");
                    return;
                }
            }
        }
        reply(ex, 404, "{\"error\":\"not found\"}");
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(List<String> fields, int index) {
        String s = index < fields.size() ? fields.get(index) : "";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** One CSV line into trimmed fields; quoted fields may hold commas and doubled quotes. */
    private static List<String> splitCsv(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') { cur.append('"'); i++; }
            else if (c == '"') quoted = !quoted;
            else if (c == ',' && !quoted) { out.add(cur.toString().trim()); cur.setLength(0); }
            else cur.append(c);
        }
        out.add(cur.toString().trim());
        return out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: RestApiServer FOLDER [PORT] [API_KEY]");
            System.exit(2);
        }
        RestApiServer s = new RestApiServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 2 ? args[2] : "");
        System.out.println("REST API stand-in at " + s.baseUrl() + " serving " + new File(args[0]).getAbsolutePath());
    }
}
