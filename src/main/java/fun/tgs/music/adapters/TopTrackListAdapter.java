/*
 * Binds top-chart tracks to list rows with a combined "name - artist" title, an image, a play
 * button, a loading spinner and a checked-selection marker. Row taps, the play button, the
 * selection marker and next or previous steps all end in the registered OnItemClickListener with
 * the track and its adapter position. play() starts the player service with a URL, PAUSE or PLAY
 * intent and records the selected track. play(), pause(), setPlayStatus(), setProgressBar() and
 * clearProgressBar() change the shared state and call notifyDataSetChanged() so rows redraw.
 * Checked rows are kept in a SparseBooleanArray keyed by position and shown the next time each row
 * is bound.
 */
package fun.tgs.music.adapters;

import a.a.a.an;
import de.umass.lastfm.ImageSize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.R;

import java.util.Collection;
import java.util.List;

/**
 * The context must be an Activity, because getView() takes its layout inflater from it.
 */
public class TopTrackListAdapter extends ArrayAdapter {
    /**
     * View holder class.
     *
     */
    static class ViewHolder {
        /**
         * Play track.
         */
        Button play;
        /**
         * Title.
         */
        TextView title;
        /**
         * Image.
         */
        ImageView image;
        /**
         * Selected track item.
         */
        View selection;
        /**
         * Track progress.
         */
        ProgressBar trackProgress;
    }

    /**
     * Layout inflated for each new row in getView().
     */
    private final int mLayoutResourceId;

    /**
     * Keyed by adapter position, not by track, so an entry stays on its index if the list changes.
     * getView() reads it, and a missing key counts as unchecked.
     */
    private SparseBooleanArray mCheckedItemPositions;

    /**
     * Set only when play() sends a URL intent; getView() highlights its row and getPreviousTrack()
     * counts back from it.
     */
    private an mSelectedTrack;

    /**
     * Shared by every row: exact scaling, memory and disk caching, and default_image while a row's
     * image loads.
     */
    private DisplayImageOptions mImageLoadOptions;

    protected OnItemClickListener mItemClickListener;

    /**
     * Set only by pause() and cleared by play() and setPlayStatus(); the playing row uses it to
     * choose between the focus colour and transparent.
     */
    private boolean mIsPaused;

    /**
     * -1 for mLoadingPosition means no spinner; mPreviousLoadingPosition starting at -1 makes the
     * first "next" position 0.
     */
    private int mLoadingPosition = -1, mPreviousLoadingPosition = -1;

