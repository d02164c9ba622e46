/*
 * Click handler for an album row: it reads the item stored on the row's title and reports that
 * item and its position to the adapter's listener.
 */
package fun.tgs.music.adapters;

import a.a.a.a_2;

import android.view.View;

class AlbumClickListener implements View.OnClickListener {
	final AlbumListAdapter adapter;

	AlbumClickListener(AlbumListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		a_2 album = adapter.getCellAlbum(v);
		if (adapter.mItemClickListener != null) {
			adapter.mItemClickListener.onItemClick(adapter.getPosition(album), album);
		}
	}	
}
