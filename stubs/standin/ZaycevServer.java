package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

/**
 * Stands in for the zaycev.net "external" JSON API ({@code https://zaycev.net/external/}) that ZaycevAuthTask
 * and ZaycevSearchTask call: {@code hello} gives a token, {@code auth?code=&hash=md5(token + app key)} an access
 * token, {@code search?query=&page=&access_token=} the matching tracks of stubs/standin/zaycev.xml and
 * {@code download?id=&access_token=} a link to the track's audio, a short silent MP3 it serves under /audio/.
 * Errors are {@code {"error":{"code":N,"text":"..."}}} with HTTP 200; code 4 means the access token is invalid
 * or expired, which {@link #expireTokens()} arranges for every token issued so far.
 */
public class ZaycevServer {

    private static final String APP_KEY = "YOUR_ZAYCEV_APP_KEY";
    private static final int PAGE_SIZE = 20;

    private final String mBase;
    private final List<Element> mTracks = StandIns.children(StandIns.load("zaycev.xml"), "track");
    private final Set<String> mHelloTokens = new HashSet<>();
    private final Set<String> mAccessTokens = new HashSet<>();
    private int mLogins;

    ZaycevServer() throws IOException {
        mBase = StandIns.listen(this::handle);
    }

    /** {@code http://127.0.0.1:<port>/}; the API is {@code external/} under it. */
    public String getBase() {
        return mBase;
    }

    /** Makes every access token issued so far invalid, as if it had expired. */
    public synchronized void expireTokens() {
        mAccessTokens.clear();
    }

    /** How many access tokens were issued. */
    public synchronized int getLogins() {
        return mLogins;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/audio/")) {
            StandIns.send(exchange, 200, "audio/mpeg", silence());
            return;
        }
        String json = answer(path.substring(path.lastIndexOf('/') + 1), StandIns.params(exchange));
        StandIns.send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String answer(String call, Map<String, String> p) {
        switch (call) {
            case "hello": {
                String token = UUID.randomUUID().toString();
                mHelloTokens.add(token);
                return "{\"token\":" + quote(token) + "}";
            }
            case "auth": {
                String code = p.getOrDefault("code", "");
                if (!mHelloTokens.remove(code) || !StandIns.md5(code + APP_KEY).equalsIgnoreCase(p.get("hash"))) {
                    return error(3, "Wrong code or hash");
                }
                String token = UUID.randomUUID().toString();
                mAccessTokens.add(token);
                mLogins++;
                return "{\"token\":" + quote(token) + "}";
            }
            case "search": {
                if (!mAccessTokens.contains(p.get("access_token"))) {
                    return error(4, "Access token is invalid or expired");
                }
                List<Element> found = mTracks.stream().filter(t -> StandIns.matches(p.get("query"),
                        t.getAttribute("artist") + " " + t.getAttribute("title"))).collect(Collectors.toList());
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                return "{\"tracks\":[" + found.stream().skip((page - 1) * PAGE_SIZE).limit(PAGE_SIZE)
                        .map(t -> "{\"id\":" + t.getAttribute("id") + ",\"track\":" + quote(t.getAttribute("title"))
                                + ",\"artistName\":" + quote(t.getAttribute("artist")) + ",\"bitrate\":"
                                + t.getAttribute("bitrate") + ",\"size\":" + t.getAttribute("size") + "}")
                        .collect(Collectors.joining(",")) + "]}";
            }
            case "download": {
                if (!mAccessTokens.contains(p.get("access_token"))) {
                    return error(4, "Access token is invalid or expired");
                }
                if (mTracks.stream().noneMatch(t -> t.getAttribute("id").equals(p.get("id")))) {
                    return error(6, "Track not found");
                }
                return "{\"url\":" + quote(mBase + "audio/" + p.get("id") + ".mp3") + "}";
            }
            default:
                return error(1, "Unknown method");
        }
    }

    private static String error(int code, String text) {
        return "{\"error\":{\"code\":" + code + ",\"text\":" + quote(text) + "}}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : c);
        }
        return b.append('"').toString();
    }

    /**
     * About two seconds of silence as MPEG-1 Layer III: frames of 128 kbit/s, 44.1 kHz, mono (header FF FB 90 C4,
     * 417 bytes each) whose side information and data are all zero, which decoders play as silence.
     */
    private static byte[] silence() {
        byte[] mp3 = new byte[417 * 77];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0xC4;
        }
        return mp3;
    }
}