    public TopTrackListAdapter(final Context context, final int layoutResourceId,
                               final Collection objects) {
        // The collection is cast to List, so it must actually be a List or construction fails with
        // a ClassCastException.
        super(context, layoutResourceId, (List) objects);

        mLayoutResourceId = layoutResourceId;
        mCheckedItemPositions = new SparseBooleanArray();

        mImageLoadOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.default_image).build();
    }

    /**
     * Works only on a cell made by getView(), whose tag is a ViewHolder and whose title tag holds
     * the row's track.
     */
    final an getCellTrack(final View cell) {
        return (an) ((ViewHolder) cell.getTag()).title.getTag();
    }

    /**
     * Clears track progress.
     */
    public void clearProgressBar() {
        // mPreviousLoadingPosition is kept, so "next" still steps on from the last loading row.
        mLoadingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Removes position from selected tracks.
     *
     * @param position
     */
    public void deleteCheckedItem(final int position) {
        // No redraw is requested; the marker disappears the next time the row is bound.
        mCheckedItemPositions.delete(position);
    }

    public SparseBooleanArray getCheckedItemPositions() {
        // Returns the adapter's own map, not a copy, so changes the caller makes show up in later
        // binds.
        return mCheckedItemPositions;
    }

    /**
     * Gets next track.
     *
     * @return
     */
    public an getNextTrack() {
        // With 3 tracks and a previous position of 2, position becomes 3, which is not below the
        // count, so track 0 is returned.
        int position = mPreviousLoadingPosition + 1;
        if (getCount() <= position) {
            position = 0;
        }
        return (an) getItem(position);
    }

    /**
     * Gets previous track.
     *
     * @return
     */
    public an getPreviousTrack() {
        // The last index is the fallback both with no selection and when the selected track is
        // first; with 4 tracks, a selection at 0 gives 3 and one at 2 gives 1.
        int position = (getCount() == 0) ? 0 : getCount() - 1;

        an track = null;
        // Returns null only when nothing is selected and the list is empty.
        if (mSelectedTrack == null) {
            if (getCount() > 0) {
                track = (an) getItem(position);
            }
        } else {
            // Wraps around to the last track.
            final int selectedPosition = getPosition(mSelectedTrack);
            if (selectedPosition - 1 >= 0) {
                position = selectedPosition - 1;
            }

            track = (an) getItem(position);
        }

        return track;
    }

    public an getSelectedTrack() {
        return mSelectedTrack;
    }

    @Override
    public View getView(final int position, View cell, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A null cell means nothing is being recycled, so a new row is inflated and its holder is
        // stored on its tag.
        if (cell == null) {
            final LayoutInflater inflater = ((Activity) getContext())
                    .getLayoutInflater();
            cell = inflater.inflate(mLayoutResourceId, parent, false);
            viewHolder = new ViewHolder();
            // Row view holder.
            if (cell != null) {
                viewHolder.play = (Button) cell.findViewById(R.id.btnPlay);
                viewHolder.title = (TextView) cell.findViewById(R.id.title);
                viewHolder.image = (ImageView) cell.findViewById(R.id.image);
                viewHolder.selection = cell.findViewById(R.id.selectedItem);
                viewHolder.trackProgress = (ProgressBar) cell
                        .findViewById(R.id.trackProgress);

                cell.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) cell.getTag();
        }

        // Set content
        an track = (an) getItem(position);

        viewHolder.title.setText(track.getName() + " - " + track.getArtist());
        // Tagging the title with the current track lets the row listeners find the right track
        // even after recycling.
        viewHolder.title.setTag(track);
        // Display image.
        final String imageUrl = track.getImageURL(ImageSize.LARGE);
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.image, mImageLoadOptions);

        // Progress bar
        if (mLoadingPosition != -1) {
            // Only the row equal to mLoadingPosition shows the spinner; every other row hides it.
            viewHolder.trackProgress
                    .setVisibility((position == mLoadingPosition) ? View.VISIBLE
                            : View.GONE);
        } else {
            viewHolder.trackProgress.setVisibility(View.GONE);
        }

        if (cell != null) {
            // Button click event
            viewHolder.play.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The click is handed to the button's direct parent, so it reaches the row
                    // listener below only when the button sits directly inside the row view.
                    if (v.getParent() != null) {
                        ((View) v.getParent()).performClick();
                    }
                }
            });
            // Register a callback.
            cell.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View cell) {
                    // The track comes from the clicked cell's holder, not from this bind's
                    // position, which may be stale after recycling.
                    final an track = getCellTrack(cell);
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(getPosition(track), track);
                    }
                }
            });

            cell.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(final View cell) {
                    if (mItemClickListener != null) {
                        final an track = getCellTrack(cell);
                        mItemClickListener.onItemLongClick(getPosition(track),
                                track);
                    }
                    // Returning true consumes the long press even with no listener, so no ordinary
                    // click follows.
                    return true;
                }
            });



            // Selected item.
            final boolean isChecked = mCheckedItemPositions.get(position, false);
            // The track goes on the selection view because its listener reads the track from the
            // view it is given, not from the row.
            viewHolder.selection.setTag(track);
            viewHolder.selection
                    .setVisibility((isChecked) ? View.VISIBLE : View.GONE);
            // Click on item.
            viewHolder.selection.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View cell) {
                    final an track = (an) cell.getTag();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(getPosition(track), track);
                    }
                }
            });

            // Playing track.
            if (mSelectedTrack != null
                    && getPosition(mSelectedTrack) == position) {
                // Current tracks
                if (mIsPaused) {
                    // The paused playing row keeps the play button visible and uses the focus
                    // colour.
                    viewHolder.play.setVisibility(View.VISIBLE);
                    cell.setBackgroundColor(getContext().getResources().getColor(
                            R.color.focus));
                } else {
                    viewHolder.play.setVisibility(View.VISIBLE);
                    // While playing, the selected row keeps its play button but has a transparent
                    // background.
                    cell.setBackgroundColor(getContext().getResources().getColor(
                            android.R.color.transparent));
                }
            } else {
                // Every other row hides the play button and gets the selector back, clearing any
                // colour a recycled row carried.
                viewHolder.play.setVisibility(View.GONE);
                // Background selector.
                cell.setBackgroundResource(R.drawable.selected_cell);
            }
        }
        return cell;
    }

    /**
     * Notifies pause status.
     */
    public void pause() {
        mIsPaused = true;
        // Setting the flag and redrawing switches the selected row to the focus colour.
        notifyDataSetChanged();
    }

    /**
     * Plays track.
     *
     * @param track
     */
    public void play(final an track) {
        // needStart stays true only when a URL intent should go out. Touching the selected track again
        // toggles pause or resume instead.
        boolean needStart = true;
        // Before anything is selected, needStart stays true and the URL path runs without updating
        // mPreviousLoadingPosition.
        if (mSelectedTrack != null) {
            final int oldPosition = getPosition(mSelectedTrack);
            final int newPosition = getPosition(track);

            // Recording the requested position here makes the next "next" step follow it.
            mPreviousLoadingPosition = newPosition;
            if (mIsPaused) {
                // Resume.
                if (oldPosition == newPosition) {
                    getContext().startService(
                            new Intent("fun.tgs.music.player.action.PLAY"));
                    needStart = false;
                }
            } else {
                // Pause.
                if (oldPosition == newPosition) {
                    getContext().startService(
                            new Intent("fun.tgs.music.player.action.PAUSE"));
                    needStart = false;
                }
            }
        }

        // Play new track.
        if (needStart) {
            // If the track has no URI nothing is started and mSelectedTrack is unchanged; the
            // paused flag is still cleared below.
            final String url = track.getUri();
            if (url != null) {
                final Intent i = new Intent("fun.tgs.music.player.action.URL");
                i.setData(Uri.parse(url));
                i.putExtra("track_name", track.getName());
                i.putExtra("track_artist", track.getArtist());
                // The image extra carries the track's extra-large image URL, unlike the row image,
                // which loads the large size.
                i.putExtra("track_image", track.getImageURL(ImageSize.EXTRALARGE));

                getContext().startService(i);

                mSelectedTrack = track;
            }
        }

        // Cleared on every path, including the one that sent PAUSE.
        mIsPaused = false;
        // Notify update.
        notifyDataSetChanged();
    }

    /**
     * Plays next track.
     */
    public void playNext() {
        // The guard stops next from being picked with no listener or an empty list, where
        // getItem() would have nothing to return.
        if (mItemClickListener != null && getCount() > 0) {
            final an track = getNextTrack();
            // Next goes through the listener, so it follows the same path as a user tap. Nothing
            // happens while no listener is set or the list is empty.
            mItemClickListener.onItemClick(getPosition(track), track);
        }
    }

    /**
     * Plays previous track.
     */
    public void playPrevious() {
        if (mItemClickListener != null && getCount() > 0) {
            final an track = getPreviousTrack();
            // Previous uses the same listener path as a user tap.
            mItemClickListener.onItemClick(getPosition(track), track);
        }
    }

    /**
     * Define if an item is checked or not.
     *
     * @param position
     * @param isChecked
     */
    public void setItemChecked(final int position, final boolean isChecked) {
        // No redraw is requested; the marker changes on the row's next bind.
        mCheckedItemPositions.put(position, isChecked);
    }

    /**
     * Sets the listener for item clicks.
     *
     * @param clickListener
     */
    public void setOnItemClickListener(final OnItemClickListener clickListener) {
        // With a null listener, taps, the selection marker, next and previous all do nothing.
        mItemClickListener = clickListener;
    }

    /**
     * Notifies play status.
     */
    public void setPlayStatus() {
        mIsPaused = false;
        // Clears the paused flag so the playing row redraws with its playing background.
        notifyDataSetChanged();
    }

    /**
     * Sets track progress.
     *
     * @param position
     */
    public void setProgressBar(final int position) {
        // Both values are set, so the spinner shows on this row and "next" becomes position plus
        // one.
        mLoadingPosition = position;
        mPreviousLoadingPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Selected item click listener interface.
     *
     */
    public interface OnItemClickListener {

        void onItemClick(int position, an track);

        void onItemLongClick(int position, an track);

    }

}
