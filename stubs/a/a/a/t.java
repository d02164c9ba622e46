// Stand-in for the app's obfuscated lastfm-java ImageSize (a.a.a.t); x.a(t) hands each constant on
// as de.umass.lastfm.ImageSize of the same name.
package a.a.a;

/**
 * Image sizes of Last.fm pictures.
 */
public enum t {
    SMALL, MEDIUM, LARGE, EXTRALARGE, HUGE, MEGA, ORIGINAL
}
