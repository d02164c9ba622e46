/*
 * Receives events from the SearchManager that updateTrackLink starts, and plays the item once a
 * link is found. If the search stops without a result, the list skips to the next item.
 */
package fun.tgs.music.fragments;

import a.a.a.an;

import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.Tools;

class PlaySearchListener implements SearchManager.SearchEvent {
    final PlayHistoryFragment fragment;
    public boolean isFonded;

    PlaySearchListener(PlayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(an track) {
        this.fragment.mAdapter.play(track);
        // Records that a result arrived; PlaySearchStopRunnable reads this flag to decide whether
        // to skip ahead.
        this.isFonded = true;
        if (this.fragment.mAdapter != null) {
            this.fragment.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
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
            if (this.fragment.getActivity() != null) {
                    // Clearing the progress bar and choosing the next item go through
                    // runOnUiThread, which runs them on the main thread.
                    this.fragment.getActivity().runOnUiThread(
                                    new PlaySearchStopRunnable(this));
            }
    }
}
