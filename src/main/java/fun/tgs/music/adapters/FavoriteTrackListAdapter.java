/*
 * Shows track rows with image, name, artist, formatted play time, a play icon and a progress bar,
 * and keeps the player state of the list. play sends intents to a service: a new item starts with
 * the URL action, and clicking the selected item again pauses or resumes it. mSelectedTrack marks
 * the highlighted row, mIsPaused picks its colour, mLoadingPosition picks the row that shows a
 * progress bar, and mPreviousLoadingPosition is where getNextTrack counts from. Each state change
 * calls notifyDataSetChanged so the rows are redrawn.
 */
package fun.tgs.music.adapters;

import a.a.a.an;
import de.umass.lastfm.ImageSize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.R;
import fun.tgs.music.tools.Tools;

import java.util.Collection;
import java.util.List;

public class FavoriteTrackListAdapter extends ArrayAdapter<an> {
	private final int mLayoutResourceId;
	/**
	 * -1 means no row shows its progress bar; setProgressBar sets it and clearProgressBar resets
	 * it.
	 */
	private int mLoadingPosition = -1;
	/**
	 * Base for getNextTrack, set by setProgressBar and by play once a track is selected; it starts
	 * at -1, so the first next is position 0.
	 */
	private int mPreviousLoadingPosition = -1;
	private DisplayImageOptions mImageLoadOptions;
	/**
	 * Set only when play sends a URL to the player; while it is null, getPreviousTrack starts from
	 * the last item.
	 */
	private an mSelectedTrack;
	/**
	 * Set by pause and cleared by play and setPlayStatus; it picks the highlight colour and
	 * decides whether clicking the selected row resumes it or pauses it.
	 */
	private boolean mIsPaused;
	protected OnItemClickListener mItemClickListener;

	public interface OnItemClickListener {
		public void onItemClick(int position, an track);
		public void onItemLongClick(int position);
	}

	/**
	 * Expects a row from getView whose holder's title carries the item bound last.
	 */
	final an getTrack(View v) {
		FavoriteTrackViewHolder holder = (FavoriteTrackViewHolder)v.getTag();
		return (an)holder.title.getTag();
	}

