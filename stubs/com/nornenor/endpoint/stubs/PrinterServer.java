package com.nornenor.endpoint.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a network label printer (a device): a plain raw-TCP server on 127.0.0.1, like a
 * printer's port 9100. Each connection that sends data is one job, read to the end of the stream
 * and kept as text (UTF-8); a connection that sends nothing (a connection test) is no job. The
 * printer address setting (printer IP 127.0.0.1, port) points the app at it.
 * Start for a try: java -cp target/classes com.nornenor.endpoint.stubs.PrinterServer [PORT]
 * (prints each job, control characters shown as &lt;ESC&gt;, &lt;STX&gt;, &lt;ETX&gt;).
 */
public final class PrinterServer implements AutoCloseable {
    private final ServerSocket server;
    private final List<String> jobs = new ArrayList<>();
    private final LinkedBlockingQueue<String> arrived = new LinkedBlockingQueue<>();

    public PrinterServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "printer-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The jobs received so far, oldest first. */
    public synchronized List<String> jobs() {
        return new ArrayList<>(jobs);
    }

    /** The next job not yet taken, waiting up to timeoutMs; null if none arrives. */
    public String takeJob(long timeoutMs) throws InterruptedException {
        return arrived.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                String job = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (job.isEmpty()) continue;
                synchronized (this) {
                    jobs.add(job);
                }
                arrived.add(job);
            } catch (IOException e) {
                // closed, or the sender dropped the connection
            }
        }
    }

    public static void main(String[] args) throws Exception {
        PrinterServer printer = new PrinterServer(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("Printer stand-in listening on 127.0.0.1:" + printer.port());
        while (true) {
            String job = printer.takeJob(Long.MAX_VALUE);
            System.out.println("--- job ---");
            System.out.println(job.replace("\u001B", "<ESC>").replace("\u0002", "<STX>").replace("\u0003", "<ETX>"));
        }
    }
}
