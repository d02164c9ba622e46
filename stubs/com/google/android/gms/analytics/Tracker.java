/*
 * Stands in for Google Play services' com.google.android.gms.analytics.Tracker (the application
 * keeps trackers and hands hits to them; it sends nothing).
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    /** Takes a hit and drops it. */
    public void send(Map<String, String> hit) {
    }
}
