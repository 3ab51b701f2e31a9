/*
 * One daemon thread serves connections one after another: it parses the request line, lower-cased
 * headers and a body, records the request, asks the subclass's answer, then writes a JSON reply
 * and closes the socket.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in support, not part of the app: a minimal HTTP/1.1 server on 127.0.0.1 (a free port)
 * for the stand-ins of the servers the app calls. One request per connection; each request is
 * recorded in {@link #received} before it is answered.
 */
public abstract class StandInServer implements Closeable {

    /** One request as it arrived; header names are lower-case. */
    public static final class Request {
        public final String method;
        public final String target;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String target, Map<String, String> headers, String body) {
            this.method = method;
            this.target = target;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + target + " " + body;
        }
    }

    /** An answer: HTTP status and a JSON body. */
    protected static final class Response {
        final int status;
        final String json;

        protected Response(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    public final List<Request> received = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;

    protected StandInServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::serve, getClass().getSimpleName());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The base URL to put in the app's setting, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    protected abstract Response answer(Request request);

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                Request request = read(socket.getInputStream());
                received.add(request);
                Response response = answer(request);
                byte[] body = response.json.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + response.status + " " + reason(response.status) + "\r\n"
                        + "Content-Type: application/json\r\n"
                        + "Content-Length: " + body.length + "\r\n"
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // a broken connection ends that request only; a closed server socket ends the loop
            }
        }
    }

    /**
     * Every status other than these four gets the phrase Not Found, unlike HTTP, where each status
     * has its own.
     */
    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            default: return "Not Found";
        }
    }

    private static Request read(InputStream in) throws IOException {
        String requestLine = readLine(in);
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        // Only a Content-Length body is read, unlike HTTP/1.1 servers, which also accept chunked
        // bodies: a chunked request gets an empty body here.
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = in.readNBytes(length);
        String[] parts = requestLine.split(" ");
        return new Request(parts[0], parts.length > 1 ? parts[1] : "", headers, new String(body, StandardCharsets.UTF_8));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
