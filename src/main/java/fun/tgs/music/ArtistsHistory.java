/*
 * Shows the artists-history fragment and sets the action bar subtitle to the Last.fm username.
 * When no session exists but sync is on, it registers a listener and starts authentication, and
 * the listener sets the subtitle once a session exists. With sync off and no session, no subtitle
 * is set.
 */
package fun.tgs.music;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import fun.tgs.music.fragments.ArtistsHistoryFragment;

public class ArtistsHistory extends BaseActivity {

    /**
     * Assigned in onCreate and captured by the session listener to read the username later.
     */
    MusicApp mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ProgressBar should be initialized before calling super method.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artists_history);
        mApp = (MusicApp) getApplication();
        if (mApp.getLastFMSession() == null) {
            if (mApp.isSyncLastFM()) {
                // The listener is registered before runLastFMAuth so that it is already in place
                // when the session becomes available.
                mApp.setOnLastfmSessionExistsListener(new MusicApp.OnLastfmSessionExistsListener() {
                    @Override
                    public void onLastfmSessionExists() {
                        getSupportActionBar().setSubtitle(mApp.getLastFMUsername());
                    }
                });
                mApp.runLastFMAuth();
            } 
        } else {
            getSupportActionBar().setSubtitle(mApp.getLastFMUsername());
        }
        // Adding the fragment only on a fresh start avoids a duplicate when the activity is
        // recreated.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, ArtistsHistoryFragment.newInstance()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.artists_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The calendar item is consumed with no action, which matches what BaseActivity does
            // for it.
            case R.id.action_calendar:
                break;
            default:
                if (!super.onOptionsItemSelected(item)) {
                    return false;
                }
                break;
        }
        return true;
    }
}
