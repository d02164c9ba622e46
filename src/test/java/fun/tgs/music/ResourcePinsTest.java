/*
 * Checks that resource ids written as plain numbers still resolve to the named resources. Two
 * strings are compared with their R.string values. A layout inflated by number must have
 * android.R.id.text1 as its root id, and an animation looked up by number must load. Running under
 * a plain Application, instead of the manifest's application class, keeps the check to resources
 * alone.
 */
package fun.tgs.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ids the code writes as numbers resolve to the resources they were pinned to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePinsTest {

    @Test
    public void pinnedIdsResolveByNumber() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.title_activity_album_inside), app.getString(2131558550));
        assertEquals(app.getString(R.string.yes), app.getString(2131558596));
        // With a null parent, the inflated root keeps the id declared in the layout, which is the
        // id compared on the next line.
        View layout = LayoutInflater.from(app).inflate(2130903134, null);
        assertEquals(android.R.id.text1, layout.getId());
        assertNotNull(app.getResources().getAnimation(2130968583));
    }
}
