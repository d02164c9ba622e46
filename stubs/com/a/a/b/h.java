// Stand-in for the app's obfuscated Universal Image Loader ImageLoaderConfiguration
// (com.a.a.b.h), holding the served com.nostra13.universalimageloader.core.ImageLoaderConfiguration.
package com.a.a.b;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image loader's set-up.
 */
public class h {

    final ImageLoaderConfiguration mConfig;

    h(ImageLoaderConfiguration config) {
        mConfig = config;
    }
}
