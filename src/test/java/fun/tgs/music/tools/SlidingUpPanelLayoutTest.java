/*
 * Builds a SlidingUpPanelLayout in a bare activity, with a content view and a panel, and moves the
 * panel by simulated drags. The anchor point is set to 0.75. The listener records each resting
 * state in mRests, and the test checks them in order along with the panel's top after each drag.
 * The looper must idle after setContentView and after each drag so that layout runs and the settle
 * animation ends.
 */
package fun.tgs.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import fun.tgs.music.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The album page's track panel opens and closes by dragging it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingUpPanelLayoutTest {

    /**
     * Resting states in the order the listener reports them.
     */
    private final List<String> mRests = new ArrayList<String>();

    @Test
    public void dragUpOpensToAnchorThenFullyAndDragDownCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingUpPanelLayout layout = new SlidingUpPanelLayout(activity, null);
        // The first child added is the main content and the second is the sliding panel.
        layout.addView(new View(activity));
        View panel = new View(activity);
        layout.addView(panel);
        layout.setAnchorPoint(0.75f);
        layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                mRests.add("collapsed");
            }

            @Override
            public void onPanelExpanded(View panel) {
                mRests.add("expanded");
            }

            @Override
            public void onPanelAnchored(View panel) {
                mRests.add("anchored");
            }
        });
        activity.setContentView(layout);
        // Runs the layout pass so that getHeight and the panel's top have real values.
        shadowOf(Looper.getMainLooper()).idle();
        int height = layout.getHeight();
        // Collapsed, the panel starts in the lower half.
        assertTrue(panel.getTop() > height / 2);

        // A drag from near the bottom to the middle settles at the anchor. With anchor 0.75 the
        // top is about a quarter down: for a height of 800, about 200, give or take 80.
        drag(layout, height - 10, height / 2);
        assertTrue(layout.isAnchored());
        assertEquals(height / 4, panel.getTop(), height / 10);

        // A short upward drag of 40 px from the anchor carries the panel on to fully expanded,
        // with its top at 0.
        drag(layout, panel.getTop() + 10, panel.getTop() - 30);
        assertTrue(layout.isExpanded());
        assertEquals(0, panel.getTop());

        // A long drag down from the top collapses it, which adds the third state.
        drag(layout, 10, height * 3 / 4);
        assertFalse(layout.isExpanded() || layout.isAnchored());
        assertTrue(panel.getTop() > height / 2);
        assertEquals("[anchored, expanded, collapsed]", mRests.toString());
    }

    /** Presses at fromY, moves to toY, lets go and lets the panel settle. */
    private static void drag(View view, float fromY, float toY) {
        Host.drag(view, 50, fromY, toY);
        // One second of clock time lets the settle animation finish and the listener fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
