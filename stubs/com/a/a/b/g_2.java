// Stand-in for the app's obfuscated Universal Image Loader ImageLoader (com.a.a.b.g_2), handing on
// to the served com.nostra13.universalimageloader.core.ImageLoader.
package com.a.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.a.a.b.a.b;
import com.a.a.b.f.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads and caches remote images.
 */
public class g_2 {

    private static final g_2 sInstance = new g_2();

    private g_2() {
    }

    /** getInstance */
    public static g_2 a() {
        return sInstance;
    }

    /** init */
    public void a(h config) {
        ImageLoader.getInstance().init(config.mConfig);
    }

    /** displayImage(uri, imageView, options) */
    public void a(String uri, ImageView view, d_2 options) {
        ImageLoader.getInstance().displayImage(uri, view, options.mOptions);
    }

    /** loadImage(uri, options, listener) */
    public void a(String uri, d_2 options, final a_2 listener) {
        ImageLoader.getInstance().loadImage(uri, options.mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new b(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }
}
