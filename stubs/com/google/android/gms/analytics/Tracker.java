/*
 * Stands in for Google Play services' com.google.android.gms.analytics.Tracker (the application
 * only keeps trackers; it sends nothing through them).
 */
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
