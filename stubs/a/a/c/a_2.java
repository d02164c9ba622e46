// Stand-in for the app's obfuscated lastfm-java DomElement (a.a.c.a_2): the served
// de.umass.xml.DomElement with the letter members the code calls.
package a.a.c;

import de.umass.xml.DomElement;

/**
 * An element of a Last.fm reply.
 */
public class a_2 extends DomElement {

    public a_2(DomElement element) {
        super(element.getElement());
    }

    /** getText */
    public String a() {
        return getText();
    }

    /** getAttribute, null if absent. */
    public String b(String name) {
        return getAttribute(name);
    }

    /** getChild: the first direct child of that name, or null. */
    public a_2 d(String name) {
        DomElement child = getChild(name);
        return child == null ? null : new a_2(child);
    }
}
