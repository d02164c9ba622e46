package fun.tgs.music.fragments;

import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tools.Tools;

/**
 * Handles the country code returned for status 5 of the service broadcast.
 */
class SearchTracksResultFragment$2$1 implements GetCountryByIPTask.OnResultListener {
	final SearchTracksResultFragment$2 receiver;

	SearchTracksResultFragment$2$1(SearchTracksResultFragment$2 searchtracksresultfragment2) {
		receiver = searchtracksresultfragment2;
	}

	@Override
	public void onComplete(String s) {
		if (receiver.fragment.getActivity() == null) {
			return;
		}
		if (!Tools.isOnline(receiver.fragment.getActivity()))
			return;
		// The country string is assumed non-null here.
		if (s.compareTo("us") == 0) {
			Toast.makeText(receiver.fragment.getActivity(), receiver.fragment.getString(R.string.message_gps_message), Toast.LENGTH_LONG).show();
		}
	}
}
