// Stand-in for the app's obfuscated Universal Image Loader DisplayImageOptions.Builder
// (com.a.a.b.f_2): the served builder with the letter members the code calls.
package com.a.a.b;

import com.a.a.b.a.e;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Builds {@link d_2} options.
 */
public class f_2 extends DisplayImageOptions.Builder {

    /** imageScaleType */
    public f_2 a(e scaleType) {
        imageScaleType(ImageScaleType.valueOf(scaleType.name()));
        return this;
    }

    /** cacheInMemory */
    public f_2 a(boolean cache) {
        cacheInMemory(cache);
        return this;
    }

    /** cacheOnDisk */
    public f_2 b(boolean cache) {
        cacheOnDisk(cache);
        return this;
    }

    /** showImageOnLoading: the drawable shown while the image loads. */
    public f_2 a(int imageRes) {
        showImageOnLoading(imageRes);
        return this;
    }

    /** build */
    public d_2 a() {
        return new d_2(build());
    }
}
