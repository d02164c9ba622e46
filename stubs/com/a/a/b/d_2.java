// Stand-in for the app's obfuscated Universal Image Loader DisplayImageOptions (com.a.a.b.d_2),
// holding the served com.nostra13.universalimageloader.core.DisplayImageOptions.
package com.a.a.b;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How an image is shown and cached.
 */
public class d_2 {

    final DisplayImageOptions mOptions;

    d_2(DisplayImageOptions options) {
        mOptions = options;
    }

    /** getDecodingOptions: the live options object the loader decodes with. */
    public BitmapFactory.Options k() {
        return mOptions.getDecodingOptions();
    }
}
