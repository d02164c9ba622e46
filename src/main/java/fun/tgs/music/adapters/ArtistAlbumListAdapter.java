/*
 * Shows items as rows with a name and a large cover image, and opens the AlbumInside activity when
 * a row is clicked. getView tags each title with the row's item and attaches an
 * ArtistAlbumClickListener. That listener reads the tag back and calls showAlbum, which builds the
 * intent.
 */
package fun.tgs.music.adapters;

import a.a.a.a_2;
import de.umass.lastfm.ImageSize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.AlbumInside;
import fun.tgs.music.R;

import java.util.Collection;
import java.util.List;

public class ArtistAlbumListAdapter extends ArrayAdapter<a_2> {
	private final int mLayoutResourceId;
	private DisplayImageOptions mImageLoadOptions;

	/**
	 * Sends getMbid(), getName() and getArtist() as the extras "id", "album" and "artist". The
	 * intent starts from the adapter's context, which getView already requires to be an Activity.
	 */
	final void showAlbum(a_2 album) {
		Intent albumIntent = new Intent(getContext(), AlbumInside.class);
		albumIntent.putExtra("id", album.getMbid());
		albumIntent.putExtra("album", album.getName());
		albumIntent.putExtra("artist", album.getArtist());
		getContext().startActivity(albumIntent);
	}

	public ArtistAlbumListAdapter(Context context, int layoutResourceId, Collection<a_2> albums) {
		// The collection must be a List, because it is cast.
		super(context, layoutResourceId, (List)albums);
		mLayoutResourceId = layoutResourceId;
		mImageLoadOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.album_cover_empty)
			.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ArtistAlbumViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity, because it is cast to get the inflater.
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
		holder.title.setText(album.getName());
		holder.title.setTag(album);

		String imageURl = album.getImageURL(ImageSize.LARGE);
		ImageLoader.getInstance().displayImage(imageURl, holder.image, mImageLoadOptions);

		// The listener is attached on each bind so that it matches the adapter whenever a row is
		// reused.
		if (row != null) {
			row.setOnClickListener(new ArtistAlbumClickListener(this));
		}

		return row;
	}
}
