/*
 * Stands in for Google Play services' full-screen com.google.android.gms.ads.InterstitialAd: it
 * loads at once and shows nothing; a shown ad must be loaded again.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    /** Every ad unit loads here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Never fails here, unlike the real network load.
        new Handler(Looper.getMainLooper()).post(() -> mLoaded = true);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
    }
}
