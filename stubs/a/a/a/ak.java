// Stand-in for the app's obfuscated lastfm-java Tag (a.a.a.ak), handing on to a served
// de.umass.lastfm.Tag and its static calls.
package a.a.a;

import de.umass.lastfm.Tag;

/**
 * A tag (a genre).
 */
public class ak {

    private final Tag mTag;

    ak(Tag tag) {
        mTag = tag;
    }

    /** Tag.getInfo(tag, apiKey); null when the reply holds no tag. */
    public static ak a(String tag, String apiKey) {
        i.a();
        Tag info = Tag.getInfo(tag, apiKey);
        return info == null ? null : new ak(info);
    }

    /** getName */
    public String a() {
        return mTag.getName();
    }

    /** getWikiSummary */
    public String b() {
        return mTag.getWikiSummary();
    }
}
