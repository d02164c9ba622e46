/*
 * Serves the Last.fm calls over a local HTTP server. handle sends /img/ paths to the PNG generator
 * and every other request, by its form parameters, to answer, which dispatches on method and wraps
 * the result in an ok envelope, or turns a thrown Failure into a failed one. The catalogue, users,
 * sessions and scrobbles live in fields that answer, reset and the public getters use only while
 * holding this object's lock, so a test may read or reload them between calls. Users and sessions
 * are found by lower-cased name, so user names match in any case.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

/**
 * Stands in for the Last.fm web service ({@code http://ws.audioscrobbler.com/2.0/}) as lastfm-java 0.1.2 calls
 * it: a form POST to the root address whose {@code method} names the call. Answers {@code <lfm status="ok">}
 * with the element the library parses, or HTTP 400/403 with {@code <lfm status="failed"><error code="N">}.
 * Everything is computed from the data in stubs/standin/lastfm.xml and from earlier calls: searches match the
 * query, pages follow page/limit, love/unlove/addAlbum/scrobble/updateNowPlaying change what later calls return,
 * signed calls need a session key that auth.getMobileSession issued. Image addresses point at small generated
 * PNGs it serves under /img/. It sends no Expires header, so the library caches only its weekly methods.
 */
public class LastFmServer {

    /**
     * Every wiki and bio gets this one fixed published value, unlike the real service, which gives
     * each text its own publication time.
     */
    private static final String PUBLISHED = "Tue, 01 Jan 2013 00:00:00 +0000";

    /** An artist of the catalogue. */
    private static class Artist {
        String name;
        String bio;
        List<String> tags;
        final List<Album> albums = new ArrayList<>();
    }

    /** An album of the catalogue. */
    private static class Album {
        String name;
        String wiki;
        Artist artist;
        final List<Track> tracks = new ArrayList<>();
    }

    /** A track of the catalogue. */
    private static class Track {
        String name;
        Album album;
        int duration;
        int listeners;
    }

    /** A track a user loved or played, at uts (epoch seconds). */
    private static class Play {
        final String artist;
        final String track;
        final long uts;

        Play(String artist, String track, long uts) {
            this.artist = artist;
            this.track = track;
            this.uts = uts;
        }
    }

    /** A user with what the service knows of him. */
    private static class User {
        String name;
        String password;
        String realname;
        String id;
        String subscriber;
        String registered;
        final Set<String> friends = new LinkedHashSet<>();
        final List<Play> loved = new ArrayList<>();
        final List<Play> played = new ArrayList<>();
        final List<String[]> library = new ArrayList<>();
        Play nowPlaying;
    }

    /** A Last.fm error answer. */
    private static class Failure extends Exception {
        final int mHttp;
        final int mCode;

        Failure(int http, int code, String message) {
            super(message);
            mHttp = http;
            mCode = code;
        }
    }

    private final String mBase;
    private final List<Artist> mArtists = new ArrayList<>();
    private final Map<String, String> mTags = new LinkedHashMap<>();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final List<String> mScrobbles = new ArrayList<>();

    LastFmServer() throws IOException {
        reset();
        mBase = StandIns.listen(this::handle);
    }

    /** {@code http://127.0.0.1:<port>/}; the service root is {@code 2.0/} under it. */
    public String getBase() {
        return mBase;
    }

