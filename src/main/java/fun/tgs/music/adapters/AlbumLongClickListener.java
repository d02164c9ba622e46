/*
 * Long-click handler for an album row: it passes the row's item and its adapter position to
 * onItemLongClick, and it always consumes the event.
 */
package fun.tgs.music.adapters;

import a.a.a.a_2;

import android.view.View;

class AlbumLongClickListener implements View.OnLongClickListener {
	final AlbumListAdapter adapter;
	
	AlbumLongClickListener(AlbumListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (adapter.mItemClickListener != null) {
			a_2 album = adapter.getCellAlbum(v);
			adapter.mItemClickListener.onItemLongClick(adapter.getPosition(album), album);
		}
		return true;
	}
}
