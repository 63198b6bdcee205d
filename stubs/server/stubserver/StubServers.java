/*
 * Starts the stand-ins for the hosts the app talks to, on this machine (the hosts file stubs/hosts points their
 * names at 127.0.0.1; the TLS key the build makes with keytool names them all):
 *   port 443:  master.service.example (MasterService: the app's server and its image URLs),
 *              master.fairpay.example (FairPayService: the Google Pay pass JWT),
 *              <bucket>.s3.amazonaws.com, <bucket>.s3-us-west-1.amazonaws.com and s3.amazonaws.com
 *              (S3Service: the photo upload bucket);
 *   port 8443: fts.bralavan.com (CardSecureService: the payment SDK's card tokenizing end point).
 * Tests call start() (once per JVM; later calls do nothing), reset() (back to the seed) and state() (what the servers
 * hold). main() is the start command.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    public static final String MASTER_HOST = "master.service.example";
    public static final String FAIRPAY_HOST = "master.fairpay.example";
    public static final String CARDSECURE_HOST = "fts.bralavan.com";
    public static final String S3_HOST = "s3.amazonaws.com";

    /** A Runnable stopping the running servers, kept where every class loader of this JVM can see it. */
    private static final String STOP_KEY = "stubservers.stop";

    private static HttpsServer mainServer;
    private static HttpsServer cardServer;
    private static ExecutorService executor;
    private static volatile StubState state;

    private StubServers() {
    }

    /** Starts the servers unless they already run in this JVM, and loads the seed the first time. */
    public static synchronized void start() {
        if (mainServer != null) {
            return;
        }
        // Test runners may load these classes once per class loader: servers of another loader give way.
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        try {
            SSLContext tls = tlsContext();
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            mainServer = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            mainServer.setHttpsConfigurator(new HttpsConfigurator(tls));
            mainServer.createContext("/", StubServers::dispatch);
            mainServer.setExecutor(executor);
            cardServer = HttpsServer.create(new InetSocketAddress(loopback, 8443), 50);
            cardServer.setHttpsConfigurator(new HttpsConfigurator(tls));
            cardServer.createContext("/", StubServers::dispatch);
            cardServer.setExecutor(executor);
            mainServer.start();
            cardServer.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stub servers could not start: " + e, e);
        }
        System.getProperties().put(STOP_KEY, (Runnable) StubServers::stop);
        if (state == null) {
            reset();
        }
    }

    public static synchronized void stop() {
        if (mainServer != null) {
            mainServer.stop(0);
        }
        if (cardServer != null) {
            cardServer.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        mainServer = null;
        cardServer = null;
        executor = null;
        System.getProperties().remove(STOP_KEY);
    }

    /** Puts every server back to the seed data. */
    public static void reset() {
        state = StubState.load(StubState.seedPath());
    }

    public static StubState state() {
        if (state == null) {
            reset();
        }
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub servers listen on 127.0.0.1:443 (" + MASTER_HOST + ", " + FAIRPAY_HOST + ", "
                + state().aws.bucket + "." + S3_HOST + ", " + S3_HOST + ") and 127.0.0.1:8443 (" + CARDSECURE_HOST + ").");
        new CountDownLatch(1).await();
    }

    /** The key the build made with keytool (stubs.keystore, else the trust store the JVM is given, else target/). */
    private static SSLContext tlsContext() throws Exception {
        String path = System.getProperty("stubs.keystore", System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12"));
        char[] password = System.getProperty("stubs.keystore.password",
                System.getProperty("javax.net.ssl.trustStorePassword", "stubpass")).toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
            int port = exchange.getLocalAddress().getPort();
            if (port == 8443 && host.equals(CARDSECURE_HOST)) {
                CardSecureService.handle(exchange);
            } else if (port == 443 && host.equals(MASTER_HOST)) {
                MasterService.handle(exchange);
            } else if (port == 443 && host.equals(FAIRPAY_HOST)) {
                FairPayService.handle(exchange);
            } else if (port == 443 && host.endsWith(".amazonaws.com") && (host.startsWith("s3") || host.matches(".*\\.s3[.-].*"))) {
                S3Service.handle(exchange, host);
            } else {
                send(exchange, 421, "text/plain", ("No stub serves " + host + ":" + port).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---- Helpers shared by the servers ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values; null gives ""). */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            JsonElement e = v == null ? new JsonPrimitive("")
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v));
            o.add((String) keysAndValues[i], e);
        }
        return o;
    }

    static JsonArray array(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) {
            a.add(item);
        }
        return a;
    }

    /** A plain 64x64 PNG of one colour, the colour taken from the name so that different images look different. */
    static byte[] placeholderPng(String name) throws IOException {
        int size = 64;
        int hash = name.hashCode();
        byte r = (byte) (96 + ((hash >> 16) & 0x7f)), g = (byte) (96 + ((hash >> 8) & 0x7f)), b = (byte) (96 + (hash & 0x7f));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(deflated)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        pngChunk(png, "IDAT", deflated.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
