// Stand-in for the app's obfuscated Universal Image Loader ImageLoadingListener (com.a.a.b.f.a_2),
// which g_2 hands on to the served listener; the failure comes as the com.a.a.b.a.b stand-in.
package com.a.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.a.a.b.a.b;

/**
 * Hears how one image load goes.
 */
public interface a_2 {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, b failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
