// Stand-in for the app's obfuscated lastfm-java Result (a.a.a.ae), handing on to a served
// de.umass.lastfm.Result.
package a.a.a;

import de.umass.lastfm.Result;
import de.umass.xml.DomElement;

/**
 * The reply to one Last.fm call.
 */
public class ae {

    final Result mResult;

    ae(Result result) {
        mResult = result;
    }

    /** isSuccessful */
    public boolean a() {
        return mResult.isSuccessful();
    }

    /** getContentElement: the first element inside lfm, null on failure. */
    public a.a.c.a_2 g() {
        DomElement content = mResult.getContentElement();
        return content == null ? null : new a.a.c.a_2(content);
    }

    /** getErrorMessage: the service's error text, null on success. */
    public String f() {
        return mResult.getErrorMessage();
    }
}
