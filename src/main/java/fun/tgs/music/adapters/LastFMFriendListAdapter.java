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

import com.a.a.b.a.e;
import com.a.a.b.d_2;
import com.a.a.b.f_2;
import com.a.a.b.g_2;

import fun.tgs.music.R;

/**
 * Rows show a friend's names, an online marker and a photo. Clicks are passed to
 * mItemClickListener with the item's current adapter position.
 */
public class LastFMFriendListAdapter extends ArrayAdapter {
	private final int mLayoutResourceId;
	protected OnItemClickListener mItemClickListener;
	private d_2 mImageLoadOptions;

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

		// The same load options are reused for every row so each image request does not rebuild
		// them.
		mImageLoadOptions = new f_2().a(e.EXACTLY).a(true).b(true).a();
	}

	public interface OnItemClickListener {
		void onItemClick(int position, ar user);

		void onItemLongClick(int position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// The context must be an Activity, or this cast throws.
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
		holder.firstName.setText(user.a());
		// The item is stored on the title view so the click handlers, which share the row's
		// ViewHolder tag, read whichever item is bound now rather than the one bound when the
		// listener was created.
		holder.firstName.setTag(user);
		holder.lastName.setText(user.b());

		holder.online.setVisibility(user.d() ? View.VISIBLE : View.GONE);

		final String url = user.e();

		// When the URL is null the image is cleared, so a recycled row drops the previous
		// friend's photo.
		if (url != null) {
			// load the friend's image
			g_2.a().a(url, holder.image, mImageLoadOptions);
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
						// The position is looked up again at click time, so it matches the list
						// even after items move.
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
					// Returning true consumes the long press, so no plain click follows it.
					return true;
				}
			});

		}

		return convertView;
	}

}
