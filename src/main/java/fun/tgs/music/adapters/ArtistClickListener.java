/*
 * Click handler for an artist row: it reads the item from the holder's title tag and passes it to
 * showArtist.
 */
package fun.tgs.music.adapters;

import a.a.a.d;

import android.view.View;

class ArtistClickListener implements View.OnClickListener {
	final ArtistListAdapter adapter;
	
	ArtistClickListener(ArtistListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		ArtistViewHolder holder = (ArtistViewHolder)v.getTag();
		d artist = (d)holder.title.getTag();
		adapter.showArtist(artist);
	}
}
