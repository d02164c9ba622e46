/*
 * Stands in for Google Play services' com.google.android.gms.ads.AdRequest: a request for an ad,
 * with nothing in it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
