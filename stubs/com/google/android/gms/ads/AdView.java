/*
 * Stands in for Google Play services' banner com.google.android.gms.ads.AdView: an empty view of
 * banner size (320 x 50 dp) that loads every request at once and tells its listener as a loaded
 * banner does; a click on a loaded banner opens it. Its ad unit id comes from the layout
 * (the app attribute adUnitId, where the app declares it).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("adUnitId", "attr",
                context.getPackageName());
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {attr});
        mAdUnitId = values.getString(0);
        values.recycle();
        setOnClickListener(v -> {
            if (mLoaded && mAdListener != null) {
                mAdListener.onAdOpened();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always loads, on the next main-loop pass; the real AdView fetches over the network and
        // can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoaded = true;
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        });
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }
}
