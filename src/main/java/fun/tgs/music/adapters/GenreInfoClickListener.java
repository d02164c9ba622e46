/*
 * Click handler for a genre's info button: it passes the genre string from the button's tag to the
 * adapter's selection listener, if one is set.
 */
package fun.tgs.music.adapters;

import android.view.View;

class GenreInfoClickListener implements View.OnClickListener {
	final GenreListAdapter adapter;

	GenreInfoClickListener(GenreListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.mGenreSelectedListener != null) {
			adapter.mGenreSelectedListener.onGenreSelected((String)v.getTag());
		}
	}
}
