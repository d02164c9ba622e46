/*
 * Click handler for a track row: it gets the row's item through getTrack and reports it with its
 * position to onItemClick, and it does nothing when no listener is set.
 */
package fun.tgs.music.adapters;

import a.a.a.an;

import android.view.View;

class FavoriteTrackClickListener implements View.OnClickListener {
	final FavoriteTrackListAdapter adapter;

	FavoriteTrackClickListener(FavoriteTrackListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		an track = adapter.getTrack(v);
		if (adapter.mItemClickListener != null) {
			adapter.mItemClickListener.onItemClick(adapter.getPosition(track), track);
		}
	}
}
