/*
 * Backs the play-history list: binds each an item to a row with title, artist, played date and
 * cover, and keeps which item is selected, whether playback is paused and which row shows a
 * loading spinner. Taps and long taps go to the registered listener with the item's current
 * position. play() sends PLAY, PAUSE or URL intents to the player service and has the hosting
 * PlayHistory screen show actions for ten seconds. playNext() and playPrevious() pick a neighbour
 * from the spinner position or the selection, then route it through the listener like a tap. The
 * context must be a PlayHistory activity, because getView and updateActions cast it.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.PlayHistory;
import fun.tgs.music.R;
import fun.tgs.music.tools.Tools;

public class PlayHistoryTrackListAdapter extends ArrayAdapter<an> {

    protected PlayHistoryTrackListAdapter.OnItemClickListener mItemClickListener;
    private final int mLayoutResourceId;
    /**
     * Row index whose spinner is shown, or -1 for none; getView shows at most this one row's bar.
     */
    private int mLoadingPosition = -1;
    /**
     * Base for getNextTrack, which returns the row after it, so the initial -1 makes the next
     * track the first item.
     */
    private int mPreviousLoadingPosition = -1;
    private DisplayImageOptions mImageLoadOptions;
    /**
     * Item last started through play(); it stays null until the first start with a URI, and
     * getView highlights its row.
     */
    private an mSelectedTrack;
    private boolean mIsPaused;
    /**
     * Kept so that a new selection can cancel the pending clear of the PlayHistory action list.
     */
    private CountDownTimer mTimer;

    public PlayHistoryTrackListAdapter(final Context context, final int layoutResourceId) {
        super(context, layoutResourceId);
        mLayoutResourceId = layoutResourceId;
        mImageLoadOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.album_cover_empty)
                .build();
    }

    /**
     * Reads the item from the title view's tag, which getView rewrites on each bind, so a recycled
     * row yields its current item.
     */
    final an getTrack(View v) {
        return (an)((PlayHistoryTrackListAdapter.ViewHolder)
                v.getTag()).title.getTag();
    }

    private void updateActions(an track) {
        ((PlayHistory) getContext()).updateActionList(track);
        // Cancelling first leaves only one countdown alive, so a quick second selection is not
        // cleared early by the first timer.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Clear the action list again after ten seconds
        mTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                ((PlayHistory) getContext()).updateActionList(null);
            }
        };
        mTimer.start();

    }

    /**
     * Hides the spinner but keeps mPreviousLoadingPosition, so the next-track order still follows
     * the last loaded row.
     */
    public void clearProgressBar() {
        mLoadingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Wraps around: with 5 items and mPreviousLoadingPosition 4, pos becomes 5, which is not below
     * getCount(), so the first item is returned.
     */
    public an getNextTrack() {
        int pos = mPreviousLoadingPosition + 1;
        if (getCount() <= pos) {
            pos = 0;
        }
        return getItem(pos);
    }

    public an getPreviousTrack() {
        int last = getCount() == 0 ? 0 : getCount() - 1;
        an track;
        if (mSelectedTrack == null) {
            track = getCount() > 0 ? getItem(last) : null;
        } else {
            // Selected at 0 gives pos -1, so the last item is returned; selected at 3 gives item
            // 2. A selection no longer in the list gives getPosition -1, so pos is -2 and the
            // result also wraps to the last item.
            int pos = getPosition(mSelectedTrack) - 1;
            track = getItem(pos >= 0 ? pos : last);
        }
        return track;
    }

    public an getSelectedTrack() {
        return mSelectedTrack;
    }

    /**
     * A recycled row keeps its ViewHolder, so the text, spinner, listeners and highlight are all
     * rewritten on each bind.
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        View v = view;
        PlayHistoryTrackListAdapter.ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            v = inflater.inflate(mLayoutResourceId, parent, false);
            holder = new PlayHistoryTrackListAdapter.ViewHolder();
            if (v != null) {
                holder.logo = (ImageView) v.findViewById(R.id.list_item_album_image);
                holder.play = (ImageView) v.findViewById(R.id.list_item_play_logo);
                holder.title = (TextView) v.findViewById(R.id.list_item_title);
                holder.artist  = (TextView) v.findViewById(R.id.list_item_artist);
                holder.date = (TextView) v.findViewById(R.id.list_item_date);
                holder.trackProgress = (ProgressBar) v.findViewById(R.id.list_item_progress_pb);
                v.setTag(holder);
            }
        } else {
           holder = (PlayHistoryTrackListAdapter.ViewHolder) v.getTag();
        }

        an track = getItem(position);

        holder.title.setText(track.getName());
        holder.title.setTag(track);
        holder.artist.setText(track.getArtist());
        holder.date.setText(Tools.toHumanSimpleDate(track.getPlayedWhen()));

        String image = track.getImageURL(ImageSize.LARGE);

        ImageLoader.getInstance().displayImage(image, holder.logo, mImageLoadOptions);

        int resId = R.drawable.ic_big_play_inactive;

        // The active play icon is used only for tracks whose hasUri() is true.
        if (track.hasUri()) {
            resId = R.drawable.ic_big_play;
        }

        holder.play.setBackgroundResource(resId);

        // Every row except mLoadingPosition is forced to GONE, so a recycled row drops a spinner
        // from its earlier item.
        if (mLoadingPosition != -1) {
            holder.trackProgress.setVisibility(position == mLoadingPosition ? View.VISIBLE : View.GONE);
        } else {
            holder.trackProgress.setVisibility(View.GONE);
        }

        if (v != null) {
            // The listener reads the item from the tag at click time, so the position it reports
            // is the item's current index.
            v.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         an track = getTrack(v);
                                         if (mItemClickListener != null) {
                                             mItemClickListener.onItemClick(
                                                     getPosition(track), track);
                                         }
                                     }
                                 });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mItemClickListener != null) {
                        final an track = getTrack(view);
                        mItemClickListener.onItemLongClick(
                                getPosition(track), track);
                    }
                    return true;
                }
            });

            // Every bind resets the background and the play icon, because recycled rows would
            // otherwise keep the highlight of another track.
            if (mSelectedTrack == null || getPosition(mSelectedTrack) != position) {
                holder.play.setVisibility(View.GONE);
                v.setBackgroundResource(R.drawable.list_selector_states);
            } else if (mIsPaused) {
                holder.play.setVisibility(View.VISIBLE);
                v.setBackgroundColor(getContext().getResources().getColor(R.color.selected_paused_item));
            } else {
                holder.play.setVisibility(View.VISIBLE);
                v.setBackgroundColor(getContext().getResources().getColor(R.color.selected_item));
            }
        }

        return v;
    }

    /**
     * Only switches the highlight to the paused colour; nothing is sent to the player service.
     */
    public void pause() {
        mIsPaused = true;
        notifyDataSetChanged();
    }

    /**
     * A tap on the already selected item sends only PLAY (if paused) or PAUSE to the player
     * service. Any other item is started through a URL intent carrying its URI, name and artist,
     * and then becomes the selection.
     */
    public void play(an track) {
        boolean needStart = true;

        if (mSelectedTrack != null) {
            final int oldPos = getPosition(mSelectedTrack);
            final int pos = getPosition(track);

            // Runs only when something is already selected, so the very first play leaves the
            // next-track base unchanged.
            if (mPreviousLoadingPosition == -1 ||
                mPreviousLoadingPosition != pos) {

                mPreviousLoadingPosition = pos;
            }

            // oldPos == pos compares indexes, so a different item at the same index also counts as
            // the selected one.
            if (mIsPaused) {
                if (oldPos == pos) {
                    needStart = false;
                    getContext().startService(new Intent("fun.tgs.music.player.action.PLAY"));
                }
            } else {
                if (oldPos == pos) {
                    needStart = false;
                    getContext().startService(new Intent("fun.tgs.music.player.action.PAUSE"));
                }
            }
        }

        if (needStart) {
            final String url = track.getUri();

            // An item without a URI starts nothing and leaves the selection and the action list
            // unchanged.
            if (url != null) {
                Intent playTrack = new Intent("fun.tgs.music.player.action.URL");
                playTrack.setData(Uri.parse(url));
                playTrack.putExtra("track_name", track.getName());
                playTrack.putExtra("track_artist", track.getArtist());
                playTrack.putExtra("track_image", "");
                getContext().startService(playTrack);
                mSelectedTrack = track;

                updateActions(mSelectedTrack);
            }
        }

        // Cleared on every call; notifyDataSetChanged then redraws the rows with the new
        // highlight.
        mIsPaused = false;
        notifyDataSetChanged();
    }

    /**
     * Does nothing on an empty list or without a listener; otherwise the next item is handled
     * exactly like a tap on it.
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

    public void setOnItemClickListener(final PlayHistoryTrackListAdapter.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setPlayStatus() {
        mIsPaused = false;
        notifyDataSetChanged();
    }

    /**
     * After row 2 starts loading, getNextTrack returns row 3, because the loading row also becomes
     * the next-track base.
     */
    public void setProgressBar(int pos) {
        mLoadingPosition = pos;
        mPreviousLoadingPosition = mLoadingPosition;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView logo;
        ImageView play;
        TextView title;
        TextView artist;
        TextView date;
        ProgressBar trackProgress;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, an track);
        public void onItemLongClick(int position, an track);
    }
}
