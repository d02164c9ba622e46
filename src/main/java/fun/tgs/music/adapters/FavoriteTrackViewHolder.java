/*
 * Caches the six views of a track row so reused rows skip the findViewById lookups.
 */
package fun.tgs.music.adapters;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class FavoriteTrackViewHolder {
	ImageView logo;
	ImageView play;
	TextView title;
	TextView artist;
	TextView date;
	ProgressBar trackProgress;
}
