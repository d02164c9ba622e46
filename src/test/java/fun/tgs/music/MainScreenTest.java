package fun.tgs.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher's main screen comes up with the Profile page filled from Last.fm. */
@RunWith(HostRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsProfileFromLastFm() throws Exception {
        Activity main = Host.launch();
        assertEquals(MainActivity.class, main.getClass());
        assertNotNull(((MusicApp) RuntimeEnvironment.getApplication()).getZaycevToken());
        // Texts are read from a freshly laid-out window, since only visible TextViews are
        // collected.
        List<String> texts = Host.texts(Host.layout(main));
        assertTrue(texts.toString(), texts.contains("Grey Harbour"));
        assertTrue(texts.toString(), texts.contains("Neon Rain - Velvet Static"));

        Start.signIn(main, "alice", "alicepass");
        texts = Host.texts(Host.layout(main));
        assertTrue(texts.toString(), texts.contains("Connected"));
        assertTrue(texts.toString(), texts.contains("Plays"));
        assertTrue(texts.toString(), texts.contains("Recommended"));
    }
}
