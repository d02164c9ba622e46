package fun.tgs.music.adapters;

import a.a.a.d;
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

import fun.tgs.music.ArtistInfo;
import fun.tgs.music.R;

import java.util.Collection;
import java.util.List;

/**
 * Adapter for artist search results. The constructor casts the collection to List and throws if it
 * is any other Collection type.
 */
public class SearchArtistListAdapter extends ArrayAdapter<d> {

    private final int mLayoutResourceId;
    private d_2 mImageLoadOptions;

    public SearchArtistListAdapter(final Context context, final int layoutResourceId, Collection<d> collection) {
        super(context, layoutResourceId, (List<d>)collection);
        mLayoutResourceId = layoutResourceId;
        mImageLoadOptions = new f_2()
                .a(e.EXACTLY)
                .b(true)
                .a(true)
                .a(R.drawable.album_cover_empty)
                .a();
    }

    /**
     * Opens ArtistInfo with the artist's g() value as the "artist" extra. This is the same value
     * that is shown as the row title.
     */
    final void showArtist(d artist) {
        Intent intent = new Intent(getContext(), ArtistInfo.class);
        intent.putExtra("artist", artist.g());
        getContext().startActivity(intent);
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
                holder.image = (ImageView) v.findViewById(R.id.list_item_album_image);
                v.setTag(holder);
            }
        } else {
            holder = (ViewHolder) v.getTag();
        }

        d artist = (d) getItem(position);

        holder.title.setText(artist.g());

        // The tag lets the click handler find the artist bound to a recycled row.
        holder.title.setTag(artist);

        String image = artist.a(t.LARGE);

        g_2.a().a(image, holder.image, mImageLoadOptions);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    d track = (d) holder.title.getTag();
                    showArtist(track);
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
