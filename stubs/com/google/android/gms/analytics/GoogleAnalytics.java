/*
 * Stands in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics: it gives
 * trackers and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        // A new object each call; the real getInstance gives a singleton.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** No hits are kept, so there are none to send. */
    public void dispatchLocalHits() {
    }
}
