/*
 * Binds a list of items of type an to rows that show a name, a formatted duration and a play or
 * lock icon, and turns taps into playback commands sent as intents to a player service. The
 * adapter keeps a selected item and a paused flag. play, pause and setPlayStatus change them and
 * call notifyDataSetChanged, so getView repaints the selected row green while playing or blue
 * while paused. playNext and playPrevious step around the list, skipping items whose hasUri() is
 * false, and hand the result to play. A URL playback also pushes the item to the hosting
 * AlbumInside action list, which a timer clears again.
 */
package fun.tgs.music.adapters;

import a.a.a.an;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import fun.tgs.music.AlbumInside;
import fun.tgs.music.R;
import fun.tgs.music.tools.Tools;

import java.util.Collection;
import java.util.List;

public class TrackListAdapter extends ArrayAdapter {

    /**
     * Album image value copied into every URL playback intent as the track_image extra; it is
     * fixed for the adapter's lifetime.
     */
    private final String mAlbumImage;
    private final int mLayoutResourceId;
    protected OnItemClickListener mItemClickListener;
    /**
     * Item last sent to the service by a URL playback, null until the first one. It is located
     * with getPosition, so it is matched by equality rather than by row.
     */
    private an mSelectedTrack;
    /**
     * Set by pause() and cleared by play and setPlayStatus. It picks the blue or green highlight
     * and decides whether tapping the selected item sends PLAY or PAUSE.
     */
    private boolean mIsPaused;
    /**
     * Pending timer that clears the action list, kept so a newer updateActions call can cancel it.
     */
    private CountDownTimer mTimer;

    public TrackListAdapter(Context context, int layoutResourceId, String albumImage, Collection data) {
        // The collection is cast to List, so callers must pass a List or construction throws
        // ClassCastException.
        super(context, layoutResourceId, (List) data);
        mLayoutResourceId = layoutResourceId;
        mAlbumImage = albumImage;
    }

    /**
     * The row's tag is its ViewHolder, and the holder's title tag is set to the bound item on each
     * bind, so this works only on rows built by getView.
     */
    final an getTrack(View view) {
        return (an) ((ViewHolder) view.getTag()).title.getTag();
    }

    public an getSelectedTrack() {
        return mSelectedTrack;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only when a row is inflated; recycled rows reuse the holder
        // stored in their tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder();
            if (row != null) {
                holder.play = (Button) row.findViewById(R.id.track_play_button);
                holder.title = (TextView) row.findViewById(R.id.track_title);
                holder.duration = (TextView) row.findViewById(R.id.track_duration);

                row.setTag(holder);
            }
        } else {
            holder = (ViewHolder) row.getTag();
        }

        an track = (an) getItem(position);
        // Tagging the title with the item lets the click handlers find the item a row currently
        // shows, even after the row is recycled to another position.
        holder.title.setTag(track);
        holder.title.setText(track.getName().trim());
        holder.duration.setText(Tools.toHumanStringDuration(track.getDuration()));
        // Items with a URI show a play icon and all others show a lock icon.
        holder.play.setBackgroundResource(track.hasUri() ? R.drawable.ic_media_play : R.drawable.ic_action_locked);

