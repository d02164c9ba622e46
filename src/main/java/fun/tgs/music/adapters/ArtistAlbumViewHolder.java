/*
 * Caches a row's title and cover views so reused rows skip the lookups.
 */
package fun.tgs.music.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ArtistAlbumViewHolder {
	TextView title;
	ImageView image;
}
