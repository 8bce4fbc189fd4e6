// A plain stand-in for the company's backend and the other hosts the app names (see notes/HTTP.md). It listens on
// loopback on the ports of the app's URLs (http 80; https 443, 8443, 9444, 9445 with the certificate in
// stubserver/stubserver.p12), keeps records in memory (Store, seeded from stubserver/seed.json) and answers each path
// registered by the route sets in routes/Routes.java. Answers are the app's BaseResp: {"code", "msg", "data"}.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Plain http ports; the others are https. */
    static final int[] HTTP_PORTS = {80};
    static final int[] HTTPS_PORTS = {443, 8443, 9444, 9445};

    private static StubServer running;
    private static final java.util.regex.Pattern IMAGE = java.util.regex.Pattern.compile("(?i).*\\.(png|jpe?g|gif|webp|bmp)$");
    private static byte[] placeholder;

    private final Store store = new Store();
    private final Router router = new Router();
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService executor;
    private boolean verbose;

    /** A business failure: answered as BaseResp with this code and msg (405 makes the app log out). */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer sent as it is, for paths whose callers read something other than BaseResp. */
    public static class Raw {
        final int status;
        final String contentType;
        final byte[] body;

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Raw json(Object value) {
            return new Raw(200, "application/json;charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Starts the stand-in in this JVM, once; later calls return the running one. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            StubServer s = new StubServer();
            s.verbose = Boolean.getBoolean("stubserver.verbose");
            // Another stand-in (another test run on this machine) may hold the ports for a while: wait for it.
            long giveUp = System.currentTimeMillis() + 1000L * Integer.getInteger("stubserver.waitSeconds", 120);
            while (true) {
                try {
                    s.listen(System.getProperty("stubserver.bind", "127.0.0.1"));
                    break;
                } catch (BindException e) {
                    if (System.currentTimeMillis() > giveUp || !String.valueOf(e.getMessage()).contains("in use")) throw e;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        throw e;
                    }
                }
            }
            running = s;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running == null) return;
        for (HttpServer server : running.servers) server.stop(0);
        running.executor.shutdownNow();
        running = null;
    }

    /** The records of the running stand-in (starting it if needed). */
    public static Store store() throws IOException {
        return start().store;
    }

    /** Back to the seed: records and issued codes (sessions stay). */
    public static void reset() throws IOException {
        start().store.reset();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("stubserver.verbose", "true");
        start();
        System.out.println("stubserver: listening on " + System.getProperty("stubserver.bind", "127.0.0.1")
                + " ports 80 (http), 443/8443/9444/9445 (https); Ctrl-C to stop");
        Thread.currentThread().join();
    }

    private StubServer() {
        for (RouteSet set : stubserver.routes.Routes.ALL) set.register(router);
    }

    private void listen(String bind) throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        InetAddress address = InetAddress.getByName(bind);
        SSLContext ssl = sslContext();
        try {
            for (int port : HTTP_PORTS) servers.add(HttpServer.create(new InetSocketAddress(address, port), 0));
            for (int port : HTTPS_PORTS) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, port), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers.add(https);
            }
        } catch (IOException e) {
            for (HttpServer server : servers) server.stop(0);
            servers.clear();
            executor.shutdownNow();
            BindException failure = new BindException("stubserver: cannot listen on " + bind + ": " + e.getMessage()
                    + " (ports below 1024 need root or net.ipv4.ip_unprivileged_port_start=0)");
            failure.initCause(e);
            throw failure;
        }
        for (HttpServer server : servers) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
    }

    /**
     * The server side uses Conscrypt when it is on the class path (Robolectric installs it as the first provider for
     * the app's side, and the JDK's TLS then fails on curves Conscrypt doesn't know), else the JDK's own TLS.
     */
    private static SSLContext sslContext() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/stubserver.p12")) {
            if (in == null) throw new IOException("stubserver/stubserver.p12 not on the class path");
            char[] password = "stubserver".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, password);
            SSLContext context;
            try {
                Provider conscrypt = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
                context = SSLContext.getInstance("TLS", conscrypt);
            } catch (ClassNotFoundException e) {
                context = SSLContext.getInstance("TLS", "SunJSSE");
            }
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Raw answer;
        try {
            Call call = new Call(exchange, store);
            Router.Match match = router.find(path);
            if (match == null) {
                answer = new Raw(404, "application/json;charset=utf-8",
                        GSON.toJson(baseResp(404, "stubserver: no answer for " + path, null)).getBytes(StandardCharsets.UTF_8));
            } else {
                call.pathParams.putAll(match.params);
                if (!match.route.open) call.requireUser();
                // One request at a time works on the records and writes its answer from them: the app sends some
                // calls at once (a version kept while the screen saves), and a record copied while another call
                // changes it fails.
                synchronized (store) {
                    Object result = match.route.handler.handle(call);
                    answer = result instanceof Raw ? (Raw) result : Raw.json(baseResp(200, call.msg, result));
                }
            }
            // An image a record names (a camera snapshot, a machine photo) that nothing stored: a placeholder picture.
            if (answer.status == 404 && "GET".equals(call.method) && IMAGE.matcher(path).matches()) {
                answer = new Raw(200, "image/png", placeholderPng());
            }
        } catch (Fail f) {
            answer = Raw.json(baseResp(f.code, f.getMessage(), null));
        } catch (Exception e) {
            answer = new Raw(500, "application/json;charset=utf-8",
                    GSON.toJson(baseResp(500, "stubserver: " + e, null)).getBytes(StandardCharsets.UTF_8));
        }
        if (verbose) System.out.println("stubserver: " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + path + " -> " + answer.status);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /** One small solid grey PNG, made once. */
    static synchronized byte[] placeholderPng() throws IOException {
        if (placeholder == null) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, 0xB0B0B0);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }

    static JsonObject baseResp(int code, String msg, Object data) {
        JsonObject resp = new JsonObject();
        resp.addProperty("code", code);
        resp.addProperty("msg", msg);
        resp.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return resp;
    }
}
