/*
 * Shows one playlist: the name and title come from intent extras, the title becomes the action-bar
 * subtitle, and the name builds the TrackPlaylistFragment on a fresh start.
 */
package fun.tgs.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import fun.tgs.music.fragments.TrackPlaylistFragment;

public class Playlist extends BaseActivity {
    private String mName, mTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist);

        final Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra yields null for a missing extra, leaving no subtitle and a null name
            // for the fragment.
            mName = intent.getStringExtra("playlist_name");
            mTitle = intent.getStringExtra("playlist_title");
            getSupportActionBar().setSubtitle(mTitle);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TrackPlaylistFragment.newInstance(mName))
                    .commit();
        }
    }
}
