// Stand-in for the app's obfuscated Universal Image Loader ImageLoaderConfiguration.Builder
// (com.a.a.b.j): the served builder with the letter member the code calls.
package com.a.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Builds the image loader's set-up.
 */
public class j extends ImageLoaderConfiguration.Builder {

    public j(Context context) {
        super(context);
    }

    /** build */
    public h a() {
        return new h(build());
    }
}