        if (row != null) {
            // Forward the play button click to the row
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (view.getParent() != null) {
                        ((View) view.getParent()).performClick();
                    }
                }
            });
            // The position is recomputed from the bound item at click time instead of using the
            // position captured at bind time.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    an track = getTrack(view);

                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(getPosition(track), track);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    an track = getTrack(view);

                    if (mItemClickListener != null) {
                        mItemClickListener.onItemLongClick(getPosition(track));
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });

            // Only the row whose item equals the selected one is colored. Every other row gets the
            // selector background back, which also removes a color left on a recycled row.
            if (mSelectedTrack != null && getPosition(mSelectedTrack) == position) {
                if (mIsPaused) {
                    row.setBackgroundColor(getContext().getResources().getColor(R.color.solid_blue));
                } else {
                    row.setBackgroundColor(getContext().getResources().getColor(R.color.solid_green));
                }
            } else {
                row.setBackgroundResource(R.drawable.list_selector_background);
            }
        }

        return row;
    }

    public void pause() {
        mIsPaused = true;
        notifyDataSetChanged();
    }

    /**
     * Tapping the selected item toggles without reloading: PLAY if paused, PAUSE if playing. For
     * any other item, or with no selection, the item's URI is sent under the URL action with name,
     * artist and album image, but only when getUri() is non-null. The paused flag is then cleared
     * in every case. Example: item 3 selected and playing, play(item 3) sends only PAUSE.
     */
    public void play(an track) {
        boolean needUpdate = true;

        if (mSelectedTrack != null) {
            int previouslySelected = getPosition(mSelectedTrack);
            int nowSelected = getPosition(track);

            if (mIsPaused) {
                if (previouslySelected == nowSelected) {
                    getContext().startService(new Intent("fun.tgs.music.player.action.PLAY"));
                    needUpdate = false;
                }
            } else if (previouslySelected == nowSelected) {
                getContext().startService(new Intent("fun.tgs.music.player.action.PAUSE"));
                needUpdate = false;
            }
        }

        if (needUpdate) {
            String url = track.getUri();

            if (url != null) {
                Intent intent = new Intent("fun.tgs.music.player.action.URL");
                intent.setData(Uri.parse(url));
                intent.putExtra("track_name", track.getName());
                intent.putExtra("track_artist", track.getArtist());
                intent.putExtra("track_image", mAlbumImage);
                getContext().startService(intent);

                // The selection moves only after the intent is sent, so a null URI leaves the
                // highlight where it was.
                mSelectedTrack = track;

                updateActions(track);
            }
        }
        mIsPaused = false;
        notifyDataSetChanged();
    }

    /**
     * With no selection, this plays item 0 if the list is non-empty. Otherwise it steps forward
     * one place, wrapping from the last index to 0, and keeps stepping past items without a URI.
     * Example: 5 items, selected at 4, item 0 without a URI: 4 wraps to 0, then moves on to 1.
     */
    public void playNext() {
        if (mSelectedTrack == null) {
            if (getCount() > 0) {
                play((an) getItem(0));
            }
        } else {
            int selectedPosition = getPosition(mSelectedTrack);

            int newPosition;
            if (getCount() > selectedPosition + 1) {
                newPosition = selectedPosition + 1;
            } else {
                newPosition = 0;
            }

            // The counter limits the search to a little over one lap, so the loop ends even when
            // no item has a URI; the item reached last is then passed to play.
            int i = 0;
            while (!((an) getItem(newPosition)).hasUri()) {
                newPosition++;
                if (getCount() == newPosition) {
                    newPosition = 0;
                }
                if (i > getCount()) {
                    break;
                }
                i++;
            }

            play((an) getItem(newPosition));
        }
    }

    /**
     * fromPosition is the last index. It is the start point when nothing is selected and the wrap
     * target when stepping back from 0. Example: 5 items, selected at 0: the new position becomes
     * 4, and if item 4 has no URI the loop moves to 3.
     */
    public void playPrevious() {
        int fromPosition;
        if (getCount() == 0) {
            fromPosition = 0;
        } else {
            fromPosition = getCount() - 1;
        }

        if (mSelectedTrack == null) {
            if (getCount() > 0) {
                play((an) getItem(fromPosition));
            }
        } else {
            int selectedPosition = getPosition(mSelectedTrack);
            int newPosition;

            if (selectedPosition - 1 < 0) {
                newPosition = fromPosition;
            } else {
                newPosition = selectedPosition - 1;
            }

            // This guards getItem against an empty list, where index 0 would not exist.
            if (getCount() > 0) {
                int i = 0;
                while (!((an) getItem(newPosition)).hasUri()) {
                    if (newPosition == 0) {
                        newPosition = fromPosition;
                    } else {
                        newPosition--;
                    }
                    if (i > getCount()) {
                        break;
                    }
                    i++;
                }
                play((an) getItem(newPosition));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Marks the adapter as playing without sending any intent, so the selected row turns green
     * again.
     */
    public void setPlayStatus() {
        mIsPaused = false;
        notifyDataSetChanged();
    }

    /**
     * getContext() must be an AlbumInside or the cast throws. Cancelling the earlier timer first
     * means only the countdown started by the latest call clears the list.
     */
    public void updateActions(an track) {
        ((AlbumInside) getContext()).updateActionList(track);
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Clear the action list again after ten seconds
        mTimer = new CountDownTimer(10000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ((AlbumInside) getContext()).updateActionList(null);
            }
        }.start();
    }

    /**
     * Receives row taps. The position comes from ArrayAdapter.getPosition, which gives -1 if the
     * item is no longer in the adapter.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, an track);
        public void onItemLongClick(int position);
    }

    /**
     * Child views of one row, looked up once per inflated row and kept in that row's tag.
     */
    static class ViewHolder {
        Button play;
        TextView title;
        TextView duration;
    }
}
