/*
 * Shows search results of type a_2 as rows with name, artist and a large cover, and opens the
 * AlbumInside screen for the tapped row. getView binds each item and stores it in the title tag.
 * The row's click handler reads the item back and passes it to showAlbum.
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

public class SearchAlbumListAdapter extends ArrayAdapter<a_2> {

    private final int mLayoutResourceId;
    private DisplayImageOptions mImageLoadOptions;

    public SearchAlbumListAdapter(final Context context, final int layoutResourceId, Collection<a_2> collection) {
        // The cast needs the collection to be a List at runtime; any other Collection throws
        // ClassCastException here.
        super(context, layoutResourceId, (List<a_2>)collection);
        mLayoutResourceId = layoutResourceId;
        // Covers are scaled to fit the view exactly, cached in memory and on disk, and show
        // album_cover_empty while loading.
        mImageLoadOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.album_cover_empty)
                .build();
    }

    /**
     * Opens AlbumInside with the album's getMbid(), getName() and getArtist() values passed as extras under "id",
     * "album" and "artist".
     */
    final void showAlbum(a_2 album) {
        // getContext() is the hosting Activity, since getView casts it, so startActivity needs no
        // new-task flag.
        Intent intent = new Intent(getContext(), AlbumInside.class);
        intent.putExtra("id", album.getMbid());
        intent.putExtra("album", album.getName());
        intent.putExtra("artist", album.getArtist());
        getContext().startActivity(intent);
    }

    /**
     * A recycled row keeps its ViewHolder; the title, artist, image and click handler are rebound
     * for every position.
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
                holder.artist = (TextView) v.findViewById(R.id.list_item_artist);
                holder.image = (ImageView) v.findViewById(R.id.list_item_album_image);
                v.setTag(holder);
            }
        } else {
            holder = (ViewHolder) v.getTag();
        }

        a_2 album = getItem(position);

        holder.title.setText(album.getName());
        holder.title.setTag(album);
        holder.artist.setText(album.getArtist());

        String image = album.getImageURL(ImageSize.LARGE);

        // The image loader loads the cover, so getView returns before it is shown and the loading
        // placeholder fills that gap.
        ImageLoader.getInstance().displayImage(image, holder.image, mImageLoadOptions);
        if (v != null) {
            // A tap is the only interaction here, with no long-press handler; it reads the item
            // from the title tag and opens its album.
            v.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         ViewHolder holder = (ViewHolder) v.getTag();
                                         a_2 album = (a_2) holder.title.getTag();
                                         showAlbum(album);
                                     }
                                 });
        }

        return v;
    }

    static class ViewHolder {
        TextView title;
        TextView artist;
        ImageView image;

    }
}
