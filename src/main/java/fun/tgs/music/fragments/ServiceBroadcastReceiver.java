/*
 * Reacts to the local broadcasts that PlayHistoryFragment registers for. A "service" message
 * carries a player status that moves playback through the list, and an "update_link" message
 * stores a resolved link on the adapter's selected item. Playback changes apply only when
 * mApp.compareActivity accepts this fragment's activity, which onActivityCreated and onResume set
 * as current.
 */
package fun.tgs.music.fragments;

import a.a.a.an;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fun.tgs.music.player.MusicService;

class ServiceBroadcastReceiver extends BroadcastReceiver {
    final PlayHistoryFragment fragment;

    ServiceBroadcastReceiver(PlayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // compareTo returning zero means an exact string match.
            if (action.compareTo("service") == 0) {
                if (this.fragment.mAdapter != null) {
                    // STATUS_COMPLETE and STATUS_NEXT advance to the next track, STATUS_PREVIOUS
                    // goes back, STATUS_PAUSE pauses; any other value, including the missing
                    // default STATUS_UNKNOWN, is ignored.
                    switch (intent.getIntExtra("status", MusicService.STATUS_UNKNOWN)) {
                        case MusicService.STATUS_COMPLETE:
                        case MusicService.STATUS_NEXT:
                            // The next item plays at once if it has a link. Otherwise its row
                            // shows a progress bar and updateTrackLink searches for a link, the
                            // same path as a tap in PlayHistoryItemClickListener.
                            if (this.fragment.mApp.compareActivity(this.fragment.getActivity())
                                            && this.fragment.mAdapter != null
                                            && this.fragment.mAdapter.getCount() > 0) {
                                    an nextTrack = this.fragment.mAdapter.getNextTrack();
                                    if (nextTrack.hasUri()) {
                                            this.fragment.mAdapter.play(nextTrack);
                                    } else {
                                            this.fragment.mAdapter.setProgressBar(this.fragment.mAdapter.getPosition(nextTrack));
                                            this.fragment.updateTrackLink(nextTrack);
                                    }
                            }
                        return;
                    case MusicService.STATUS_PREVIOUS:
                                    if (this.fragment.mApp.compareActivity(this.fragment.getActivity())) {
                                            this.fragment.mAdapter.playPrevious();
                                    }
                    return;
                    case MusicService.STATUS_PAUSE:
                                    if (this.fragment.mApp.compareActivity(this.fragment.getActivity())) {
                                            this.fragment.mAdapter.pause();
                                    }
                    return;
                    default:
                        return;
                    }
                }
                // A "service" intent never reaches the update_link branch, even when the adapter
                // is null.
                return;
            } else if (action.compareTo("update_link") == 0 && intent.hasExtra("track_uri")
                            && this.fragment.mAdapter != null && this.fragment.getView() != null
                            && this.fragment.isAdded()) {
                    // The link goes to whichever item the adapter has selected when the broadcast
                    // arrives; with no selected item the message is dropped.
                    an track = this.fragment.mAdapter.getSelectedTrack();
                    if (track != null) {
                            String trackUri = intent.getStringExtra("track_uri");
                            // An empty or missing track_uri leaves the item's current link
                            // unchanged.
                            if (trackUri != null && trackUri.length() > 0) {
                                    track.setUri(trackUri);
                            }
                    }
            }
        }
    }
}
