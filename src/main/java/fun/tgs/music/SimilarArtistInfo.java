/*
 * Shows a list of artists similar to the one named in the "artist" extra, which also becomes the
 * action bar subtitle.
 */
package fun.tgs.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import fun.tgs.music.fragments.SimilarArtistListFragment;

public class SimilarArtistInfo extends BaseActivity {
    private String mArtist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_artist_info);
        final Intent intent = getIntent();
        if (intent != null) {
            mArtist = intent.getStringExtra("artist");
            getSupportActionBar().setSubtitle(mArtist);
        }
        // The list fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SimilarArtistListFragment.newInstance(mArtist))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_similar_artist_info, menu);
        return true;
    }

}
