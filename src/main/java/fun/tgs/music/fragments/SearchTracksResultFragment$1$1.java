package fun.tgs.music.fragments;

import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.tasks.LastFMLoveTrackTask;

/**
 * Reports the result of one love request made from the selection menu.
 */
class SearchTracksResultFragment$1$1 implements LastFMLoveTrackTask.LoveEvent {
	final SearchTracksResultFragment$1 callback;

	SearchTracksResultFragment$1$1(SearchTracksResultFragment$1 searchtracksresultfragment1) {
		callback = searchtracksresultfragment1;
	}

	@Override
	public void onFail(Exception exception) {
		// The toast uses the application context, and an exception without a message shows
		// nothing.
		if (callback.fragment.getView() != null && callback.fragment.isAdded() && callback.fragment.getActivity() != null && callback.fragment.mApp.getApplicationContext() != null) {
			String s = exception.getMessage();
			if (s != null) {
				Toast.makeText(callback.fragment.mApp.getApplicationContext(), s, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onSuccess(String s) {
		if (callback.fragment.getView() != null && callback.fragment.isAdded() && callback.fragment.getActivity() != null) {
			Toast.makeText(callback.fragment.getActivity(), callback.fragment.getString(R.string.message_love_vk_cortege_tracks, s),
					Toast.LENGTH_SHORT).show();
		}
	}
}
