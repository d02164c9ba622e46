/*
 * Caches a row's title, cover image and selection views for reuse.
 */
package fun.tgs.music.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {
	TextView title;
	ImageView image;
	View selection;
}
