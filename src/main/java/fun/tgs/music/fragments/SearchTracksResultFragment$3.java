package fun.tgs.music.fragments;

import a.a.a.an;

import android.content.Intent;
import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.Tools;

/**
 * Download flow: each track whose link is found is passed to the download service.
 */
class SearchTracksResultFragment$3 implements SearchManager.SearchEvent {
	final SearchTracksResultFragment fragment;

	SearchTracksResultFragment$3(SearchTracksResultFragment s) {
		super();
		this.fragment = s;
	}

	public boolean isFonded;

	@Override
	public void onProgress(an track) {
		// Set before the null check, so a track without a link still counts as found.
		isFonded = true;
		Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
		if (track == null || track.getUri() == null) {
			return;
		}
		intent.putExtra("track_uri", track.getUri());
		intent.putExtra("track_name", track.getName());
		intent.putExtra("track_artist", track.getArtist());
		fragment.mApp.startService(intent);
	}

	@Override
	public void onStart() {
		// Offline gives a toast and no progress spinner.
		if (fragment.getActivity() == null) {
			return;
		} else if (!Tools.isOnline(fragment.getActivity())) {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.message_search_err_offline), Toast.LENGTH_LONG).show();
			return;
		} else {
			fragment.showActionBarProgress();
			return;
		}
	}

	@Override
	public void onStop() {
		fragment.hideActionBarProgress();
	}
}
