/*
 * Lists genre strings, each row having an info button, the name and a checkbox. getView tags the
 * button and the checkbox with the genre and attaches GenreInfoClickListener and
 * GenreCheckClickListener. The checkbox state is read from MusicApp on each bind and written back
 * only by the check listener.
 */
package fun.tgs.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;

public class GenreListAdapter extends ArrayAdapter<String> {
	private int mLayoutResourceId;
	/**
	 * Package-visible so GenreCheckClickListener can update favourites; the application context
	 * must be a MusicApp, because it is cast.
	 */
	final MusicApp mApp;
	OnGenreSelectedListener mGenreSelectedListener;

	public interface OnGenreSelectedListener {
		public void onGenreSelected(String genre);
	}

	public GenreListAdapter(Context context, int layoutResourceId, String[] genres) {
		super(context, layoutResourceId, genres);
		mLayoutResourceId = layoutResourceId;
		mApp = (MusicApp)context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		GenreViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder = new GenreViewHolder();
			if (row != null) {
				holder.info = (ImageButton)row.findViewById(R.id.info);
				holder.title = (TextView)row.findViewById(R.id.text1);
				holder.check = (CheckBox)row.findViewById(R.id.checkBox);
				row.setTag(holder);
			}
		}
		else {
			holder = (GenreViewHolder)row.getTag();
		}

		final String genre = getItem(position);
		holder.info.setTag(genre);
		holder.info.setOnClickListener(new GenreInfoClickListener(this));
		holder.title.setText(genre);
		holder.check.setTag(genre);
		// Set from MusicApp on every bind so a reused row does not keep the previous genre's
		// state; setChecked does not trigger the click listener.
		holder.check.setChecked(mApp.containsFavoriteGenre(genre));
		holder.check.setOnClickListener(new GenreCheckClickListener(this));

		return row;
	}

	public void setOnGenreSelectedListener(OnGenreSelectedListener listener) {
		mGenreSelectedListener = listener;
	}
}
