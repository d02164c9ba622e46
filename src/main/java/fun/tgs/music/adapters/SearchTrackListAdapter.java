/*
 * Binds search-result tracks to list rows and keeps the playback state those rows show: the
 * selected track, whether it is paused, and which row shows a loading spinner. Row taps and long
 * taps go to the registered OnItemClickListener, and playNext() and playPrevious() pick a
 * neighbouring track and send it down the same path. play() starts the player service with a URL,
 * PAUSE or PLAY intent and records the selected track. play(), pause(), setPlayStatus(),
 * setProgressBar() and clearProgressBar() change the shared state and call notifyDataSetChanged()
 * so getView() redraws the visible rows. The context must be an Activity for inflation and a
 * SearchResult for the action list.
 */
package fun.tgs.music.adapters;

import a.a.a.an;
import de.umass.lastfm.ImageSize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.R;
import fun.tgs.music.SearchResult;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.Collection;
import java.util.List;

public class SearchTrackListAdapter extends ArrayAdapter {

    /**
     * Holds a row's child views on the cell tag so a recycled row skips findViewById; the title
     * view's tag also carries the row's current track, which getTrack() reads back.
     */
    static class ViewHolder {
        /**
         * Artist image.
         */
        ImageView logo;
        /**
         * Track name.
         */
        TextView title;
        /**
         * Artist name.
         */
        TextView artist;
        /**
         * Listeners.
         */
        TextView listeners;
        /**
         * Play button.
         */
        ImageView play;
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
     * Set only when play() sends a URL intent. getView() highlights its row, and
     * getPreviousTrack() counts back from it.
     */
    private an mSelectedTrack;

    /**
     * Shared by every row: images are scaled exactly to the view, cached in memory and on disk,
     * and default_image shows while loading.
     */
    private DisplayImageOptions mImageLoadOptions;

    /**
     * At most one countdown is live; updateActions() cancels the earlier one so only the latest
     * selection clears the action list.
     */
    private CountDownTimer mTimer;

    protected OnItemClickListener mItemClickListener;

    /**
     * Set only by pause() and cleared by play() and setPlayStatus(); it picks between the focus
     * and selected colours for the playing row.
     */
    private boolean mIsPaused;

    /**
     * mLoadingPosition of -1 means no row shows a spinner; mPreviousLoadingPosition is the base
     * for getNextTrack(), so starting at -1 makes the first "next" position 0.
     */
    private int mLoadingPosition = -1, mPreviousLoadingPosition = -1;

    public SearchTrackListAdapter(Context context, int layoutResourceId,
                                  final Collection objects) {
        // The collection is cast to List, so a Collection that is not a List fails here with a
        // ClassCastException.
        super(context, layoutResourceId, (List) objects);

        mLayoutResourceId = layoutResourceId;

        mImageLoadOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.default_image).build();
    }

    /**
     * Works only on a cell built by getView(), whose tag is a ViewHolder and whose title tag holds
     * the track bound last.
     */
    final an getTrack(final View cell) {
        return (an) ((ViewHolder) cell.getTag()).title.getTag();
    }

    /**
     * Shows the actions for a track and clears them again after ten seconds.
     *
     * @param track
     */
    private void updateActions(final an track) {
        ((SearchResult) getContext()).updateActionList(track);
        // Timer
        if (mTimer != null) {
            // Cancelling first stops an older timer from clearing the action list for a newer
            // track before its own ten seconds are up.
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(10 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                ((SearchResult) getContext()).updateActionList(null);
            }
        };
        mTimer.start();
    }

    /**
     * Clears track progress.
     */
    public void clearProgressBar() {
        // Only the loading marker is reset; mPreviousLoadingPosition is kept so "next" still
        // counts from the last loading row.
        mLoadingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Gets next track.
     *
     * @return
     */
    public an getNextTrack() {
        // Wraps to the start: with 5 tracks and a previous position of 4, position becomes 5,
        // which is not below the count, so track 0 is returned.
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
        // Defaults to the last index, which is used when nothing is selected or the selected track
        // is first; with 5 tracks, a selection at 3 gives 2 and a selection at 0 gives 4.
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
        // A null cell means no row is being recycled, so a new one is inflated and its holder
        // stored on its tag.
        if (cell == null) {
            final LayoutInflater inflater = ((Activity) getContext())
                    .getLayoutInflater();
            cell = inflater.inflate(mLayoutResourceId, parent, false);
            viewHolder = new ViewHolder();
            // Row view holder.
            if (cell != null) {
                viewHolder.logo = (ImageView) cell.findViewById(R.id.image);
                viewHolder.play = (ImageView) cell.findViewById(R.id.btnPlay);

                viewHolder.title = (TextView) cell.findViewById(R.id.title);
                viewHolder.artist = (TextView) cell.findViewById(R.id.artist);
                viewHolder.listeners = (TextView) cell
                        .findViewById(R.id.listeners);
                viewHolder.trackProgress = (ProgressBar) cell
                        .findViewById(R.id.trackProgress);

                cell.setTag(viewHolder);
            }
        } else {
            // A recycled row brings its holder; every view in it is rebound below, so no state
            // from its former position should survive.
            viewHolder = (ViewHolder) cell.getTag();
        }

        // Set content
        final an track = (an) getItem(position);

        viewHolder.title.setText(track.getName());
        // Tagging the title with the bound track lets the click listeners find the row's current
        // track even after the cell is recycled.
        viewHolder.title.setTag(track);
        viewHolder.artist.setText(track.getArtist());
        final int listeners = track.getListeners();
        try {
            // If formatting throws, the error is logged and the listeners text keeps whatever the
            // recycled row last showed.
            viewHolder.listeners.setText(Tools.toHumanBigInteger(listeners));
        } catch (Exception e) {
            // Log error
            Logger.error(getContext(), e);
        }
        // Image URL.
        final String imageUrl = track.getImageURL(ImageSize.LARGE);
        // Display image.
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.logo, mImageLoadOptions);

        // Play/pause button
        viewHolder.play
                .setBackgroundResource((track.hasUri()) ? R.drawable.pause
                        : R.drawable.play);

        // Progress bar
        if (mLoadingPosition != -1) {
            viewHolder.trackProgress
                    .setVisibility((position == mLoadingPosition) ? View.VISIBLE
                            : View.GONE);
        } else {
            viewHolder.trackProgress.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind; they read the track from the cell at click time
        // rather than capturing this position.
        if (cell != null) {
            // Set OnClick event.
            cell.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final an track = getTrack(v);
                    if (mItemClickListener != null) {
                        // getPosition() gives the track's index in the adapter, or -1 if it is no
                        // longer in the list.
                        mItemClickListener.onItemClick(getPosition(track), track);
                    }
                }
            });

