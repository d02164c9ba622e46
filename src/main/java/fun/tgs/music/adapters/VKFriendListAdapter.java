/*
 * Shows VK friends as VKApiUserFull objects, one per row, with first and last name, avatar and
 * online markers, and reports taps to a listener. getView reuses row views through a ViewHolder.
 * It loads the avatar from the photo_100 URL with Universal Image Loader, using options built once
 * in the constructor. It stores the user on the first-name view so the click handlers can recover
 * which friend a row shows.
 */
package fun.tgs.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.vk.sdk.api.model.VKApiUserFull;

import fun.tgs.music.R;

public class VKFriendListAdapter extends ArrayAdapter {

    private final int mLayoutResourceId;
    /**
     * Built once and shared by every avatar load: images are scaled to fit the view exactly and
     * cached both in memory and on disk.
     */
    private DisplayImageOptions mImageLoadOptions;

    public VKFriendListAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        mLayoutResourceId = layoutResourceId;

        mImageLoadOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder();
            if (row != null) {
                holder.firstName = (TextView) row.findViewById(R.id.friend_first_name);
                holder.lastName = (TextView) row.findViewById(R.id.friend_last_name);
                holder.image = (ImageView) row.findViewById(R.id.friend_avatar);
                holder.online = (ImageView) row.findViewById(R.id.friend_online);
                holder.mobile = (ImageView) row.findViewById(R.id.friend_mobile);

                row.setTag(holder);
            }
        } else {
            holder = (ViewHolder) row.getTag();
        }

        VKApiUserFull user = (VKApiUserFull) getItem(position);
        holder.firstName.setText(user.first_name);
        // Both click handlers read this tag back to get the friend.
        holder.firstName.setTag(user);

        holder.lastName.setText(user.last_name);
        // A user with online_mobile set shows only the mobile icon, a user online without it shows
        // only the dot, and any other user shows neither.
        holder.online.setVisibility((user.online && !user.online_mobile) ? View.VISIBLE : View.GONE);
        holder.mobile.setVisibility(user.online_mobile ? View.VISIBLE : View.GONE);

        String photo = user.photo_100;

        // When photo_100 is null no load is started and the image is cleared, so a recycled row
        // drops the previous user's avatar.
        if (photo != null) {
            ImageLoader.getInstance().displayImage(photo, holder.image, mImageLoadOptions);
        } else {
            holder.image.setImageDrawable(null);
        }

        if (row != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // This holds the friend stored on the first-name tag. Its position is looked up
                    // again at click time.
                    VKApiUserFull friend = (VKApiUserFull) ((ViewHolder) view.getTag()).firstName.getTag();

                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(getPosition(friend), friend);
                    }
                }
            });

            // Returning true consumes the long press, so no click follows it.
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    VKApiUserFull friend = (VKApiUserFull) ((ViewHolder) view.getTag()).firstName.getTag();

                    if (mItemClickListener != null) {
                        mItemClickListener.onItemLongClick(getPosition(friend));
                    }
                    return true;
                }
            });
        }

        return row;
    }

    /**
     * Only one listener is kept: a later call replaces it, and passing null stops the callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    static class ViewHolder {
        ImageView online;
        ImageView mobile;
        ImageView image;
        TextView firstName;
        TextView lastName;
    }

    /**
     * Declared after its uses. It is null until setOnItemClickListener is called and is checked
     * before each callback.
     */
    protected OnItemClickListener mItemClickListener;

    /**
     * The position comes from ArrayAdapter.getPosition on the tagged friend, giving -1 if that
     * friend is no longer in the adapter.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, VKApiUserFull friend);
        public void onItemLongClick(int position);
    }
}
