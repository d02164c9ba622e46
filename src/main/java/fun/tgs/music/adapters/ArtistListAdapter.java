/*
 * Shows items as rows with a name and a large image; clicking a row starts the ArtistInfo
 * activity. getView tags each title with its item and attaches an ArtistClickListener, which reads
 * the tag back and calls showArtist. One constructor wraps a given collection, and the other
 * starts with an empty list.
 */
package fun.tgs.music.adapters;

import a.a.a.d;
import de.umass.lastfm.ImageSize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.ArtistInfo;
import fun.tgs.music.R;

import java.util.Collection;
import java.util.List;

public class ArtistListAdapter extends ArrayAdapter<d> {
	private final int mLayoutResourceId;
	private DisplayImageOptions mImageLoadOptions;

	final void showArtist(d artist) {
		Intent artistIntent = new Intent(getContext(), ArtistInfo.class);
		// Only the value from getName() is passed, under the extra "artist".
		artistIntent.putExtra("artist", artist.getName());
		getContext().startActivity(artistIntent);
	}

	public ArtistListAdapter(Context context, int layoutResourceId, Collection<d> artists) {
		// The collection must be a List, because it is cast.
		super(context, layoutResourceId, (List)artists);
		mLayoutResourceId = layoutResourceId;
		mImageLoadOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.album_cover_empty)
			.build();
	}

	/**
	 * Builds the same image options as the other constructor, so the two builder chains must be
	 * changed together.
	 */
	public ArtistListAdapter(FragmentActivity context, int layoutResourceId) {
		super(context, layoutResourceId);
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
		ArtistViewHolder holder = null;

		if (row == null) {
			// The context is cast to Activity here, so the first constructor works only when it is
			// given an Activity.
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder = new ArtistViewHolder();
			if (row != null) {
				holder.title = (TextView)row.findViewById(R.id.text1);
				holder.image = (ImageView)row.findViewById(R.id.image);
				row.setTag(holder);
			}
		}
		else {
			holder = (ArtistViewHolder)row.getTag();
		}

		final d artist = getItem(position);
		holder.title.setText(artist.getName());
		holder.title.setTag(artist);

		// The image is requested on every bind, so a reused row's view gets the new item's
		// picture.
		String imageURl = artist.getImageURL(ImageSize.LARGE);
		ImageLoader.getInstance().displayImage(imageURl, holder.image, mImageLoadOptions);
		if (row != null) {
			row.setOnClickListener(new ArtistClickListener(this));
		}

		return row;
	}
}