            cell.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {
                    if (mItemClickListener != null) {
                        final an track = getTrack(v);
                        mItemClickListener.onItemLongClick(getPosition(track),
                                track);
                    }
                    // Returning true consumes the long press even when no listener is set, so no
                    // normal click follows it.
                    return true;
                }
            });

            // Playing track.
            if (mSelectedTrack != null
                    && getPosition(mSelectedTrack) == position) {
                // Current tracks
                if (mIsPaused) {
                    // The paused row shows the play view too, whatever row it was recycled from.
                    viewHolder.play.setVisibility(View.VISIBLE);
                    cell.setBackgroundColor(getContext().getResources().getColor(
                            R.color.focus));
                } else {
                    viewHolder.play.setVisibility(View.VISIBLE);
                    cell.setBackgroundColor(getContext().getResources().getColor(
                            R.color.selected));
                }
            } else {
                // Rows other than the selected one hide the play view and restore the selector,
                // undoing any highlight a recycled row carried.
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
        // With no selected track yet, needStart stays true and the URL path runs;
        // mPreviousLoadingPosition is not updated on this first play.
        if (mSelectedTrack != null) {
            final int oldPosition = getPosition(mSelectedTrack);
            final int newPosition = getPosition(track);

            // Updating the base here makes "next" step on from the track just asked for.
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
            // A track without a URI starts nothing and leaves mSelectedTrack as it was, though the
            // paused flag below is still cleared.
            final String url = track.getUri();
            if (url != null) {
                final Intent i = new Intent("fun.tgs.music.player.action.URL");
                i.setData(Uri.parse(url));
                i.putExtra("track_name", track.getName());
                i.putExtra("track_artist", track.getArtist());
                i.putExtra("track_image", "");

                getContext().startService(i);

                mSelectedTrack = track;
                // Update action bar.
                updateActions(track);
            }
        }

        // Cleared on every path, including the one that sends PAUSE.
        mIsPaused = false;
        // Notify update.
        notifyDataSetChanged();
    }

    /**
     * Plays next track.
     */
    public void playNext() {
        // Nothing happens while no listener is set or the list is empty, which also keeps
        // getItem() from being called on an empty list.
        if (mItemClickListener != null && getCount() > 0) {
            final an track = getNextTrack();
            // Next and previous go through the listener, not play() directly, so they follow the
            // same path as a user tap. Nothing happens while no listener is set or the list is
            // empty.
            mItemClickListener.onItemClick(getPosition(track), track);
        }
    }

    /**
     * Plays previous track.
     */
    public void playPrevious() {
        if (mItemClickListener != null && getCount() > 0) {
            // Previous is routed through the listener in the same way as next.
            final an track = getPreviousTrack();
            mItemClickListener.onItemClick(getPosition(track), track);
        }
    }

    /**
     * Sets the listener for item clicks.
     *
     * @param clickListener
     */
    public void setOnItemClickListener(
            final OnItemClickListener clickListener) {
        // A null listener turns off row taps, long taps, next and previous.
        mItemClickListener = clickListener;
    }

    /**
     * Notifies play status.
     */
    public void setPlayStatus() {
        mIsPaused = false;
        notifyDataSetChanged();
    }

    /**
     * Sets track progress.
     *
     * @param position
     */
    public void setProgressBar(final int position) {
        // Setting both values means the spinner shows on this row and the next "next" is position
        // plus one.
        mLoadingPosition = position;
        mPreviousLoadingPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Receives row taps, long taps and next or previous steps, each with the track's adapter
     * position.
     */
    public interface OnItemClickListener {

        void onItemClick(int position, an track);

        void onItemLongClick(int position, an track);
    }
}
