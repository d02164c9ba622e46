/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.VKSdk: holds the application's listener
 * and token, and signs in the one local user of the VK stand-in (com.vk.sdk.api.VKServer). There
 * is no sign-in screen: authorize gives a new token at once.
 */
package com.vk.sdk;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKServer;

public class VKSdk {
    private static volatile VKSdk sInstance;

    /** The application that initialised it: a new application (process) starts without an SDK. */
    private final Application mApp = ActivityThread.currentApplication();
    private final VKSdkListener mListener;
    private final String mAppId;
    private VKAccessToken mToken;

    private VKSdk(VKSdkListener listener, String appId) {
        mListener = listener;
        mAppId = appId;
    }

    /** Null until initialize is called in this application. */
    public static VKSdk instance() {
        VKSdk sdk = sInstance;
        return sdk != null && sdk.mApp == ActivityThread.currentApplication() ? sdk : null;
    }

    /**
     * Starts the SDK with the token saved earlier (null if none). An expired token is not used:
     * the listener hears of it through onTokenExpired.
     */
    public static synchronized void initialize(final VKSdkListener listener, String appId,
            final VKAccessToken token) {
        sInstance = new VKSdk(listener, appId);
        if (token != null && token.isExpired()) {
            post(() -> listener.onTokenExpired(token));
        } else {
            sInstance.mToken = token;
        }
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    /**
     * Signs the local user in and hands the new token to the listener on the main thread, or
     * tells it the access was denied. With one local user and no sign-in page, revoke (let
     * another user sign in) and forceOAuth (the web page in place of the VK app) change nothing.
     */
    public static synchronized void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        final VKSdk sdk = instance();
        if (sdk == null) {
            return;
        }
        try {
            final VKAccessToken token = VKServer.get().signIn(sdk.mAppId, scope);
            sdk.mToken = token;
            post(() -> sdk.mListener.onReceiveNewToken(token));
        } catch (final VKError e) {
            post(() -> sdk.mListener.onAccessDenied(e));
        }
    }

    public static boolean isLoggedIn() {
        VKAccessToken token = getAccessToken();
        return token != null && !token.isExpired();
    }

    /** Revokes the token at the server and forgets it. */
    public static synchronized void logout() {
        VKSdk sdk = instance();
        if (sdk != null && sdk.mToken != null) {
            VKServer.get().revoke(sdk.mToken);
            sdk.mToken = null;
        }
    }

    /** The token that requests are sent with; null when not signed in. */
    public static VKAccessToken getAccessToken() {
        VKSdk sdk = instance();
        return sdk == null ? null : sdk.mToken;
    }

    /** The application's listener, which hears of captcha errors; null before initialize. */
    public static VKSdkListener getListener() {
        VKSdk sdk = instance();
        return sdk == null ? null : sdk.mListener;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
