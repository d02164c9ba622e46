/*
 * Receives events from the SearchManager that PlayHistoryFragment.downloadTracks starts. Each item
 * it finds becomes a download request to the player service, and the action bar progress indicator
 * runs from onStart to onStop.
 */
package fun.tgs.music.fragments;

import a.a.a.an;

import android.content.Intent;
import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.Tools;

class DownloadSearchListener implements SearchManager.SearchEvent {
    final PlayHistoryFragment fragment;

    public boolean isFonded;

    DownloadSearchListener(PlayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(an track) {
        // Set before the null check, so isFonded becomes true once any result arrives, even one
        // without a URI.
        this.isFonded = true;
        Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
        if (track != null && track.getUri() != null) {
            intent.putExtra("track_uri", track.getUri());
            intent.putExtra("track_name", track.getName());
            intent.putExtra("track_artist", track.getArtist());
            this.fragment.mApp.startService(intent);
        }
    }

    @Override
    public void onStart() {
        // With no attached activity nothing is shown; when offline only the toast appears and the
        // progress indicator is not started.
        if (this.fragment.getActivity() != null) {
            if (!Tools.isOnline(this.fragment.getActivity())) {
                Toast.makeText(this.fragment.getActivity(),
                        this.fragment.getString(R.string.not_online_mode),
                        Toast.LENGTH_LONG).show();
            } else {
                this.fragment.showActionBarProgress();
            }
        }
    }

    @Override
    public void onStop() {
        this.fragment.hideActionBarProgress();
    }
}
