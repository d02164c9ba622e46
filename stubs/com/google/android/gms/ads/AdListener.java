/*
 * Stands in for Google Play services' com.google.android.gms.ads.AdListener: told when an ad has
 * loaded and when the user opened it.
 */
package com.google.android.gms.ads;

/**
 * Only onAdLoaded and onAdOpened here; the real AdListener also has onAdClosed and
 * onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
