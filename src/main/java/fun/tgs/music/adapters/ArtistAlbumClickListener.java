/*
 * Click handler for an ArtistAlbumListAdapter row: it takes the item from the holder's title tag
 * and asks the adapter to open it.
 */
package fun.tgs.music.adapters;

import a.a.a.a_2;

import android.view.View;

class ArtistAlbumClickListener implements View.OnClickListener {
	final ArtistAlbumListAdapter adapter;

	ArtistAlbumClickListener(ArtistAlbumListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		ArtistAlbumViewHolder holder = (ArtistAlbumViewHolder)v.getTag();
		a_2 album = (a_2)holder.title.getTag();
		adapter.showAlbum(album);
	}
}
