/*
 * Stands in for the servers the app talks to: the translation service (https://translate.example:8080,
 * and http://203.0.113.10:8080 that TestActivity/UrlConnActivity post to), the music API (tingapi.ting.baidu.com),
 * the geocoder (api.map.baidu.com) and the audio files they link to. One loopback HTTP server answers them
 * all as a plain HTTP proxy: start() points the JVM's http.proxyHost/http.proxyPort at it, so the app's own
 * URLs reach it and no request leaves this machine. Requests are routed by path, whatever the host.
 * HTTPS goes through https.proxyHost/https.proxyPort, a CONNECT proxy that tunnels translate.example:8080 to a
 * loopback HTTPS server with the same routes (its certificate, made with keytool into target/, is the JVM's
 * trust store while the stand-in runs: the app keeps its certificate checks) and refuses other hosts.
 * The translation service answers /service/ calls over HTTPS only.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {

    /** One request as the stand-in saw it (body complete once the answer is sent). */
    public static final class Seen {
        public final String method, uri;
        public final Headers headers;
        public volatile byte[] body = new byte[0];

        Seen(HttpExchange ex) {
            method = ex.getRequestMethod();
            uri = ex.getRequestURI().toString();
            headers = ex.getRequestHeaders();
        }
    }

    /** Application-IDs and Manufacturer-IDs /authenticate knows; start() adds the app's app_id and manu. */
    public static final Set<String> APP_IDS = ConcurrentHashMap.newKeySet();
    public static final Set<String> MANUFACTURER_IDS = ConcurrentHashMap.newKeySet();
    public static volatile Seen lastRequest;
    /** A song id whose details (song.play) the music API answers a second late; tests set it. */
    public static volatile String lateSong;
    private static final String TLS_PASSWORD = "stand-in";

    static Broker broker;
    static TranslationService translation;
    private static HttpServer http;
    private static HttpsServer https;
    private static ServerSocket tunnels;
    private static ExecutorService pool;
    private static MusicAndGeo musicAndGeo;
    /** Served audio: URL -> {seconds, hertz}; the WAV is made when asked for. */
    private static final Map<String, double[]> audio = new ConcurrentHashMap<>();

    /** Starts broker and HTTP server on loopback, sets the proxy properties; returns the HTTP port. */
    public static synchronized int start() throws IOException {
        if (http != null) {
            return httpPort();
        }
        String strings = text(new FileInputStream("src/main/res/values/strings.xml"));
        APP_IDS.add(string(strings, "app_id"));
        MANUFACTURER_IDS.add(string(strings, "manu"));
        File store = keyStore();
        broker = new Broker(store.getPath(), TLS_PASSWORD);
        translation = new TranslationService();
        musicAndGeo = new MusicAndGeo(data("music.json"), data("geocoder.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", StandIn::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(store)));
        https.setExecutor(pool);
        https.createContext("/", StandIn::handle);
        https.start();
        tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!tunnels.isClosed()) {
                try {
                    Socket client = tunnels.accept();
                    pool.execute(() -> tunnel(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", TLS_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort()));
        // The SDKs' own HTTPS calls go to the tunnel too (it refuses them), never out of this machine.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
        return httpPort();
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        http.stop(0);
        https.stop(0);
        try {
            tunnels.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
        broker.stop();
        http = null;
        audio.clear();
    }

    public static int httpPort() {
        return http.getAddress().getPort();
    }

    public static int mqttPort() {
        return broker.port;
    }

    /** Device id (Client-ID) -> User-ID of the user who bound it; tests may read or seed it. */
    public static Map<String, String> bindings() {
        return translation.bindings;
    }

    /** Makes /authenticate answer this code (e.g. 1007, 1008, 1010) until set back to 0. */
    public static void authCode(int code) {
        translation.forcedAuthCode = code;
    }

    /** The audio URLs served so far, and their length in ms (-1 if not served): media for the player. */
    public static Set<String> audioUrls() {
        return audio.keySet();
    }

    public static int audioMillis(String url) {
        double[] a = audio.get(url);
        return a == null ? -1 : (int) Math.round(a[0] * 1000);
    }

    /** Serves a tone of the given length at http://host/audio/name.wav and returns that URL. */
    static String serveAudio(String host, String name, double seconds, int hertz) {
        String url = "http://" + host + "/audio/" + name + ".wav";
        audio.put(url, new double[]{seconds, hertz});
        return url;
    }

    /** Key and certificate for translate.example and 127.0.0.1 (the broker), made once with keytool. */
    private static File keyStore() throws IOException {
        File store = new File("target/standin-tls.p12");
        if (!store.exists()) {
            try {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                        store.getPath(), "-storetype", "PKCS12", "-storepass", TLS_PASSWORD, "-alias", "standin",
                        "-keyalg", "EC", "-validity", "3650", "-dname", "CN=" + TranslationService.HOST_NAME,
                        "-ext", "SAN=dns:" + TranslationService.HOST_NAME + ",ip:127.0.0.1").inheritIO().start().waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return store;
    }

    private static SSLContext tls(File store) throws IOException {
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** One CONNECT: to the translation service it becomes a byte pipe to the HTTPS server, else refused. */
    private static void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; head.indexOf("\r\n\r\n") < 0 && (b = in.read()) != -1; ) {
                head.append((char) b);
            }
            boolean service = head.toString().startsWith("CONNECT " + TranslationService.HOST + " ");
            c.getOutputStream().write((service ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (service) {
                Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
                pool.execute(() -> pipe(server, c));
                pipe(c, server);
            }
        } catch (IOException e) {
            // the app or stop() closed it
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            a.getInputStream().transferTo(b.getOutputStream());
        } catch (IOException e) {
            // the other direction closed them
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Seen seen = new Seen(ex);
        lastRequest = seen;
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/service/") && !(ex instanceof HttpsExchange)) {
                answer(ex, 403, "the translation service answers over HTTPS only", "text/plain");
                return;
            }
            if (path.matches("/service/(authenticate|unlink|request)|/translate/request")) {
                answer(ex, 200, translation.handle(path, seen, ex.getRequestBody()), "application/json");
                return;
            }
            seen.body = read(ex.getRequestBody(), null);
            String query = ex.getRequestURI().getRawQuery();
            double[] a = audio.get("http://" + ex.getRequestHeaders().getFirst("Host") + path);
            if (path.equals("/v1/restserver/ting")) {
                answer(ex, 200, musicAndGeo.music(query), "application/json");
            } else if (path.equals("/geocoder/v2/")) {
                answer(ex, 200, musicAndGeo.geocode(query), "text/javascript");
            } else if (a != null) {
                answer(ex, 200, wav(a[0], (int) a[1]), "audio/wav");
            } else {
                answer(ex, 404, "stand-in serves no " + ex.getRequestURI(), "text/plain");
            }
        } finally {
            ex.close();
        }
    }

    /** Answers bytes as they are, anything else as its UTF-8 text. */
    private static void answer(HttpExchange ex, int status, Object body, String type) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Reads a stream to its end, handing each piece read to sink (if any) as it arrives. */
    static byte[] read(InputStream in, OutputStream sink) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try (InputStream i = in) {
            while ((n = i.read(buf)) != -1) {
                all.write(buf, 0, n);
                if (sink != null) {
                    sink.write(buf, 0, n);
                }
            }
        }
        return all.toByteArray();
    }

    private static String text(InputStream in) throws IOException {
        return new String(read(in, null), StandardCharsets.UTF_8);
    }

    /** A data file beside these classes: from the class path, else from stubs/server/standin. */
    private static String data(String name) throws IOException {
        InputStream in = StandIn.class.getResourceAsStream(name);
        return text(in != null ? in : new FileInputStream("stubs/server/standin/" + name));
    }

    private static String string(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** A JSON object from key, value pairs (values: String, Number, Boolean or JsonElement). */
    static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    /** 16 kHz mono 16-bit WAV: a sine tone fading in and out. */
    static byte[] wav(double seconds, int hertz) {
        int samples = (int) (seconds * 16000);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1, Math.min(i, samples - i) / 800.0);
            b.putShort((short) (8000 * fade * Math.sin(2 * Math.PI * hertz * i / 16000.0)));
        }
        return b.array();
    }

    /** Start command: runs the stand-in until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in: HTTP proxy 127.0.0.1:" + httpPort() + ", MQTT 127.0.0.1:" + mqttPort());
        Thread.currentThread().join();
    }
}
