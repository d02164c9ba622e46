/*
 * Click handler for a genre checkbox: it reads the genre string from the checkbox tag and calls
 * putFavoriteGenre on MusicApp when the box is checked, or removeFavoriteGenre when it is not.
 */
package fun.tgs.music.adapters;

import android.view.View;
import android.widget.CheckBox;

class GenreCheckClickListener implements View.OnClickListener {
	final GenreListAdapter adapter;

	GenreCheckClickListener(GenreListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		CheckBox c = (CheckBox)v;
		String genre = (String)c.getTag();
		if (c.isChecked()) {
			adapter.mApp.putFavoriteGenre(genre);
		}
		else {
			adapter.mApp.removeFavoriteGenre(genre);
		}
	}
}
