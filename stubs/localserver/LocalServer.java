/*
 * Serves loopback HTTP requests shaped /HOST/PATH from a folder. A POST ending in /2/files/upload
 * writes the body to the Dropbox-API-Arg path and answers with JSON file metadata, a GET returns
 * the stored file, and anything else gets a 404. route() sends https URLs for the chosen hosts
 * here.
 */
package localserver;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the Dropbox API server and the eBook web host, on 127.0.0.1, for tests and runs.
 * Requests arrive as /HOST/PATH. POST .../2/files/upload stores the body at the Dropbox-API-Arg
 * path under the folder and answers the file's metadata; a GET serves folder/HOST/PATH chunked.
 * route() makes https requests for given hosts reach it; the app itself is not changed.
 */
public class LocalServer {

    private final HttpServer server;
    private final File folder;

    public LocalServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            // Unlike Dropbox, this upload ignores the Authorization header and the mode and
            // autorename fields, so a second upload to the same path simply overwrites the file.
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/2/files/upload")) {
                String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
                String target = readField(arg, "path");
                byte[] body = exchange.getRequestBody().readAllBytes();
                File file = new File(folder, target);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                String clientModified = readField(arg, "client_modified");
                reply(exchange, 200, "application/json", metadata(target, body,
                        clientModified != null ? clientModified : timestamp(new Date())));
                return;
            }
            File file = new File(folder, path);
            if ("GET".equals(exchange.getRequestMethod()) && file.isFile()) {
                // Sent chunked, with no length, as many web hosts send files.
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", ("Not found: " + path).getBytes());
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String readField(String json, String name) throws IOException {
        try (JsonParser parser = new JsonFactory().createParser(json)) {
            while (parser.nextToken() != null) {
                if (parser.currentToken() == JsonToken.FIELD_NAME && name.equals(parser.getCurrentName())) {
                    parser.nextToken();
                    return parser.getValueAsString();
                }
            }
        }
        return null;
    }

    private static byte[] metadata(String path, byte[] body, String clientModified) throws IOException {
        String rev = hex(sha256((path + ":" + System.nanoTime()).getBytes())).substring(0, 15);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonGenerator json = new JsonFactory().createGenerator(out)) {
            json.writeStartObject();
            json.writeStringField("name", path.substring(path.lastIndexOf('/') + 1));
            json.writeStringField("id", "id:" + hex(sha256(path.toLowerCase(Locale.ROOT).getBytes())).substring(0, 22));
            json.writeStringField("client_modified", clientModified);
            json.writeStringField("server_modified", timestamp(new Date()));
            json.writeStringField("rev", rev);
            json.writeNumberField("size", body.length);
            json.writeStringField("path_lower", path.toLowerCase(Locale.ROOT));
            json.writeStringField("path_display", path);
            json.writeEndObject();
        }
        return out.toByteArray();
    }

    private static String timestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Sends https requests for the given hosts to http://127.0.0.1:port/HOST/PATH; other hosts
     * keep the JDK's handler. The JVM takes one handler factory, so later calls only change the
     * port and hosts it reads.
     */
    public static synchronized void route(int port, String... hosts) throws MalformedURLException {
        System.setProperty("localserver.port", String.valueOf(port));
        System.setProperty("localserver.hosts", String.join(",", hosts));
        if (System.getProperty("localserver.routed") != null) {
            return;
        }
        final URL jdkHttpsUrl = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return openConnection(u, null);
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                if (Arrays.asList(System.getProperty("localserver.hosts").split(",")).contains(u.getHost())) {
                    return new URL("http://127.0.0.1:" + System.getProperty("localserver.port") + "/"
                            + u.getHost() + u.getFile()).openConnection();
                }
                URL jdkUrl = new URL(jdkHttpsUrl, u.toString());
                return proxy == null ? jdkUrl.openConnection() : jdkUrl.openConnection(proxy);
            }
        });
        System.setProperty("localserver.routed", "true");
    }
}
