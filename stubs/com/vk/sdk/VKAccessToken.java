/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.VKAccessToken: a sign-in token of the VK
 * stand-in, kept in the default shared preferences under a key the application chooses.
 */
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VKAccessToken {
    public final String accessToken;
    public final String userId;
    /** Lifetime in seconds; 0 never expires. */
    public final int expiresIn;
    /** When it was issued, in milliseconds since the epoch. */
    public final long created;

    public VKAccessToken(String accessToken, String userId, int expiresIn, long created) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
        this.created = created;
    }

    public boolean isExpired() {
        return expiresIn > 0 && System.currentTimeMillis() > created + expiresIn * 1000L;
    }

    public void saveTokenToSharedPreferences(Context ctx, String key) {
        preferences(ctx).edit()
                .putString(key, accessToken + " " + userId + " " + expiresIn + " " + created)
                .apply();
    }

    /** The token saved under key, or null when none is. */
    public static VKAccessToken tokenFromSharedPreferences(Context ctx, String key) {
        String saved = preferences(ctx).getString(key, null);
        if (saved == null) {
            return null;
        }
        String[] parts = saved.split(" ");
        return new VKAccessToken(parts[0], parts[1], Integer.parseInt(parts[2]),
                Long.parseLong(parts[3]));
    }

    public static void removeTokenAtKey(Context ctx, String key) {
        preferences(ctx).edit().remove(key).apply();
    }

    private static SharedPreferences preferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}
