/*
 * Shows d items as rows with a name and a large image, and opens the ArtistInfo screen for the
 * tapped row. getView stores each bound item in the title view's tag, and the click handler reads
 * it back and passes it to showArtist.
 */
package fun.tgs.music.adapters;

import a.a.a.d;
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

import fun.tgs.music.ArtistInfo;
import fun.tgs.music.R;

import java.util.Collection;
import java.util.List;

public class SearchArtistListAdapter extends ArrayAdapter<d> {

    private final int mLayoutResourceId;
    private DisplayImageOptions mImageLoadOptions;

    public SearchArtistListAdapter(final Context context, final int layoutResourceId, Collection<d> collection) {
        // The cast needs the collection to be a List at runtime; any other Collection throws
        // ClassCastException here.
        super(context, layoutResourceId, (List<d>)collection);
        mLayoutResourceId = layoutResourceId;
        mImageLoadOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.album_cover_empty)
                .build();
    }

    /**
     * Opens ArtistInfo with the artist's getName() value as the "artist" extra. This is the same value
     * that is shown as the row title.
     */
    final void showArtist(d artist) {
        Intent intent = new Intent(getContext(), ArtistInfo.class);
        intent.putExtra("artist", artist.getName());
        getContext().startActivity(intent);
    }

    /**
     * Only the title and image are bound, and the holder caches nothing else, so other views in
     * the layout keep their inflated state.
     */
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
                holder.image = (ImageView) v.findViewById(R.id.list_item_album_image);
                v.setTag(holder);
            }
        } else {
            holder = (ViewHolder) v.getTag();
        }

        d artist = getItem(position);

        holder.title.setText(artist.getName());

        // The tag moves with the recycled row, so the click handler opens the item now shown
        // rather than the one first bound there.
        holder.title.setTag(artist);

        String image = artist.getImageURL(ImageSize.LARGE);

        // Uses the constructor's options: scaled exactly, cached in memory and on disk, and
        // album_cover_empty while loading.
        ImageLoader.getInstance().displayImage(image, holder.image, mImageLoadOptions);
        if (v != null) {
            // A tap is the only interaction; no long-press handler is set.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    d artist = (d) holder.title.getTag();
                    showArtist(artist);
                }
            });
        }

        return v;
    }

    static class ViewHolder {
        TextView title;
        ImageView image;

    }
}
