/*
 * Binds items to rows that show a name, a large cover image and a selection marker, and keeps a
 * set of checked positions. getView stores each row's item on the title and selection views, then
 * attaches click, long-click and selection listeners that read those tags back and call
 * OnItemClickListener. setItemChecked and deleteCheckedItem change the set without redrawing, so a
 * change shows only when getView runs again.
 */
package fun.tgs.music.adapters;

import a.a.a.a_2;
import de.umass.lastfm.ImageSize;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.R;

import java.util.Collection;
import java.util.List;

public class AlbumListAdapter extends ArrayAdapter<a_2> {
	private final int mLayoutResourceId;
	/**
	 * Keyed by adapter position rather than by item, so entries stay on the old positions when
	 * items are inserted or removed.
	 */
	private SparseBooleanArray mCheckedItemPositions;
	private DisplayImageOptions mImageLoadOptions;
	/**
	 * Protected so the listener classes in this package can reach it; while it is null, clicks are
	 * ignored.
	 */
	protected OnItemClickListener mItemClickListener;

	public interface OnItemClickListener {
		public void onItemClick(int position, a_2 album);
		public void onItemLongClick(int position, a_2 album);
	}
	
	/**
	 * Works only on a row built by getView: the row's tag is its holder, and the holder's title
	 * tag is the item bound last.
	 */
	final a_2 getCellAlbum(View v) {
		AlbumViewHolder holder = (AlbumViewHolder)v.getTag();
		return (a_2)holder.title.getTag();
	}
	
	public AlbumListAdapter(Context context, int layoutResourceId, Collection<a_2> data) {
		// The collection is cast to List, so passing any other Collection throws
		// ClassCastException.
		super(context, layoutResourceId, (List)data);
		// view
		mLayoutResourceId = layoutResourceId;
		mCheckedItemPositions = new SparseBooleanArray();
		// image
		mImageLoadOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	}

	public void deleteCheckedItem(int position) {
		mCheckedItemPositions.delete(position);
	}

	public SparseBooleanArray getCheckedItemPositions() {
		return mCheckedItemPositions;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		AlbumViewHolder holder = null;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder = new AlbumViewHolder();
			if (row != null) {
				holder.title = (TextView)row.findViewById(R.id.text1);
				holder.image = (ImageView)row.findViewById(R.id.image);
				holder.selection = row.findViewById(R.id.selection);
				row.setTag(holder);
			}
		}
		else {
			holder = (AlbumViewHolder)row.getTag();
		}

		a_2 album = getItem(position);
		holder.title.setText(album.getName());
		// The item goes on the title's tag so the listeners can recover it from a clicked row.
		holder.title.setTag(album);

		// load bitmap
		String imageURl = album.getImageURL(ImageSize.LARGE);
		ImageLoader.getInstance().displayImage(imageURl, holder.image, mImageLoadOptions);

		if (row != null) {
			// Fresh listeners are created on each bind; they hold only the adapter and read the
			// item from tags, so a reused row reports its current item.
			row.setOnClickListener(new AlbumClickListener(this));
			row.setOnLongClickListener(new AlbumLongClickListener(this));
			// A position with no entry counts as unchecked.
			boolean checked = mCheckedItemPositions.get(position, false);
			holder.selection.setTag(album);
			holder.selection.setVisibility(checked ? View.VISIBLE : View.GONE);
			holder.selection.setOnClickListener(new AlbumSelectionClickListener(this));
		}

		return row;
	}

	public void setItemChecked(int position, boolean checked) {
		mCheckedItemPositions.put(position, checked);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}
}
