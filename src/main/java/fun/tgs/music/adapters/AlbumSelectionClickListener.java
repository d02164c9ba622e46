/*
 * Click handler for the selection marker: it reads the item from the marker's own tag and reports
 * it through onItemClick, the same way as a row click.
 */
package fun.tgs.music.adapters;

import a.a.a.a_2;

import android.view.View;

class AlbumSelectionClickListener implements View.OnClickListener {
	final AlbumListAdapter adapter;
	
	AlbumSelectionClickListener(AlbumListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		a_2 album = (a_2)v.getTag();
		if (adapter.mItemClickListener != null) {
			adapter.mItemClickListener.onItemClick(adapter.getPosition(album), album);
		}
	}
}
