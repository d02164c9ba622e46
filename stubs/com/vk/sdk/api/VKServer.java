/*
 * Stands in for the VK API server that the VK Android SDK 1.x talks to. It signs in its one local
 * user and answers the methods the application calls (users.get of the signed-in user,
 * friends.get, audio.get, audio.search, audio.add, audio.delete) from the data file vk-data.json
 * beside it. It keeps what a server keeps: the tokens it issued, the audio lists as they change,
 * the request rate (more than 3 calls a second gives error 6) and the additions that need a
 * captcha (more than 5 a minute gives error 14 until the captcha is answered). Times are the
 * device's clock.
 */
package com.vk.sdk.api;

import android.app.ActivityThread;
import android.app.Application;
import android.os.SystemClock;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAudioArray;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKUsersArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class VKServer {
    private static VKServer sServer;

    /** The application it serves: a new application (a new process, a new test) starts afresh. */
    private final Application mApp = ActivityThread.currentApplication();
    private final String mAppId;
    private final int mUserId;
    private final Map<Integer, JSONObject> mUsers = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, List<VKApiAudio>> mAudio =
            new LinkedHashMap<Integer, List<VKApiAudio>>();
    private final Map<String, VKAccessToken> mTokens = new HashMap<String, VKAccessToken>();
    private final ArrayDeque<Long> mCalls = new ArrayDeque<Long>();
    private final ArrayDeque<Long> mAdds = new ArrayDeque<Long>();
    private final Random mRandom = new Random();
    private String mCaptchaSid, mCaptchaKey;
    private int mLastAudioId;

    private VKServer() {
        // Where the audio streams from: the setting vk.audio.root, read only here.
        String audioRoot = System.getProperty("vk.audio.root", "http://localhost/vk/audio/");
        try (InputStream in = VKServer.class.getResourceAsStream("vk-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            mAppId = data.getString("app_id");
            mUserId = data.getInt("user_id");
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                int id = user.getInt("id");
                List<VKApiAudio> list = new ArrayList<VKApiAudio>();
                JSONArray audio = user.getJSONArray("audio");
                for (int j = 0; j < audio.length(); j++) {
                    JSONObject a = audio.getJSONObject(j);
                    VKApiAudio item = new VKApiAudio();
                    item.id = a.getInt("id");
                    item.owner_id = id;
                    item.artist = a.getString("artist");
                    item.title = a.getString("title");
                    item.duration = a.getInt("duration");
                    item.url = audioRoot + id + "_" + item.id + ".mp3";
                    list.add(item);
                    mLastAudioId = Math.max(mLastAudioId, item.id);
                }
                mUsers.put(id, user);
                mAudio.put(id, list);
            }
        } catch (Exception e) {
            throw new IllegalStateException("vk-data.json", e);
        }
    }

    public static synchronized VKServer get() {
        if (sServer == null || sServer.mApp != ActivityThread.currentApplication()) {
            sServer = new VKServer();
        }
        return sServer;
    }

    /**
     * Signs the local user in to the application appId. The token lasts a day, or for ever
     * with the scope "offline".
     */
    public synchronized VKAccessToken signIn(String appId, String[] scope) {
        if (!mAppId.equals(appId)) {
            throw new VKError(101, "Invalid application API ID");
        }
        VKAccessToken token = new VKAccessToken(new BigInteger(128, mRandom).toString(16),
                String.valueOf(mUserId), Arrays.asList(scope).contains("offline") ? 0 : 86400,
                System.currentTimeMillis());
        mTokens.put(token.accessToken, token);
        return token;
    }

    public synchronized void revoke(VKAccessToken token) {
        mTokens.remove(token.accessToken);
    }

    /** Takes a place in the rate window for one request; a batch takes one place. */
    synchronized void take(VKAccessToken token) {
        check(token);
        long now = SystemClock.elapsedRealtime();
        while (!mCalls.isEmpty() && mCalls.peek() <= now - 1000) {
            mCalls.poll();
        }
        if (mCalls.size() >= 3) {
            throw new VKError(6, "Too many requests per second");
        }
        mCalls.add(now);
    }

    /** Answers one call of the API method for the holder of token. */
    synchronized Object call(String method, VKParameters params, VKAccessToken token) {
        int me = check(token);
        switch (method) {
            // user_ids is ignored: the answer is always the token's own user, where VK's users.get
            // returns the users that user_ids names.
            case "users.get": {
                VKUsersArray users = new VKUsersArray();
                users.add(user(me, params));
                return users;
            }
            // Friends come back as full users even without fields; VK's friends.get returns only
            // their ids unless fields is given.
            case "friends.get": {
                JSONArray ids = user(number(params, "user_id", me)).optJSONArray("friends");
                VKUsersArray friends = new VKUsersArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    friends.add(user(ids.optInt(i), params));
                }
                return page(friends, new VKUsersArray(), params);
            }
            case "audio.get": {
                VKAudioArray audio = new VKAudioArray();
                for (VKApiAudio item : audio(number(params, "owner_id", me))) {
                    audio.add(copy(item, item.id));
                }
                return page(audio, new VKAudioArray(), params);
            }
            case "audio.search": {
                String[] words = text(params, "q", "").toLowerCase(Locale.ROOT).split("\\s+");
                VKAudioArray found = new VKAudioArray();
                for (List<VKApiAudio> list : mAudio.values()) {
                    for (VKApiAudio item : list) {
                        String name = (item.artist + " " + item.title).toLowerCase(Locale.ROOT);
                        boolean all = true;
                        for (String word : words) {
                            all &= name.contains(word);
                        }
                        if (all) {
                            found.add(copy(item, item.id));
                        }
                    }
                }
                return page(found, new VKAudioArray(), params);
            }
            case "audio.add": {
                VKApiAudio item = find(number(params, "owner_id", me), number(params, "audio_id", -1));
                checkCaptcha(params);
                VKApiAudio added = copy(item, ++mLastAudioId);
                added.owner_id = me;
                mAudio.get(me).add(0, added);
                return added.id;
            }
            case "audio.delete": {
                int owner = number(params, "owner_id", me);
                if (owner != me) {
                    throw new VKError(15, "Access denied");
                }
                mAudio.get(me).remove(find(owner, number(params, "audio_id", -1)));
                return 1;
            }
            default:
                throw new VKError(3, "Unknown method passed");
        }
    }

    /** The signed-in user's id; error 5 for a token that was not issued, was revoked or expired. */
    private int check(VKAccessToken token) {
        VKAccessToken issued = token == null ? null : mTokens.get(token.accessToken);
        if (issued == null || issued.isExpired()) {
            throw new VKError(5, "User authorization failed: invalid access_token");
        }
        return Integer.parseInt(issued.userId);
    }

    /**
     * Past 5 additions in a minute a captcha is needed; the right answer (captcha_sid and
     * captcha_key) lets the addition through and starts the count again.
     */
    private void checkCaptcha(VKParameters params) {
        long now = SystemClock.elapsedRealtime();
        if (mCaptchaSid != null && mCaptchaSid.equals(params.get("captcha_sid"))
                && mCaptchaKey.equals(params.get("captcha_key"))) {
            mCaptchaSid = null;
            mAdds.clear();
        }
        while (!mAdds.isEmpty() && mAdds.peek() <= now - 60000) {
            mAdds.poll();
        }
        if (mAdds.size() >= 5) {
            if (mCaptchaSid == null) {
                mCaptchaSid = String.valueOf(mRandom.nextInt(1000000));
                mCaptchaKey = String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000));
            }
            VKError error = new VKError(14, "Captcha needed");
            error.captchaSid = mCaptchaSid;
            error.captchaImg = mCaptchaKey;
            throw error;
        }
        mAdds.add(now);
    }

    private JSONObject user(int id) {
        JSONObject user = mUsers.get(id);
        if (user == null) {
            throw new VKError(113, "Invalid user id");
        }
        return user;
    }

    /** A user with the optional fields that params asks for. */
    private VKApiUserFull user(int id, VKParameters params) {
        JSONObject data = user(id);
        List<String> fields = Arrays.asList(text(params, "fields", "").split(","));
        VKApiUserFull user = new VKApiUserFull();
        user.id = id;
        user.first_name = data.optString("first_name");
        user.last_name = data.optString("last_name");
        if (fields.contains("online")) {
            user.online = data.optBoolean("online");
            user.online_mobile = data.optBoolean("online_mobile");
        }
        if (fields.contains("photo_100")) {
            user.photo_100 = data.optString("photo_100", null);
        }
        if (fields.contains("counters")) {
            user.counters = new VKApiUserFull.Counters();
            JSONArray friends = data.optJSONArray("friends");
            user.counters.friends = friends == null ? 0 : friends.length();
        }
        return user;
    }

    private List<VKApiAudio> audio(int ownerId) {
        user(ownerId);
        return mAudio.get(ownerId);
    }

    private VKApiAudio find(int ownerId, int audioId) {
        for (VKApiAudio item : audio(ownerId)) {
            if (item.id == audioId) {
                return item;
            }
        }
        throw new VKError(15, "Access denied: no such audio");
    }

    /** A copy to hand out, so answers never share objects with the server's lists. */
    private static VKApiAudio copy(VKApiAudio item, int id) {
        VKApiAudio copy = new VKApiAudio();
        copy.id = id;
        copy.owner_id = item.owner_id;
        copy.artist = item.artist;
        copy.title = item.title;
        copy.duration = item.duration;
        copy.url = item.url;
        return copy;
    }

    /** The offset/count page of all (count 100 if not given), with the total. */
    private static <T, L extends VKList<T>> L page(List<T> all, L page, VKParameters params) {
        int from = Math.min(Math.max(number(params, "offset", 0), 0), all.size());
        int to = Math.min(from + Math.max(number(params, "count", 100), 0), all.size());
        page.addAll(all.subList(from, to));
        page.count = all.size();
        return page;
    }

    private static String text(VKParameters params, String name, String absent) {
        Object value = params.get(name);
        return value == null ? absent : String.valueOf(value);
    }

    /** An integer parameter, given as a number or as text; error 100 if it is neither. */
    private static int number(VKParameters params, String name, int absent) {
        try {
            return Integer.parseInt(text(params, name, String.valueOf(absent)).trim());
        } catch (NumberFormatException e) {
            throw new VKError(100, "One of the parameters specified was missing or invalid: "
                    + name + " not integer");
        }
    }
}
