/* Stand-in: the vendor's servers (license API, update feed, telemetry collector), on 127.0.0.1. */
package vendor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The license API under /license (activate, validate, deactivate), which never grants a key; the
 *  update feed, the files of a folder under /updates/; the telemetry collector at /telemetry. */
public final class Vendor {

    private final HttpServer server;
    private final List<String> telemetry = new CopyOnWriteArrayList<>();

    private Vendor(HttpServer server) {
        this.server = server;
    }

    /** Serves on that port of 127.0.0.1 (0: any free port), the feed from that folder. */
    public static Vendor start(int port, File folder) throws IOException {
        Vendor v = new Vendor(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        v.server.createContext("/license/", v::license);
        v.server.createContext("/updates/", e -> {
            File f = new File(folder, e.getRequestURI().getPath().substring("/updates/".length()));
            boolean there = f.isFile() && f.getParentFile().getCanonicalFile().equals(folder.getCanonicalFile());
            send(e, there ? 200 : 404, there ? Files.readAllBytes(f.toPath()) : null);
        });
        v.server.createContext("/telemetry", e -> {
            String body = read(e);
            System.out.println("[VENDOR] telemetry: " + body);
            v.telemetry.add(body);
            send(e, 204, null);
        });
        v.server.start();
        return v;
    }

    /** Every request is refused, as the real API refuses a key it does not know. */
    private void license(HttpExchange e) throws IOException {
        String body = read(e);
        String what = e.getRequestURI().getPath().substring("/license/".length());
        int status = !"POST".equals(e.getRequestMethod()) ? 405
            : !what.matches("activate|validate|deactivate") ? 404
            : !body.contains("\"key\"") ? 422 : 404;
        String detail = status == 405 ? "Method Not Allowed" : status == 422 ? "key is required."
            : what.matches("activate|validate|deactivate") ? "License key not found." : "Not Found";
        e.getResponseHeaders().set("Content-Type", "application/json");
        send(e, status, ("{\"detail\":\"" + detail + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static String read(HttpExchange e) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = e.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange e, int status, byte[] body) throws IOException {
        e.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream out = e.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The telemetry reports received, in order. */
    public List<String> telemetry() {
        return telemetry;
    }

    public void stop() {
        server.stop(0);
    }

    /** PORT FOLDER */
    public static void main(String[] args) throws IOException {
        Vendor v = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("[VENDOR] on http://127.0.0.1:" + v.port() + ": /license, /updates/, /telemetry");
    }
}
