/*
 * Binds PlaylistItem entries to rows with a title, an optional artist line and an image chosen by
 * the item's kind, and forwards taps and long taps to a listener. Local items and VK items hide
 * the artist line, and other remote items show the artist and load their cover URL through the
 * image loader. The bound item is stored in the title view's tag, so the click handlers read the
 * current item of a recycled row.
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

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.R;
import fun.tgs.music.tools.PlaylistItem;

public class PlaylistAdapter extends ArrayAdapter<PlaylistItem> {

    protected PlaylistAdapter.OnItemClickListener mItemClickListener;
    private final int mLayoutResourceId;
    private DisplayImageOptions mImageLoadOptions;

    public PlaylistAdapter(final Context context, final int layoutResourceId) {
        super(context, layoutResourceId);
        mLayoutResourceId = layoutResourceId;
        // No loading placeholder is set here, so the null-URL and local branches below set
        // album_cover_empty themselves.
        mImageLoadOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        View v = view;
        ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            v = inflater.inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder();
            if (v != null) {
                holder.title = (TextView) v.findViewById(R.id.playlist_title);
                holder.artist = (TextView) v.findViewById(R.id.list_item_artist);
                holder.image = (ImageView) v.findViewById(R.id.list_item_album_image);
                v.setTag(holder);
            }
        } else {
            holder = (ViewHolder) v.getTag();
        }

        PlaylistItem item = getItem(position);

        holder.title.setText(item.getTitle());
        holder.title.setTag(item);

        // Three cases: a remote VK item gets the fixed logo and no artist; other remote items show
        // the artist and a cover; non-remote items show only the empty cover. Each branch sets
        // both the image and the artist visibility, which a recycled row needs.
        if (item.isRemote()) {
            if (item.isVK()) {
                holder.image.setImageResource(R.drawable.vk_logo_100);
                holder.artist.setVisibility(View.GONE);
            } else {
                holder.artist.setText(item.getArtist());
                holder.artist.setVisibility(View.VISIBLE);
                String imageURL = item.getImageURL();
                // With a null URL no load is started and the row shows the empty cover.
                if (imageURL != null) {
                    ImageLoader.getInstance().displayImage(imageURL, holder.image, mImageLoadOptions);
                } else {
                    holder.image.setImageResource(R.drawable.album_cover_empty);
                }
            }
        } else {
            holder.artist.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.album_cover_empty);
        }

        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // The item comes from the tag at click time rather than
                                         // the captured position, so it matches what the recycled
                                         // row now shows.
                                         ViewHolder holder = (ViewHolder) v.getTag();
                                         PlaylistItem item = (PlaylistItem) holder.title.getTag();
                                         if (mItemClickListener != null) {
                                             mItemClickListener.onItemClick(
                                                     getPosition(item), item);
                                         }
                                     }
                                 });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    PlaylistItem item = (PlaylistItem) holder.title.getTag();
                    if (mItemClickListener != null) {
                        // Only the position is passed, so the listener has to look the item up
                        // itself; getPosition gives -1 if the item is no longer in the adapter.
                        mItemClickListener.onItemLongClick(
                                getPosition(item));
                    }
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }

        return v;
    }

    public void setOnItemClickListener(final PlaylistAdapter.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    static class ViewHolder {
        TextView title;
        TextView artist;
        ImageView image;

    }

    /**
     * A click passes both the position and the item; a long click passes the position alone.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, PlaylistItem item);
        public void onItemLongClick(int position);
    }
}
