package fun.tgs.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import a.a.a.a_2;
import a.a.a.ad;
import a.a.a.ae;
import a.a.a.an;
import a.a.a.ar;
import a.a.a.d;
import a.a.a.i;
import a.a.a.t;
import a.a.a.y;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Last.fm layer the lists rest on: replies from the server named by lastfm.root (here a
 * loopback one) become tracks, albums and artists with the fields the adapters read, and a track
 * keeps the stream URL set on it while the app passes it between lists.
 */
public class LastFmClientTest {

    private static final String KEY = "YOUR_LASTFM_API_KEY";
    private static final String TRACK = "<track><name>Song %1$d</name><duration>%2$d</duration>"
            + "<listeners>%3$d</listeners><artist><name>Band</name></artist>%4$s</track>";

    @ClassRule
    public static TemporaryFolder sCache = new TemporaryFolder();

    private static HttpServer sServer;
    private static final Map<String, String> sAsked = new ConcurrentHashMap<String, String>();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sServer.createContext("/2.0/", exchange -> {
            sAsked.clear();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                sAsked.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
            }
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + reply(sAsked))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        sServer.start();
        System.setProperty("lastfm.root", "http://127.0.0.1:" + sServer.getAddress().getPort() + "/2.0/");
        i.a().a(new a.a.a.a.d(sCache.getRoot()));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("lastfm.root");
        sServer.stop(0);
    }

    private static String reply(Map<String, String> asked) {
        String image = "<image size=\"large\">http://127.0.0.1/%s.png</image>";
        switch (asked.get("method")) {
            case "user.getLovedTracks":
                return "<lfm status=\"ok\"><lovedtracks user=\"" + asked.get("user") + "\" page=\""
                        + asked.get("page") + "\" totalPages=\"3\">"
                        + String.format(TRACK, 1, 0, 0, "<date uts=\"1400000000\">x</date>"
                        + String.format(image, "s1"))
                        + String.format(TRACK, 2, 0, 0, "") + "</lovedtracks></lfm>";
            case "album.getInfo":
                return "<lfm status=\"ok\"><album><name>" + asked.get("album") + "</name><artist>"
                        + asked.get("artist") + "</artist><listeners>7</listeners><playcount>9</playcount>"
                        + String.format(image, "cover") + "<tracks>" + String.format(TRACK, 1, 185, 0, "")
                        + "</tracks><wiki><published>Mon, 01 Jan 2024 00:00:00 +0000</published>"
                        + "<summary>About it</summary></wiki></album></lfm>";
            case "track.search":
                return "<lfm status=\"ok\"><results><opensearch:totalResults>95</opensearch:totalResults>"
                        + "<trackmatches>" + String.format(TRACK, 1, 0, 42, "") + "</trackmatches></results></lfm>";
            default:
                return "<lfm status=\"failed\"><error code=\"6\">Not found</error></lfm>";
        }
    }

    @Test
    public void lovedTracksKeepTheirStreamUrlAcrossLists() {
        y<an> page = ar.a("me", 2, KEY);
        assertEquals("2", sAsked.get("page"));
        assertEquals(3, page.b());
        an first = page.a().iterator().next();
        assertEquals("Song 1", first.g());
        assertEquals("Band", first.b());
        assertEquals(1400000000000L, first.l().getTime());
        assertEquals("http://127.0.0.1/s1.png", first.a(t.LARGE));
        assertFalse(first.c());

        first.c("http://127.0.0.1/audio/1.mp3");
        an again = page.a().iterator().next();
        assertSame(first, again);
        assertTrue(again.c());
    }

    @Test
    public void albumInfoGivesTracksThatKeepTheirStreamUrl() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("artist", "Band");
        params.put("album", "Record");
        a_2 album = ad.c(i.a().a("album.getInfo", KEY, params), a_2.class);
        assertEquals("Record", album.g());
        assertEquals("Band", album.a());
        assertEquals("About it", album.i());
        assertEquals(9, album.h());
        assertEquals(7, album.e());
        assertEquals("http://127.0.0.1/cover.png", album.a(t.LARGE));
        Collection<an> tracks = album.b();
        an track = tracks.iterator().next();
        assertEquals(185, track.a());
        track.c("http://127.0.0.1/audio/2.mp3");
        assertEquals("http://127.0.0.1/audio/2.mp3", album.b().iterator().next().d());
    }

    @Test
    public void searchReadsTotalsAndMatchesAndFailuresGiveNothing() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("track", "Song");
        params.put("page", "1");
        ae response = i.a().a("track.search", KEY, params);
        assertTrue(response.a());
        assertEquals("95", response.g().d("opensearch:totalResults").a());
        Collection<an> found = ad.a(response.g().d("trackmatches"), an.class);
        assertEquals(42, found.iterator().next().e());

        assertFalse(i.a().a("artist.search", KEY, params).a());
        assertNull(d.a("Nobody", KEY));
    }
}
