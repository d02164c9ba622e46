/*
 * Callbacks for the service's retry search. Each start counts one attempt toward onError's limit
 * of three. A found track replaces the current URI and is announced. The end of the search plays
 * that URI.
 */
package fun.tgs.music.player;

import a.a.a.an;

import android.net.Uri;

import fun.tgs.music.tools.SearchManager.SearchEvent;

class SearchEventListener implements SearchEvent {

	final MusicService service;

	SearchEventListener(MusicService service) {
		this.service = service;
	}

	@Override
	public void onProgress(final an trackInfo) {
		this.service.mCurrentTrackURI = Uri.parse(trackInfo.getUri());
		this.service.sendLocalBroadcastUpdateURI();
	}

	@Override
	public void onStart() {
		this.service.mTryCount++;
	}

	@Override
	public void onStop() {
		this.service.tryToGetAudioFocus();
		this.service.play(null);
	}
}
