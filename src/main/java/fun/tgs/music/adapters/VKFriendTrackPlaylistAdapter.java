/*
 * Shows a list of VKApiAudio tracks and controls a separate player service through intents as the
 * user picks, pauses or steps through tracks. getView binds each row and tags it so that click
 * handlers can recover its track. play, pause, playNext and playPrevious share mSelectedTrack and
 * mIsPaused, and each ends by redrawing the list so the selected row gets the playing or paused
 * color. Whenever a new track URL is sent, the hosting VKFriendMusic activity is told to show
 * actions for that track, and a 10-second timer later clears them.
 */
package fun.tgs.music.adapters;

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

import com.vk.sdk.api.model.VKApiAudio;

import fun.tgs.music.R;
import fun.tgs.music.VKFriendMusic;
import fun.tgs.music.tools.Tools;

public class VKFriendTrackPlaylistAdapter extends ArrayAdapter {

    /**
     * Callback for row taps and long presses; the positions it receives come from getPosition on
     * the tagged track, so they index this adapter's items.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, VKApiAudio track);
        public void onItemLongClick(int position);
    }

    protected OnItemClickListener mItemClickListener;

    private final int mLayoutResourceId;
    /**
     * Set by pause() and cleared by every play() call; it picks the selected row's color and
     * whether play() sends PLAY or PAUSE for the same track.
     */
    private boolean mIsPaused;
    /**
     * Track whose URL was last sent to the player; it changes only when a URL intent actually goes
     * out, and it is matched against other tracks by adapter position.
     */
    private VKApiAudio mSelectedTrack;
    /**
     * Pending timeout that clears the activity's action list; kept so that a newer call can cancel
     * it.
     */
    private CountDownTimer mTimer;

    public VKFriendTrackPlaylistAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.mLayoutResourceId = layoutResourceId;
    }

    /**
     * The row must have been built by getView, otherwise its tag is not a ViewHolder and the cast
     * fails.
     */
    final VKApiAudio getTrack(View row) {
        return (VKApiAudio) ((ViewHolder) row.getTag()).title.getTag();
    }

    /**
     * The context must be a VKFriendMusic activity or the cast throws. Because the older timer is
     * cancelled first, only the latest countdown clears the actions: a track picked at 0 s and
     * another at 6 s keep actions shown until 16 s. Ticks are ignored.
     */
    final void updateActions(VKApiAudio track) {
        ((VKFriendMusic) getContext()).updateActionList(track);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                ((VKFriendMusic) getContext()).updateActionList(null);
            }
        }.start();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            // Inflating this way needs the adapter's context to be an Activity.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder();
            if (row != null) {
                holder.play = (Button) row.findViewById(R.id.playButton);
                holder.title = (TextView) row.findViewById(R.id.nameTv);
                holder.artist = (TextView) row.findViewById(R.id.artistNameTv);
                holder.duration = (TextView) row.findViewById(R.id.durationTv);
                // Storing the holder on the row lets recycled rows skip the findViewById lookups.
                row.setTag(holder);
            }
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // title and artist must be non-null for trim(). The track goes on the title view's tag so
        // that listeners and getTrack find the track a recycled row shows now.
        VKApiAudio track = (VKApiAudio) getItem(position);
        holder.title.setText(track.title.trim());
        holder.title.setTag(track);
        holder.artist.setText(track.artist.trim());
        holder.duration.setText(Tools.toHumanStringDuration(track.duration));

        if (row != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VKApiAudio track = getTrack(view);
                    play(track);
                    updateActions(track);
                }
            });

            // Tapping the button performs a click on its parent view, so it runs whatever click
            // handling that parent has.
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getParent() != null) {
                        ((View) view.getParent()).performClick();
                    }
                }
            });

            // Looks up the position from the track on the row's tag, through
            // ArrayAdapter.getPosition, and passes both to the listener if one is set.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VKApiAudio track = (VKApiAudio) ((ViewHolder) view.getTag()).title.getTag();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(getPosition(track), track);
                    }
                }
            });

            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    VKApiAudio track = (VKApiAudio) ((ViewHolder) view.getTag()).title.getTag();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemLongClick(getPosition(track));
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });

            // A background is set in every branch because a recycled row could otherwise keep the
            // highlight of a track it showed earlier.
            if (mSelectedTrack != null && getPosition(mSelectedTrack) == position) {
                if (mIsPaused) {
                    row.setBackgroundColor(getContext().getResources().getColor(R.color.play_paused));
                } else {
                    row.setBackgroundColor(getContext().getResources().getColor(R.color.play_playing));
                }
            } else {
                row.setBackgroundResource(R.drawable.list_item_selector);
            }
        }

        return row;
    }

    static class ViewHolder {
        Button play;
        TextView artist;
        TextView title;
        TextView duration;
    }

    /**
     * Only flags the pause and redraws the highlight; no intent is sent to the player here.
     */
    public void pause() {
        mIsPaused = true;
        notifyDataSetChanged();
    }

    /**
     * Picking the selected track again toggles it with a PLAY or PAUSE intent; any other track, or
     * the first pick, sends its URL. Example: selected track at position 2 and paused, picking
     * position 2 sends PLAY; picking position 5 sends position 5's URL and makes it the selection.
     */
    public void play(VKApiAudio track) {
        boolean neededToPlay = true;
        if (mSelectedTrack != null) {
            int oldSelectedTrackNumber = getPosition(mSelectedTrack);
            int currentSelectedTrackNumber = getPosition(track);
            if (mIsPaused) {
                // must play track
                if (oldSelectedTrackNumber == currentSelectedTrackNumber) {
                    getContext().startService(new Intent("fun.tgs.music.player.action.PLAY"));
                    neededToPlay = false;
                }
            } else {
                // must pause current track
                if (oldSelectedTrackNumber == currentSelectedTrackNumber) {
                    getContext().startService(new Intent("fun.tgs.music.player.action.PAUSE"));
                    neededToPlay = false;
                }
            }
        }
        if (neededToPlay) {
            String trackUrl = track.url;
            // With no URL nothing is sent and the selection stays on the previous track, but
            // mIsPaused is still cleared below.
            if (trackUrl != null) {
                Intent iStart = new Intent("fun.tgs.music.player.action.URL");
                iStart.setData(Uri.parse(trackUrl));
                iStart.putExtra("track_name", track.title);
                iStart.putExtra("track_artist", track.artist);
                iStart.putExtra("track_image", "");
                getContext().startService(iStart);
                mSelectedTrack = track;
                // update actions for only playing tracks
                updateActions(track);
            }
        }
        mIsPaused = false;
        notifyDataSetChanged();
    }

    /**
     * Advances one position and wraps to the start: with 5 items and the active track at 4, 5 > 5
     * is false so item 0 plays. With no selection the first item plays, and an empty list does
     * nothing.
     */
    public void playNext() {
        if (mSelectedTrack == null) {
            if (getCount() > 0) {
                play(((VKApiAudio) getItem(0)));
            }
        } else if (getCount() > 0) {
            int activeTrackPos = getPosition(mSelectedTrack);
            play((VKApiAudio) getItem(getCount() > activeTrackPos + 1 ? activeTrackPos + 1 : 0));
        }
    }
    public void playPrevious() {
        // Defaults to the last index, used when nothing is selected or the active track is at 0
        // (or not found, giving -1).
        int prevTrack = getCount() == 0 ? 0 : getCount() - 1;
        if (mSelectedTrack == null) {
            if (getCount() > 0) {
                play(((VKApiAudio) getItem(prevTrack)));
            }
        } else {
            int activeTrackPos = getPosition(mSelectedTrack);
            // Example: with 5 items, active 3 plays item 2, while active 0 fails the check and
            // item 4 plays.
            if (activeTrackPos - 1 >= 0) {
                prevTrack = activeTrackPos - 1;
            }
            if (getCount() > 0) {
                play(((VKApiAudio) getItem(prevTrack)));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

}
