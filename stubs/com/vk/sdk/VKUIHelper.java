/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.VKUIHelper: the activities pass their
 * lifecycle through it, so the SDK knows the activity to show its captcha dialog on.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class VKUIHelper {
    private static WeakReference<Activity> sTopActivity = new WeakReference<Activity>(null);

    public static void onResume(Activity activity) {
        sTopActivity = new WeakReference<Activity>(activity);
    }

    public static void onDestroy(Activity activity) {
        if (sTopActivity.get() == activity) {
            sTopActivity = new WeakReference<Activity>(null);
        }
    }

    /**
     * The real SDK takes its sign-in screen's result here. The stand-in signs in without a
     * screen, so no result of its own ever arrives (data may be null).
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
    }

    /** The last resumed activity that is not destroyed, or null. */
    static Activity getTopActivity() {
        return sTopActivity.get();
    }
}
