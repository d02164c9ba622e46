// Stand-in for the app's obfuscated lastfm-java FileSystemCache (a.a.a.a.d): the served
// de.umass.lastfm.cache.FileSystemCache under the name the code uses.
package a.a.a.a;

import de.umass.lastfm.cache.FileSystemCache;

import java.io.File;

/**
 * Last.fm replies cached as files in a folder.
 */
public class d extends FileSystemCache {

    public d(File cacheDir) {
        super(cacheDir);
    }
}
