/*
 * Shows the info fragment for the artist passed in the "artist" extra and uses that name as the
 * subtitle. Its menu offers a similar-artists screen for the same artist and passes other items to
 * BaseActivity.
 */
package fun.tgs.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import fun.tgs.music.fragments.ArtistInfoFragment;

public class ArtistInfo extends BaseActivity {

    private String mArtist;

    /**
     * Passes the same "artist" extra on, so SimilarArtistInfo receives whatever this activity
     * received, null included.
     */
    private void showSimilar() {
        Intent i = new Intent(this, SimilarArtistInfo.class);
        i.putExtra("artist", mArtist);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ProgressBar should be initialized before calling super method.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_info);

        Intent i = getIntent();
        if (i != null) {
            mArtist = i.getStringExtra("artist");
            getSupportActionBar().setSubtitle(mArtist);
        }
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager already holds it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, ArtistInfoFragment.newInstance(mArtist)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.artist_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_similar_artist:
                showSimilar();
                break;
            case R.id.action_calendar:
                // Calendar item is handled without any action.
                break;
            default:
                // Returns false only when BaseActivity also leaves the item unhandled.
                if (!super.onOptionsItemSelected(item)) {
                    return false;
                }
                break;
        }
        return true;
    }
}