    /** Reloads the data file and forgets the scrobbles received; issued session keys stay valid. */
    public synchronized void reset() {
        mArtists.clear();
        mTags.clear();
        mUsers.clear();
        mScrobbles.clear();
        Element root = StandIns.load("lastfm.xml");
        for (Element e : StandIns.children(root, "tag")) {
            mTags.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        for (Element e : StandIns.children(root, "artist")) {
            Artist artist = new Artist();
            artist.name = e.getAttribute("name");
            artist.bio = e.getAttribute("bio");
            artist.tags = Arrays.asList(e.getAttribute("tags").split(","));
            for (Element a : StandIns.children(e, "album")) {
                Album album = new Album();
                album.name = a.getAttribute("name");
                album.wiki = a.getAttribute("wiki");
                album.artist = artist;
                for (Element t : StandIns.children(a, "track")) {
                    Track track = new Track();
                    track.name = t.getAttribute("name");
                    track.album = album;
                    track.duration = Integer.parseInt(t.getAttribute("duration"));
                    track.listeners = Integer.parseInt(t.getAttribute("listeners"));
                    album.tracks.add(track);
                }
                artist.albums.add(album);
            }
            mArtists.add(artist);
        }
        for (Element e : StandIns.children(root, "user")) {
            User user = new User();
            user.name = e.getAttribute("name");
            user.password = e.getAttribute("password");
            user.realname = e.getAttribute("realname");
            user.id = e.getAttribute("id");
            user.subscriber = e.getAttribute("subscriber");
            user.registered = e.getAttribute("registered");
            for (Element l : StandIns.children(e, "loved")) {
                user.loved.add(play(l.getAttribute("artist"), l.getAttribute("track"), l.getAttribute("uts")));
            }
            for (Element p : StandIns.children(e, "played")) {
                user.played.add(play(p.getAttribute("artist"), p.getAttribute("track"), p.getAttribute("uts")));
            }
            for (Element l : StandIns.children(e, "library")) {
                user.library.add(new String[] {l.getAttribute("artist"), l.getAttribute("album")});
            }
            user.loved.sort(Comparator.comparingLong((Play p) -> -p.uts));
            user.played.sort(Comparator.comparingLong((Play p) -> -p.uts));
            mUsers.put(key(user.name), user);
            for (String friend : e.getAttribute("friends").split(",")) {
                if (!friend.isEmpty()) {
                    user.friends.add(key(friend));
                }
            }
        }
        for (User user : mUsers.values()) {
            for (String friend : user.friends) {
                mUsers.get(friend).friends.add(key(user.name));
            }
        }
    }

    /** The tracks the user loved, newest first, as "artist - track". */
    public synchronized List<String> getLovedTracks(String user) {
        return mUsers.get(key(user)).loved.stream().map(p -> p.artist + " - " + p.track).collect(Collectors.toList());
    }

    /** The albums in the user's library, as "artist - album". */
    public synchronized List<String> getLibrary(String user) {
        return mUsers.get(key(user)).library.stream().map(a -> a[0] + " - " + a[1]).collect(Collectors.toList());
    }

    /** The scrobbles received since the last reset, in order, as "user: artist - track". */
    public synchronized List<String> getScrobbles() {
        return new ArrayList<>(mScrobbles);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            StandIns.send(exchange, 200, "image/png", image(Integer.parseInt(path.substring(5, path.length() - 4),
                    16)));
            return;
        }
        Map<String, String> p = StandIns.params(exchange);
        int status = 200;
        String body;
        try {
            body = "<lfm status=\"ok\">" + answer(p.getOrDefault("method", ""), p) + "</lfm>";
        } catch (Failure f) {
            status = f.mHttp;
            body = "<lfm status=\"failed\"><error code=\"" + f.mCode + "\">" + esc(f.getMessage()) + "</error></lfm>";
        }
        StandIns.send(exchange, status, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String answer(String method, Map<String, String> p) throws Failure {
        switch (method) {
            case "artist.search":
                return search("artist", p.get("artist"), mArtists, a -> a.name, p, a -> artist(a, ""));
            case "album.search":
                return search("album", p.get("album"), albums(), a -> a.artist.name + " " + a.name, p,
                        a -> album(a, true, ""));
            case "track.search":
                return search("track", (p.getOrDefault("track", "") + " " + p.getOrDefault("artist", "")).trim(),
                        tracks(), t -> t.album.artist.name + " " + t.name, p, t -> track(t, true, ""));
            case "artist.getTopAlbums": {
                Artist artist = artist(p);
                return page("topalbums artist=\"" + esc(artist.name) + "\"", artist.albums, p, 50,
                        a -> album(a, false, ""));
            }
            case "album.getInfo": {
                Album album = album(p);
                StringBuilder tracks = new StringBuilder("<tracks>");
                album.tracks.forEach(t -> tracks.append(track(t, false, "")));
                return album(album, true, tracks + "</tracks>" + tags(album.artist) + wiki("wiki", album.wiki, ""));
            }
            case "tag.getTopAlbums": {
                String tag = p.getOrDefault("tag", "");
                return page("topalbums tag=\"" + esc(tag) + "\"", albums().stream()
                        .filter(a -> hasTag(a.artist, tag)).collect(Collectors.toList()), p, 50,
                        a -> album(a, false, ""));
            }
            case "tag.getInfo": {
                String tag = mTags.keySet().stream().filter(t -> t.equalsIgnoreCase(p.get("tag"))).findFirst()
                        .orElse(p.getOrDefault("tag", ""));
                // reach and taggings are just the numbers of catalogue artists and albums carrying
                // the tag, not the listener and tagging totals the real service reports.
                return "<tag>" + el("name", tag) + el("url", url("tag/" + tag))
                        + el("reach", mArtists.stream().filter(a -> hasTag(a, tag)).count())
                        + el("taggings", albums().stream().filter(a -> hasTag(a.artist, tag)).count())
                        + el("streamable", 0) + wiki("wiki", mTags.getOrDefault(tag, ""), "") + "</tag>";
            }
            case "user.getFriends": {
                User user = user(p.get("user"));
                return page("friends for=\"" + esc(user.name) + "\"",
                        user.friends.stream().map(mUsers::get).collect(Collectors.toList()), p, 50, this::user);
            }
            case "artist.getInfo": {
                Artist artist = artist(p);
                return artist(artist, tags(artist) + wiki("bio", artist.bio, " <a href=\"" + url(artist.name)
                        + "\">Read more on Last.fm</a>"));
            }
            case "artist.getSimilar": {
                Artist artist = artist(p);
                List<Artist> similar = mArtists.stream().filter(a -> a != artist && match(artist, a) > 0)
                        .sorted(Comparator.comparingDouble(a -> -match(artist, a))).limit(num(p.get("limit"), 100))
                        .collect(Collectors.toList());
                StringBuilder b = new StringBuilder("<similarartists artist=\"" + esc(artist.name) + "\">");
                similar.forEach(a -> b.append(artist(a, el("match", String.format(Locale.ROOT, "%.6f",
                        match(artist, a))))));
                return b + "</similarartists>";
            }
            case "user.getLovedTracks": {
                User user = user(p.get("user"));
                return page("lovedtracks user=\"" + esc(user.name) + "\"", user.loved, p, 50,
                        l -> played(l, false));
            }
            case "user.getRecentTracks": {
                User user = user(p.get("user"));
                List<Play> recent = new ArrayList<>(user.played);
                if (user.nowPlaying != null) {
                    recent.add(0, user.nowPlaying);
                }
                return page("recenttracks user=\"" + esc(user.name) + "\"", recent, p, 50, r -> played(r, true));
            }
            case "library.getArtists": {
                User user = user(p.get("user"));
                return page("artists user=\"" + esc(user.name) + "\"", new ArrayList<>(libraryArtists(user)), p, 50,
                        this::artist);
            }
            case "user.getNewReleases": {
                User user = user(p.get("user"));
                boolean recs = "1".equals(p.get("userecs"));
                Set<String> from = recs ? recommended(user) : libraryArtists(user);
                StringBuilder b = new StringBuilder("<albums user=\"" + esc(user.name) + "\" source=\""
                        + (recs ? "recommendations" : "library") + "\">");
                // Every catalogue album of the chosen artists is listed, with no filter on when it
                // came out, unlike the real call, which lists only recent releases.
                albums().stream().filter(a -> from.contains(a.artist.name)).forEach(a -> b.append(album(a, false,
                        "")));
                return b + "</albums>";
            }
            case "user.getInfo":
                return user(p.containsKey("sk") ? session(p) : user(p.get("user")));
            case "user.getTopArtists": {
                User user = user(p.get("user"));
                return page("topartists user=\"" + esc(user.name) + "\" type=\"overall\"", topArtists(user), p, 50,
                        this::artist);
            }
            case "chart.getTopArtists":
                return page("artists", mArtists.stream().sorted(Comparator.comparingInt(a -> -plays(a)))
                        .collect(Collectors.toList()), p, 50, a -> artist(a, ""));
            case "chart.getTopTracks":
                return page("tracks", tracks().stream().sorted(Comparator.comparingInt(t -> -plays(t)))
                        .collect(Collectors.toList()), p, 50, t -> track(t, false, ""));
            case "user.getRecommendedArtists": {
                User user = session(p);
                return page("recommendations user=\"" + esc(user.name) + "\"", new ArrayList<>(recommended(user)),
                        p, 50, this::artist);
            }
            case "auth.getMobileSession": {
                User user = mUsers.get(key(p.get("username")));
                if (user == null || !StandIns.md5(p.get("username") + StandIns.md5(user.password))
                        .equalsIgnoreCase(p.get("authToken"))) {
                    throw new Failure(403, 4, "Authentication Failed - You do not have permissions to access the"
                            + " service");
                }
                String sessionKey = UUID.randomUUID().toString().replace("-", "");
                mSessions.put(sessionKey, key(user.name));
                return "<session>" + el("name", user.name) + el("key", sessionKey) + el("subscriber", user.subscriber)
                        + "</session>";
            }
            case "track.love": {
                User user = session(p);
                Play love = play(p.get("artist"), p.get("track"), String.valueOf(System.currentTimeMillis() / 1000));
                user.loved.removeIf(l -> same(l, love));
                user.loved.add(0, love);
                return "";
            }
            case "track.unlove": {
                Play unlove = play(p.get("artist"), p.get("track"), "0");
                session(p).loved.removeIf(l -> same(l, unlove));
                return "";
            }
            case "library.addAlbum": {
                User user = session(p);
                String artist = p.getOrDefault("artist", "");
                String album = p.getOrDefault("album", "");
                if (user.library.stream().noneMatch(a -> a[0].equalsIgnoreCase(artist)
                        && a[1].equalsIgnoreCase(album))) {
                    user.library.add(new String[] {artist, album});
                }
                return "";
            }
            case "track.scrobble": {
                User user = session(p);
                Play scrobble = play(p.get("artist"), p.get("track"), p.get("timestamp"));
                user.played.add(scrobble);
                user.played.sort(Comparator.comparingLong((Play l) -> -l.uts));
                if (user.nowPlaying != null && same(user.nowPlaying, scrobble)) {
                    user.nowPlaying = null;
                }
                mScrobbles.add(user.name + ": " + scrobble.artist + " - " + scrobble.track);
                return "<scrobbles accepted=\"1\" ignored=\"0\"><scrobble>" + corrected(scrobble)
                        + el("timestamp", scrobble.uts) + "</scrobble></scrobbles>";
            }
            case "track.updateNowPlaying": {
                User user = session(p);
                user.nowPlaying = play(p.get("artist"), p.get("track"), "0");
                return "<nowplaying>" + corrected(user.nowPlaying) + "</nowplaying>";
            }
            default:
                throw new Failure(400, 3, "Invalid Method - No method with that name in this package");
        }
    }

    // ---- the catalogue and the users

    private static String key(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    private List<Album> albums() {
        return mArtists.stream().flatMap(a -> a.albums.stream()).collect(Collectors.toList());
    }

    private List<Track> tracks() {
        return albums().stream().flatMap(a -> a.tracks.stream()).collect(Collectors.toList());
    }

    private Artist findArtist(String name) {
        return mArtists.stream().filter(a -> a.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private Track findTrack(String artist, String name) {
        return tracks().stream().filter(t -> t.album.artist.name.equalsIgnoreCase(artist)
                && t.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** The artist named by {@code artist} or {@code mbid}. */
    private Artist artist(Map<String, String> p) throws Failure {
        for (Artist a : mArtists) {
            if (a.name.equalsIgnoreCase(p.get("artist")) || mbid(a.name).equals(p.get("mbid"))) {
                return a;
            }
        }
        throw new Failure(400, 6, "The artist you supplied could not be found");
    }

    /** The album named by {@code mbid}, or by {@code artist} and {@code album}. */
    private Album album(Map<String, String> p) throws Failure {
        for (Album a : albums()) {
            if (mbid(a.artist.name + "/" + a.name).equals(p.get("mbid")) || a.artist.name.equalsIgnoreCase(
                    p.get("artist")) && a.name.equalsIgnoreCase(p.get("album"))) {
                return a;
            }
        }
        throw new Failure(400, 6, "Album not found");
    }

    private User user(String name) throws Failure {
        User user = mUsers.get(key(name));
        if (user == null) {
            throw new Failure(400, 6, "User not found");
        }
        return user;
    }

    /** The user whose session key {@code sk} is. */
    private User session(Map<String, String> p) throws Failure {
        User user = mUsers.get(mSessions.get(p.get("sk")));
        if (user == null) {
            throw new Failure(403, 9, "Invalid session key - Please re-authenticate");
        }
        return user;
    }

    /** A loved or played track, with the catalogue's spelling where it has the track. */
    private Play play(String artist, String track, String uts) {
        Track t = findTrack(artist, track);
        return new Play(t == null ? String.valueOf(artist) : t.album.artist.name, t == null ? String.valueOf(track)
                : t.name, num(uts, System.currentTimeMillis() / 1000));
    }

    private static boolean same(Play a, Play b) {
        return a.artist.equalsIgnoreCase(b.artist) && a.track.equalsIgnoreCase(b.track);
    }

    private static boolean hasTag(Artist artist, String tag) {
        return artist.tags.stream().anyMatch(t -> t.equalsIgnoreCase(tag));
    }

    /** Shared tags over all tags of the two artists. */
    private static double match(Artist a, Artist b) {
        Set<String> all = new LinkedHashSet<>(a.tags);
        all.addAll(b.tags);
        return (a.tags.size() + b.tags.size() - all.size()) / (double) all.size();
    }

    /**
     * Play counts here are the track's listeners figure from the data plus the matching plays of
     * the local users, so they move when a scrobble arrives; the real service reports its own
     * counts.
     */
    private int plays(Track track) {
        return track.listeners + (int) mUsers.values().stream().flatMap(u -> u.played.stream())
                .filter(p -> p.artist.equals(track.album.artist.name) && p.track.equals(track.name)).count();
    }

    private int plays(Album album) {
        return album.tracks.stream().mapToInt(this::plays).sum();
    }

    private int plays(Artist artist) {
        return artist.albums.stream().mapToInt(this::plays).sum();
    }

    private static int listeners(Album album) {
        return album.tracks.stream().mapToInt(t -> t.listeners).sum();
    }

    /** The artists the user played, most played first. */
    private static List<String> topArtists(User user) {
        Map<String, Long> counts = user.played.stream().collect(Collectors.groupingBy(p -> p.artist,
                LinkedHashMap::new, Collectors.counting()));
        return counts.keySet().stream().sorted(Comparator.comparingLong(a -> -counts.get(a)))
                .collect(Collectors.toList());
    }

    private static Set<String> libraryArtists(User user) {
        Set<String> names = new LinkedHashSet<>(topArtists(user));
        user.library.forEach(a -> names.add(a[0]));
        return names;
    }

    /** Catalogue artists outside the user's library that share a tag with one in it, best match first. */
    private Set<String> recommended(User user) {
        Set<String> own = libraryArtists(user);
        List<Artist> known = mArtists.stream().filter(a -> own.contains(a.name)).collect(Collectors.toList());
        Function<Artist, Double> score = a -> known.stream().mapToDouble(k -> match(k, a)).sum();
        return mArtists.stream().filter(a -> !own.contains(a.name) && score.apply(a) > 0)
                .sorted(Comparator.comparingDouble(a -> -score.apply(a))).map(a -> a.name)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    // ---- the XML the library parses

    private static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String el(String tag, Object text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    private static long num(String s, long otherwise) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * Name-based UUIDs of the given key, so the same name always gives the same mbid across runs
     * and resets; they are not MusicBrainz identifiers, which the real service returns.
     */
    private static String mbid(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private String url(String path) {
        try {
            // Page addresses point under this server's own base rather than at the public Last.fm
            // site; a request to one carries no method and so gets the invalid-method failure from
            // handle.
            return mBase + "music/" + URLEncoder.encode(path, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The image in every size, an address of a PNG whose colour comes from the key. */
    private String images(String key) {
        StringBuilder b = new StringBuilder();
        for (String size : new String[] {"small", "medium", "large", "extralarge", "mega"}) {
            b.append("<image size=\"").append(size).append("\">").append(mBase).append("img/")
                    .append(Integer.toHexString(key.hashCode() & 0xffffff)).append(".png</image>");
        }
        return b.toString();
    }

    /** A 64x64 PNG of one colour. */
    private static byte[] image(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, rgb | 0x404040);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A paged list: the open tag (with its attributes) gets page, perPage, totalPages and total. */
    private <T> String page(String open, List<T> items, Map<String, String> p, int limit, Function<T, String> out) {
        int page = (int) Math.max(1, num(p.get("page"), 1));
        int per = (int) Math.max(1, num(p.get("limit"), limit));
        return "<" + open + " page=\"" + page + "\" perPage=\"" + per + "\" totalPages=\"" + (items.size() + per - 1)
                / per + "\" total=\"" + items.size() + "\">" + slice(items, page, per, out) + "</" + open.split(" ")[0]
                + ">";
    }

    /** A search answer in the opensearch shape: the matches of one page under {@code <kind>matches}. */
    private <T> String search(String kind, String query, List<T> all, Function<T, String> text,
            Map<String, String> p, Function<T, String> out) {
        List<T> found = all.stream().filter(i -> StandIns.matches(query, text.apply(i))).collect(Collectors.toList());
        int page = (int) Math.max(1, num(p.get("page"), 1));
        int per = (int) Math.max(1, num(p.get("limit"), 30));
        return "<results for=\"" + esc(query) + "\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">"
                + "<opensearch:Query role=\"request\" searchTerms=\"" + esc(query) + "\" startPage=\"" + page + "\"/>"
                + el("opensearch:totalResults", found.size()) + el("opensearch:startIndex", (page - 1) * per)
                + el("opensearch:itemsPerPage", per) + "<" + kind + "matches>" + slice(found, page, per, out) + "</"
                + kind + "matches></results>";
    }

    /** The items of one page, each as out writes it. */
    private static <T> String slice(List<T> items, int page, int per, Function<T, String> out) {
        return items.stream().skip((long) (page - 1) * per).limit(per).map(out).collect(Collectors.joining());
    }

    private String artistRef(String name) {
        return "<artist>" + el("name", name) + el("mbid", mbid(name)) + el("url", url(name)) + "</artist>";
    }

    private String artist(Artist a, String extra) {
        return "<artist>" + el("name", a.name) + el("mbid", mbid(a.name)) + el("url", url(a.name))
                + el("listeners", a.albums.stream().mapToInt(LastFmServer::listeners).sum())
                + el("playcount", plays(a)) + el("streamable", 0) + images(a.name) + extra + "</artist>";
    }

    /** An artist by name; one outside the catalogue has only its name. */
    private String artist(String name) {
        Artist a = findArtist(name);
        return a != null ? artist(a, "") : "<artist>" + el("name", name) + el("url", url(name)) + "</artist>";
    }

    private String tags(Artist a) {
        StringBuilder b = new StringBuilder("<tags>");
        a.tags.forEach(t -> b.append("<tag>" + el("name", t) + el("url", url("tag/" + t)) + "</tag>"));
        return b + "</tags>";
    }

    private static String wiki(String tag, String text, String more) {
        return "<" + tag + ">" + el("published", PUBLISHED) + el("summary", text.isEmpty() ? "" : text + more)
                + el("content", text) + "</" + tag + ">";
    }

    /** An album; flat gives the artist as text (as searches and getInfo do), else as an element. */
    private String album(Album a, boolean flat, String extra) {
        String key = a.artist.name + "/" + a.name;
        return "<album>" + el("name", a.name) + (flat ? el("artist", a.artist.name) : artistRef(a.artist.name))
                + el("mbid", mbid(key)) + el("url", url(key)) + el("playcount", plays(a))
                + el("listeners", listeners(a)) + el("streamable", 0) + images(key) + extra + "</album>";
    }

    /** A catalogue track; flat gives the artist as text (as track.search does), else as an element. */
    private String track(Track t, boolean flat, String extra) {
        String artist = t.album.artist.name;
        return "<track>" + el("name", t.name) + el("duration", t.duration) + el("mbid", mbid(artist + "//" + t.name))
                + el("url", url(artist + "/_/" + t.name)) + el("listeners", t.listeners) + el("playcount", plays(t))
                + "<streamable fulltrack=\"0\">0</streamable>" + (flat ? el("artist", artist) : artistRef(artist))
                + images(artist + "/" + t.album.name) + extra + "</track>";
    }

    /** A loved (artist as an element) or recent track (artist and album as text); one without uts plays now. */
    private String played(Play p, boolean recent) {
        Track t = findTrack(p.artist, p.track);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String artist = recent ? "<artist mbid=\"" + mbid(p.artist) + "\">" + esc(p.artist) + "</artist>"
                + "<album mbid=\"\">" + (t == null ? "" : esc(t.album.name)) + "</album>" : artistRef(p.artist);
        return (p.uts == 0 ? "<track nowplaying=\"true\">" : "<track>") + el("name", p.track)
                + el("mbid", t == null ? "" : mbid(p.artist + "//" + p.track)) + el("url", url(p.artist + "/_/"
                + p.track)) + artist + (t == null ? "" : el("duration", t.duration) + images(p.artist + "/"
                + t.album.name)) + (p.uts == 0 ? "" : "<date uts=\"" + p.uts + "\">"
                + format.format(new Date(p.uts * 1000)) + "</date>") + "<streamable fulltrack=\"0\">0</streamable>"
                + "</track>";
    }

    private String user(User u) {
        return "<user>" + el("id", u.id) + el("name", u.name) + el("realname", u.realname) + el("url", url("user/"
                + u.name)) + images("user/" + u.name) + el("subscriber", u.subscriber) + el("playcount",
                u.played.size()) + el("playlists", 0) + "<registered unixtime=\"" + u.registered + "\">"
                + u.registered + "</registered></user>";
    }

    /** What a scrobble or now-playing answer says of the track (nothing corrected, nothing ignored). */
    private static String corrected(Play p) {
        return "<track corrected=\"0\">" + esc(p.track) + "</track><artist corrected=\"0\">" + esc(p.artist)
                + "</artist><album corrected=\"0\"></album><albumArtist corrected=\"0\"></albumArtist>"
                + "<ignoredMessage code=\"0\"></ignoredMessage>";
    }
}
