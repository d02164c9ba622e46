/*
 * Binds the `ar` items held in the ArrayAdapter to rows showing getName, getRealname, a subscriber
 * marker and an image loaded through the Universal Image Loader singleton. Taps and long taps on a
 * row go to the optional OnItemClickListener, together with the item's position in the adapter.
 */
package fun.tgs.music.adapters;

import a.a.a.ar;

import android.app.Activity;
import android.content.Context;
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

public class LastFMFriendListAdapter extends ArrayAdapter {
	private final int mLayoutResourceId;
	protected OnItemClickListener mItemClickListener;
	/**
	 * Built once in the constructor and shared by every row: images are scaled to fit the view
	 * exactly and are cached both in memory and on disk.
	 */
	private DisplayImageOptions mImageLoadOptions;

	static class ViewHolder {
		TextView firstName;
		TextView lastName;
		ImageView image;
		ImageView online;
		ImageView mobile;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public LastFMFriendListAdapter(final Context context, final int layoutResourceId) {
		super(context, layoutResourceId);
		this.mLayoutResourceId = layoutResourceId;

		mImageLoadOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public interface OnItemClickListener {
		void onItemClick(int position, ar user);

		void onItemLongClick(int position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// The context is cast to Activity, so the adapter must be created with an Activity
			// context.
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			convertView = inflater.inflate(mLayoutResourceId, parent, false);

			holder = new ViewHolder();

			if (convertView != null) {
				holder.firstName = (TextView) convertView.findViewById(R.id.first_name);
				holder.lastName = (TextView) convertView.findViewById(R.id.last_name);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.online = (ImageView) convertView.findViewById(R.id.online);
				holder.mobile = (ImageView) convertView.findViewById(R.id.mobile);

				convertView.setTag(holder);
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ar user = (ar) getItem(position);
		holder.firstName.setText(user.getName());
		// The item is stored as the name view's tag so the listeners can look it up from the row
		// view they receive.
		holder.firstName.setTag(user);
		holder.lastName.setText(user.getRealname());

		// The online icon is set both ways on every bind, so a recycled row never keeps the last
		// item's state.
		holder.online.setVisibility(user.isSubscriber() ? View.VISIBLE : View.GONE);

		final String url = user.getImageURL();

		// When the URL is null the image is cleared, so a recycled row drops the previous
		// friend's photo.
		if (url != null) {
			// load the friend's image
			ImageLoader.getInstance().displayImage(url, holder.image, mImageLoadOptions);
		} else {
			holder.image.setImageDrawable(null);
		}

		if (convertView != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					ar user = (ar) holder.firstName.getTag();
					if (mItemClickListener != null) {
						// The position is found again with getPosition, which searches the
						// adapter's items for the tagged one, instead of using the position
						// captured at bind time.
						mItemClickListener.onItemClick(getPosition(user), user);
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override public boolean onLongClick(View v) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					ar user = (ar) holder.firstName.getTag();
					if (mItemClickListener != null) {
						mItemClickListener.onItemLongClick(getPosition(user));
					}
					// Returning true consumes the long press, so the plain click listener does not
					// fire after it.
					return true;
				}
			});

		}

		return convertView;
	}

}