	public FavoriteTrackListAdapter(Context context, int layoutResourceId, Collection<an> data) {
		// The collection must be a List, because it is cast.
		super(context, layoutResourceId, (List)data);
		mLayoutResourceId = layoutResourceId;
		mImageLoadOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.album_cover_empty)
			.build();
	}

	public void clearProgressBar() {
		mLoadingPosition = -1;
		notifyDataSetChanged();
	}
	
	/**
	 * Example: with 5 items and a base of 4, position 5 is out of range and wraps to 0; a base of
	 * -1 gives position 0. playNext calls it only when the list has items.
	 */
	public an getNextTrack() {
		int position = mPreviousLoadingPosition + 1;
		if (getCount() <= position) {
			position = 0;
		}
		return getItem(position);
	}

	/**
	 * Without a selection it returns the last item, or null when the list is empty. Example: with
	 * 5 items and the selection at 2, it returns item 1. If the selected item is no longer in the
	 * list, getPosition gives -1 and the last item is returned.
	 */
	public an getPreviousTrack() {
		int position = 0;
		if (getCount() != 0) {
			position = getCount() - 1;
		}

		an track = null;
		if (mSelectedTrack == null) {
			if (getCount() > 0) {
				track = getItem(position);
			}
		}
		else {
			// wraps around to the last track when the first one is selected
			int selectedPosition = getPosition(mSelectedTrack);
			if (selectedPosition - 1 >= 0) {
				position = selectedPosition - 1;
			}
			track = getItem(position);
		}

		return track;
	}

	public an getSelectedTrack() {
		return mSelectedTrack;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		FavoriteTrackViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder = new FavoriteTrackViewHolder();
			if (row != null) {
				holder.logo = (ImageView)row.findViewById(R.id.image);
				holder.play = (ImageView)row.findViewById(R.id.play);
				holder.title = (TextView)row.findViewById(R.id.track_name);
				holder.artist = (TextView)row.findViewById(R.id.track_artist);
				holder.date = (TextView)row.findViewById(R.id.track_date);
				holder.trackProgress = (ProgressBar)row.findViewById(R.id.track_progress);
				row.setTag(holder);
			}
		}
		else {
			holder = (FavoriteTrackViewHolder)row.getTag();
		}

		an track = getItem(position);
		holder.title.setText(track.getName());
		holder.title.setTag(track);
		holder.artist.setText(track.getArtist());
		holder.date.setText(Tools.toHumanSimpleDate(track.getPlayedWhen()));

		// load bitmap
		String imageURl = track.getImageURL(ImageSize.LARGE);
		ImageLoader.getInstance().displayImage(imageURl, holder.logo, mImageLoadOptions);
		// Play icon background depends on track.hasUri().
		holder.play.setBackgroundResource(track.hasUri() ? R.drawable.icon_action_pause : R.drawable.icon_action_play);

		// Only the row at mLoadingPosition shows its bar; every other path hides it, so a reused
		// row does not keep a bar from an earlier position.
		if (mLoadingPosition != -1) {
			if (position == mLoadingPosition) {
				holder.trackProgress.setVisibility(View.VISIBLE);
			}
			else {
				holder.trackProgress.setVisibility(View.GONE);
			}
		}
		else {
			holder.trackProgress.setVisibility(View.GONE);
		}

		if (row != null) {
			// Fresh listeners on each bind read the item from the tags, so a reused row reports
			// its current item.
			row.setOnClickListener(new FavoriteTrackClickListener(this));
			row.setOnLongClickListener(new FavoriteTrackLongClickListener(this));

			// The selected row gets a highlight colour that differs when paused, and shows the
			// play icon either way.
			if (mSelectedTrack != null && getPosition(mSelectedTrack) == position) {
				if (mIsPaused) {
					holder.play.setVisibility(View.VISIBLE);
					row.setBackgroundColor(getContext().getResources().getColor(R.color.player_tile_pause));	
				}
				else {
					holder.play.setVisibility(View.VISIBLE);
					row.setBackgroundColor(getContext().getResources().getColor(R.color.player_tile_play_selected));
				}
			}
			else {
				holder.play.setVisibility(View.GONE);
				// Unselected rows go back to the drawable background, which replaces any colour
				// set while the view showed the selected position.
				row.setBackgroundResource(R.drawable.item_playlist_track);
			}
		}
		return row;
	}

	/**
	 * Only changes how the selected row is drawn; no intent is sent to the player.
	 */
	public void pause() {
		mIsPaused = true;
		notifyDataSetChanged();
	}

	/**
	 * Example: with B selected and playing, play(B) sends PAUSE and keeps the selection. play(B)
	 * while paused sends PLAY. play(C) sends the URL action with C's getUri() and selects C. When
	 * the URI is null, nothing is sent and the old selection stays.
	 */
	public void play(an track) {
		boolean play = true;

		if (mSelectedTrack != null) {
			int selectedPosition = getPosition(mSelectedTrack);
			int trackPosition = getPosition(track);
			// Recorded before the branch, so getNextTrack counts from the clicked position even
			// when the call only pauses or resumes.
			mPreviousLoadingPosition = trackPosition;
			if (mIsPaused) {
				if (selectedPosition == trackPosition) {
					// resume playing
					getContext().startService(new Intent("fun.tgs.music.player.action.PLAY"));
					play = false;
				}
			}
			else {
				if (selectedPosition == trackPosition) {
					getContext().startService(new Intent("fun.tgs.music.player.action.PAUSE"));
					play = false;
				}
			}
		}

		if (play) {
			String url = track.getUri();
			if (url != null) {
				// player
				Intent player = new Intent("fun.tgs.music.player.action.URL");
				player.setData(Uri.parse(url));
				player.putExtra("track_name", track.getName());
				player.putExtra("track_artist", track.getArtist());
				player.putExtra("track_image", "");
				getContext().startService(player);
				mSelectedTrack = track;
			}
		}

		// Cleared on every path, including after PAUSE, so the selected row is drawn in the
		// playing colour until pause() is called.
		mIsPaused = false;
		notifyDataSetChanged();
	}

	/**
	 * Goes through the click listener instead of calling play, so the caller handles next exactly
	 * like a row click; nothing happens without a listener or items.
	 */
	public void playNext() {
		if (mItemClickListener != null && getCount() > 0) {
			an track = getNextTrack();
			mItemClickListener.onItemClick(getPosition(track), track);
		}
	}

	public void playPrevious() {
		if (mItemClickListener != null && getCount() > 0) {
			an track = getPreviousTrack();
			mItemClickListener.onItemClick(getPosition(track), track);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Marks the selected row as playing without sending any intent.
	 */
	public void setPlayStatus() {
		mIsPaused = false;
		notifyDataSetChanged();
	}

	/**
	 * Also sets the base for getNextTrack, so next after a loading row at 3 is row 4.
	 */
	public void setProgressBar(int position) {
		mLoadingPosition = position;
		mPreviousLoadingPosition = position;
		notifyDataSetChanged();
	}
}
