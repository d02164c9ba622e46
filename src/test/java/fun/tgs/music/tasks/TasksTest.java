/*
 * Runs the Last.fm login, love and unlove tasks and the country lookup task against the StandIns
 * servers, and reads the results through the tasks' own listeners, as their callers do. Each
 * listener adds its result to a list, and await idles the main looper until that list has an
 * entry. The Last.fm state is reset before every test so that loved tracks do not carry over. The
 * country test edits the lookup table and restores it in a finally block.
 */
package fun.tgs.music.tasks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import de.umass.lastfm.Session;

import fun.tgs.music.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;

/**
 * The tasks against the stand-in servers, started and read back as their callers do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TasksTest {

    @Before
    public void startServers() {
        StandIns.start();
        StandIns.lastFm().reset();
    }

    /** Runs the main looper until a callback has added to got, and returns what it added. */
    private static Object await(List<Object> got) throws InterruptedException {
        // Up to 1000 rounds of 10 ms; the size check then also fails if a second callback had
        // already arrived when the loop stopped.
        for (int i = 0; got.isEmpty() && i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, got.size());
        return got.get(0);
    }

    private static Session login(String username, String password) throws InterruptedException {
        List<Object> got = new ArrayList<Object>();
        LastFMAuthTask task = new LastFMAuthTask();
        task.setOnLoginEventListener(new LastFMAuthTask.LastFMLoginEvent() {
            @Override
            public void onLoginFail(Exception e) {
                got.add(e);
            }

            @Override
            public void onLoginSuccess(Session session) {
                got.add(session);
            }
        });
        task.execute(username, password);
        // A refused login has to reach the list as a null item, which the cast lets through; an
        // Exception there would fail the cast.
        return (Session) await(got);
    }

    @Test
    public void loginGivesASessionAndARefusalGivesNull() throws Exception {
        assertEquals("alice", login("alice", "alicepass").getUsername());
        assertNull(login("alice", "wrong"));
    }

    @Test
    public void loveThenUnloveChangeTheLovedTracks() throws Exception {
        Session session = login("alice", "alicepass");
        List<Object> got = new ArrayList<Object>();
        LastFMLoveTrackTask love = new LastFMLoveTrackTask(session);
        love.setOnLoveListener(new LastFMLoveTrackTask.LoveEvent() {
            @Override
            public void onSuccess(String lovedTrack) {
                got.add(lovedTrack);
            }

            @Override
            public void onFail(Exception e) {
                got.add(e);
            }
        });
        love.execute("Miles Apart Trio", "Late Train");
        // The love task reports the track as "artist - title", the same form the server keeps.
        assertEquals("Miles Apart Trio - Late Train", await(got));
        assertTrue(StandIns.lastFm().getLovedTracks("alice").contains("Miles Apart Trio - Late Train"));

        // Cleared so that await reads the unlove result and not the earlier love result.
        got.clear();
        LastFMUnloveTrackTask unlove = new LastFMUnloveTrackTask(session);
        unlove.setOnUnloveListener(new LastFMUnloveTrackTask.UnloveEvent() {
            @Override
            public void onSuccess() {
                got.add("unloved");
            }

            @Override
            public void onFail(Exception e) {
                got.add(e);
            }
        });
        unlove.execute("Miles Apart Trio", "Late Train");
        assertEquals("unloved", await(got));
        assertFalse(StandIns.lastFm().getLovedTracks("alice").contains("Miles Apart Trio - Late Train"));
    }

    private static Object country() throws InterruptedException {
        List<Object> got = new ArrayList<Object>();
        GetCountryByIPTask task = new GetCountryByIPTask();
        task.setOnResultListener(new GetCountryByIPTask.OnResultListener() {
            @Override
            public void onComplete(String countryCode) {
                got.add(countryCode);
            }
        });
        task.execute(RuntimeEnvironment.getApplication().getString(R.string.country_lookup_url));
        return await(got);
    }

    @Test
    public void countryCodeComesLowerCasedAndEmptyOnFailure() throws Exception {
        Map<String, String> table = StandIns.country().getTable();
        // The table maps address ranges to country codes; the loopback range is the one these
        // local requests come from. Its value is saved so finally can put it back for later tests.
        String loopback = table.get("127.0.0.0/8");
        try {
            table.put("127.0.0.0/8", "US");
            // "US" comes back lower-cased as "us"; with the range removed, the callback gets an
            // empty string and not null.
            assertEquals("us", country());
            table.remove("127.0.0.0/8");
            assertEquals("", country());
        } finally {
            table.put("127.0.0.0/8", loopback);
        }
    }
}
