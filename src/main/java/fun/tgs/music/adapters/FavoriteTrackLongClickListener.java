/*
 * Long-click handler for a track row: it reports only the row's adapter position to
 * onItemLongClick, and it always consumes the event, even without a listener.
 */
package fun.tgs.music.adapters;

import a.a.a.an;

import android.view.View;

class FavoriteTrackLongClickListener implements View.OnLongClickListener {
	final FavoriteTrackListAdapter adapter;
	
	FavoriteTrackLongClickListener(FavoriteTrackListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public boolean onLongClick(View v) {
		an track = adapter.getTrack(v);
		if (adapter.mItemClickListener != null) {
			adapter.mItemClickListener.onItemLongClick(adapter.getPosition(track));
		}
		return true;
	}
}
