package fun.tgs.music;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** An artist's page (G7): Tape Diaries has 51 albums, two pages of Last.fm's 50. */
@RunWith(HostRunner.class)
public class ArtistInfoTest {

    @Test
    public void scrollingToTheEndShowsTheNextPageOfAlbums() throws Exception {
        ArtistInfo screen = Robolectric.buildActivity(ArtistInfo.class,
                new Intent().putExtra("artist", "Tape Diaries")).setup().get();
        Host.settle();
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        Host.layout(screen);
        list.setSelection(list.getCount() - 1);
        Host.layout(screen);
        Host.settle();
        list.setSelection(list.getCount() - 1);
        List<String> texts = Host.texts(Host.layout(screen));
        assertTrue(texts.toString(), texts.contains("Tape 50") && texts.contains("Tape 51"));
    }
}
