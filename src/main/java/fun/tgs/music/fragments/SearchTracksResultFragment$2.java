package fun.tgs.music.fragments;

import a.a.a.an;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fun.tgs.music.R;
import fun.tgs.music.tasks.GetCountryByIPTask;

/**
 * Carries player service events to the adapter while the fragment is attached and has a view.
 */
class SearchTracksResultFragment$2 extends BroadcastReceiver {

	SearchTracksResultFragment$2(SearchTracksResultFragment s) {
		super();
		this.fragment = s;
	}
	 
	final SearchTracksResultFragment fragment;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (!fragment.isAdded() || fragment.getView() == null) {
			return;
		}
		if (action.compareTo("service") == 0) {
			if (fragment.mAdapter == null) {
				return;
			}
			switch (intent.getIntExtra("status", -1)) {
			default:
				break;

			case 3:
				// Only the fragment whose activity is current reacts, so hidden screens do not
				// drive playback.
				if (fragment.mApp.compareActivity(fragment.getActivity())) {
					fragment.mAdapter.playPrevious();
				}
				break;

			case 4:
				if (fragment.mApp.compareActivity(fragment.getActivity())) {
					fragment.mAdapter.pause();
				}
				break;

			// Statuses 1 and 2 advance to the next track, looking up its link first when the track
			// needs one.
			case 2:
			case 1:
				if (!fragment.mApp.compareActivity(fragment.getActivity())) {
					break;
				}
				if (fragment.mAdapter == null || fragment.mAdapter.getCount() == 0) {
					break;
				}
				an track = fragment.mAdapter.getNextTrack();
				if (track.hasUri()) {
					fragment.mAdapter.play(track);
					break;
				}
				fragment.mAdapter.setProgressBar(fragment.mAdapter.getPosition(track));
				fragment.updateTrackLink(track);
				break;

			case 5:
				GetCountryByIPTask task = new GetCountryByIPTask();
				task.setOnResultListener(new SearchTracksResultFragment$2$1(this));
				task.execute(fragment.getString(R.string.country_lookup_url));
				break;
			}
		} else if (action.compareTo("update_link") == 0 && intent.hasExtra("track_uri")) {
			if (fragment.mAdapter == null) {
				return;
			}
			if (fragment.getView() == null) {
				return;
			}
			if (!fragment.isAdded()) {
				return;
			}
			an track = fragment.mAdapter.getSelectedTrack();
			if (track == null) {
				return;
			}
			// An empty link is ignored so the selected track keeps its old one.
			String s = intent.getStringExtra("track_uri");
			if (s == null || s.length() <= 0) {
				return;
			}
			track.setUri(s);
		}
	}
}
