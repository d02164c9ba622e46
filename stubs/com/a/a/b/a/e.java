// Stand-in for the app's obfuscated Universal Image Loader ImageScaleType (com.a.a.b.a.e); f_2.a(e)
// hands each constant on as the served ImageScaleType of the same name.
package com.a.a.b.a;

/**
 * How a loaded image is scaled.
 */
public enum e {
    EXACTLY, EXACTLY_STRETCHED
}
