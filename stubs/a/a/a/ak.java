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
    public static ak getInfo(String tag, String apiKey) {
        i.getInstance();
        Tag info = Tag.getInfo(tag, apiKey);
        return info == null ? null : new ak(info);
    }

    public String getName() {
        return mTag.getName();
    }

    public String getWikiSummary() {
        return mTag.getWikiSummary();
    }
}
