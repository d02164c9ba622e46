// Stand-in for the app's obfuscated lastfm-java ResponseBuilder (a.a.a.ad): the served
// de.umass.lastfm.ResponseBuilder parses, and the items come back in their stand-ins (an, a_2, d, ar).
package a.a.a;

import de.umass.xml.DomElement;
import de.umass.lastfm.Result;
import de.umass.lastfm.Album;
import de.umass.lastfm.Artist;
import de.umass.lastfm.ResponseBuilder;
import de.umass.lastfm.Track;
import de.umass.lastfm.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds items from Last.fm replies.
 */
public final class ad {

    private ad() {
    }

    /** Every child element of the element as an item. */
    public static <T> Collection<T> buildCollection(DomElement element, Class<T> type) {
        return wrapAll(ResponseBuilder.buildCollection(element, served(type)));
    }

    public static <T> Collection<T> buildCollection(Result result, Class<T> type) {
        return wrapAll(ResponseBuilder.buildCollection(result, served(type)));
    }

    public static <T> y<T> buildPaginatedResult(Result result, Class<T> type) {
        return new y<T>(ResponseBuilder.buildPaginatedResult(result, served(type)));
    }

    public static <T> T buildItem(Result result, Class<T> type) {
        return wrap(ResponseBuilder.buildItem(result, served(type)));
    }

    /** The served class behind a stand-in class. */
    private static Class<?> served(Class<?> type) {
        if (type == an.class) {
            return Track.class;
        } else if (type == a_2.class) {
            return Album.class;
        } else if (type == d.class) {
            return Artist.class;
        } else if (type == ar.class) {
            return User.class;
        }
        return type;
    }

    /** The stand-in for a served item; null stays null. */
    @SuppressWarnings("unchecked")
    static <T> T wrap(Object item) {
        if (item instanceof Track) {
            item = new an((Track) item);
        } else if (item instanceof Album) {
            item = new a_2((Album) item);
        } else if (item instanceof Artist) {
            item = new d((Artist) item);
        } else if (item instanceof User) {
            item = new ar((User) item);
        }
        return (T) item;
    }

    /** The stand-ins for served items, in their order. */
    static <T> List<T> wrapAll(Collection<?> items) {
        List<T> list = new ArrayList<T>(items.size());
        for (Object item : items) {
            list.add(ad.<T>wrap(item));
        }
        return list;
    }
}
