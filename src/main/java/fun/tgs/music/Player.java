/*
 * Opens the player screen from intent extras: track name, artist, URI, image and a local flag.
 * Name and artist are shown as the action-bar title and subtitle, and all five values build the
 * PlayerFragment on a fresh start. The settings menu item launches PlayerSettings.
 */
package fun.tgs.music;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import fun.tgs.music.fragments.PlayerFragment;

public class Player extends BaseActivity {
    /**
     * Each stays null when its extra is absent, and the fragment then receives null.
     */
    private String mTrackName, mTrackArtist, mTrackURI, mTrackImage;
    private boolean mTrackIsLocal;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Requested before super.onCreate so the action bar can overlay the content, as window
        // features must come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("track_name")) {
                mTrackName = intent.getStringExtra("track_name");
            }
            if (intent.hasExtra("track_artist")) {
                mTrackArtist = intent.getStringExtra("track_artist");
            }
            if (intent.hasExtra("track_uri")) {
                mTrackURI = intent.getStringExtra("track_uri");
            }
            if (intent.hasExtra("track_image")) {
                mTrackImage = intent.getStringExtra("track_image");
            }
            if (intent.hasExtra("track_is_local")) {
                // Missing extra leaves the flag false.
                mTrackIsLocal = intent.getBooleanExtra("track_is_local", false);
            }
            if (intent.hasExtra("track_name")) {
                getSupportActionBar().setTitle(mTrackName);
            }
            if (intent.hasExtra("track_artist")) {
                getSupportActionBar().setSubtitle(mTrackArtist);
            }
        }

        // Skipped on recreation because the fragment manager restores the earlier fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PlayerFragment.newInstance(mTrackName, mTrackArtist, mTrackImage, mTrackURI, mTrackIsLocal))
                    .commit();
        }
        // The toolbar colour is set on every creation, recreation included.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.player_toolbar_bg)));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            final Intent settingsIntent = new Intent(this, PlayerSettings.class);
            // The settings screen is started in a new task.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settingsIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
