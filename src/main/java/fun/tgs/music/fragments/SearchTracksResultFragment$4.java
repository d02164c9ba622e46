package fun.tgs.music.fragments;

import a.a.a.an;

import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.Tools;

/**
 * Play flow: plays the track once its link is found and marks the lookup as found.
 */
class SearchTracksResultFragment$4 implements SearchManager.SearchEvent {
	final SearchTracksResultFragment fragment;

	SearchTracksResultFragment$4(SearchTracksResultFragment s) {
		super();
		fragment = s;

	}

	public boolean isFonded;

	@Override
	public void onProgress(an selectedTrack) {
		isFonded = true;
		// mAdapter is dereferenced before the null check below, so it must exist here.
		fragment.mAdapter.play(selectedTrack);
		if (fragment.mAdapter != null)
			fragment.mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		if (fragment.getActivity() == null)
			return;
		if (!Tools.isOnline(fragment.getActivity())) {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.message_search_err_offline),
					Toast.LENGTH_LONG).show();
		} else {
			fragment.showActionBarProgress();
		}
	}

	@Override
	public void onStop() {
		fragment.hideActionBarProgress();
		// Stop may arrive off the UI thread, so adapter changes are posted to it.
		if (fragment.getActivity() != null)
			fragment.getActivity().runOnUiThread(new SearchTracksResultFragment$4$1(this));
	}
}
