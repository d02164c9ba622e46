/*
 * Reports the result of a Last.fm love request, started from PlayHistoryActionModeCallback, as a
 * toast. It does so only while the fragment is still added and has both its view and its activity.
 */
package fun.tgs.music.fragments;

import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.tasks.LastFMLoveTrackTask;

class LoveResultListener implements LastFMLoveTrackTask.LoveEvent {
    final PlayHistoryActionModeCallback callback;

    LoveResultListener(PlayHistoryActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
            // The request ends asynchronously, so the fragment may be detached by then; getString
            // needs an attached fragment, hence these checks before the toast.
            if (this.callback.fragment.getView() != null
                            && this.callback.fragment.isAdded()
                            && this.callback.fragment.getActivity() != null) {
                    Toast.makeText(this.callback.fragment.getActivity(),
                                    this.callback.fragment.getString(R.string.lastfm_loved, result),
                                    Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onFail(Exception e) {
            if (this.callback.fragment.getView() != null && this.callback.fragment.isAdded()
                            && this.callback.fragment.getActivity() != null
                            && this.callback.fragment.mApp.getApplicationContext() != null) {
                    String msg = e.getMessage();
                    // A failure with no message shows no toast at all.
                    if (msg != null) {
                            Toast.makeText(this.callback.fragment.mApp.getApplicationContext(), msg,
                                            Toast.LENGTH_LONG).show();
                    }
            }
    }
}
