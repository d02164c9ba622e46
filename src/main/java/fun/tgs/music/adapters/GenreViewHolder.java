/*
 * Caches a genre row's info button, title and checkbox for reuse.
 */
package fun.tgs.music.adapters;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

class GenreViewHolder {
	ImageButton info;
	TextView title;
	CheckBox check;
}
