/*
 * Caches a row's title and image views so reused rows skip the lookups.
 */
package fun.tgs.music.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ArtistViewHolder {
	TextView title;
	ImageView image;
}
