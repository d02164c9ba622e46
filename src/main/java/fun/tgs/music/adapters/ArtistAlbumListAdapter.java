package fun.tgs.music.adapters;

import a.a.a.a_2;
import a.a.a.t;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.b.a.e;
import com.a.a.b.d_2;
import com.a.a.b.f_2;
import com.a.a.b.g_2;

import fun.tgs.music.AlbumInside;
import fun.tgs.music.R;

import java.util.Collection;
import java.util.List;

/**
 * Array adapter for an artist's albums; tapping a row opens AlbumInside for that album.
 */
public class ArtistAlbumListAdapter extends ArrayAdapter<a_2> {
	private final int mLayoutResourceId;
	private d_2 mImageLoadOptions;

	/**
	 * AlbumInside receives the album's identifier, title and artist as the extras "id", "album"
	 * and "artist".
	 */
	final void showAlbum(a_2 album) {
		Intent albumIntent = new Intent(getContext(), AlbumInside.class);
		albumIntent.putExtra("id", album.f());
		albumIntent.putExtra("album", album.g());
		albumIntent.putExtra("artist", album.a());
		getContext().startActivity(albumIntent);
	}

	public ArtistAlbumListAdapter(Context context, int layoutResourceId, Collection<a_2> albums) {
		super(context, layoutResourceId, (List)albums);
		mLayoutResourceId = layoutResourceId;
		mImageLoadOptions = new f_2()
			.a(e.EXACTLY)
			.b(true)
			.a(true)
			.a(2130837634)
			.a();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ArtistAlbumViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity for this cast to succeed.
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder = new ArtistAlbumViewHolder();
			if (row != null) {
				holder.title = (TextView)row.findViewById(R.id.text1);
				holder.image = (ImageView)row.findViewById(R.id.image);
				row.setTag(holder);
			}
		}
		else {
			holder = (ArtistAlbumViewHolder)row.getTag();
		}

		final a_2 album = getItem(position);
		holder.title.setText(album.g());
		// The title tag carries the album for ArtistAlbumClickListener.
		holder.title.setTag(album);

		String imageURl = album.a(t.LARGE);
		g_2.a().a(imageURl, holder.image, mImageLoadOptions);

		if (row != null) {
			// Only row clicks are handled; no long-press behaviour is attached.
			row.setOnClickListener(new ArtistAlbumClickListener(this));
		}

		return row;
	}
}
