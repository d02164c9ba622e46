package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the stand-ins for the app's outside servers, which can't be had here: the Last.fm web service
 * ({@link LastFmServer}), the zaycev.net API ({@link ZaycevServer}) and the IP-to-country lookup
 * ({@link CountryServer}). Each listens on a loopback ephemeral port; {@link #start()} points the settings
 * {@code lastfm.root}, {@code zaycev.root} and {@code country.url} at them, and {@code vk.audio.root} (the VK
 * stand-in's audio) at the zaycev stand-in's audio files. Also holds what the three share.
 */
public final class StandIns {

    private static LastFmServer sLastFm;
    private static ZaycevServer sZaycev;
    private static CountryServer sCountry;

    private StandIns() {
    }

    /**
     * Starts the three servers, once per class loader, and sets the three system properties to them on every
     * call (so that the servers of the calling class loader, whose state a test reads, are the ones in use).
     */
    public static synchronized void start() {
        try {
            if (sLastFm == null) {
                sLastFm = new LastFmServer();
                sZaycev = new ZaycevServer();
                sCountry = new CountryServer();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("lastfm.root", sLastFm.getBase() + "2.0/");
        System.setProperty("zaycev.root", sZaycev.getBase() + "external/");
        System.setProperty("country.url", sCountry.getBase() + "country");
        System.setProperty("vk.audio.root", sZaycev.getBase() + "audio/vk");
    }

    /** The Last.fm stand-in (after {@link #start()}). */
    public static LastFmServer lastFm() {
        return sLastFm;
    }

    /** The zaycev.net stand-in (after {@link #start()}). */
    public static ZaycevServer zaycev() {
        return sZaycev;
    }

    /** The country-lookup stand-in (after {@link #start()}). */
    public static CountryServer country() {
        return sCountry;
    }

    /**
     * Starts an HTTP server on a loopback ephemeral port that hands every request to the handler; a handler
     * failure answers HTTP 500.
     * @return the base address, {@code http://127.0.0.1:<port>/}
     */
    static String listen(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The parameters of the query string and, for a POST, of the form body. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Sends a whole answer; for a HEAD request only its headers. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether each word of the query starts a word of the text (case ignored), as a search box matches. */
    static boolean matches(String query, String text) {
        List<String> words = Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
        for (String q : query == null ? new String[0] : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!q.isEmpty() && words.stream().noneMatch(w -> w.startsWith(q))) {
                return false;
            }
        }
        return true;
    }

    /** The root element of a data file in stubs/standin/ (read from the project root). */
    static Element load(String file) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("stubs/standin", file)).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The child elements named tag. */
    static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && tag.equals(nodes.item(i).getNodeName())) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }
}
