/*
 * Binds a list of VK audio tracks to playlist rows and drives playback by sending action intents
 * to the player service. Each row keeps its views in a ViewHolder stored as the row tag, and the
 * track itself sits on the title view's tag, which getTrack and the click listeners read back.
 * mSelectedTrack and mIsPaused decide which play or pause intent play sends and how getView colors
 * the selected row. playNext and playPrevious step through the adapter's items and reuse play. The
 * hosting context must be a VKMyMusic activity, because updateActions casts to it and getView
 * casts it to Activity.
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
import fun.tgs.music.VKMyMusic;
import fun.tgs.music.tools.Tools;

public class VKTrackPlaylistAdapter extends ArrayAdapter {
    /**
     * Optional listener; every row handler checks it for null before calling it.
     */
    protected OnItemClickListener mItemClickListener;
    private final int mLayoutResourceId;
    /**
     * Track last started by play; getView highlights its row, and play compares against it to
     * choose between toggling and starting a new URL.
     */
    private VKApiAudio mSelectedTrack;
    /**
     * Pending timer that clears the action list, kept so a newer call can cancel the older one.
     */
    private CountDownTimer mTimer;
    /**
     * True after pause(); it selects the paused highlight color and makes a repeated play of the
     * selected track send PLAY instead of PAUSE.
     */
    private boolean mIsPaused;

    public VKTrackPlaylistAdapter(final Context context, final int layoutResourceId) {
        super(context, layoutResourceId);
        mLayoutResourceId = layoutResourceId;
    }

    /**
     * Reads the track back from a row: the row's tag is its ViewHolder and the holder's title tag
     * is the track set in getView, so this works only on views built by this adapter.
     */
    final VKApiAudio getTrack(final View view) {
        ViewHolder holder = (ViewHolder)view.getTag();
        return (VKApiAudio)holder.title.getTag();
    }

    /**
     * Shows the track's actions in the host activity, then restarts the countdown; cancelling
     * first stops the older timer, so tapping a new track inside the window keeps the new track's
     * actions visible for the full period.
     */
    final void updateActions(VKApiAudio track) {
        ((VKMyMusic)getContext()).updateActionList(track);
        if (mTimer != null) { mTimer.cancel(); }
        // Clear the action list again after ten seconds
        mTimer = new CountDownTimer(10000L, 1000L){
             @Override
             public void onTick(long millisUntilFinished) {} @Override public void onFinish() {
                 ((VKMyMusic)getContext()).updateActionList(null);
             }
        }.start();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        View view = convertView; ViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
            view = inflater.inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder();
            if (view != null) {
                holder.play = (Button)view.findViewById(R.id.buttonPlayPause);
                holder.title = (TextView)view.findViewById(R.id.textView);
                holder.artist = (TextView)view.findViewById(R.id.textViewArtist);
                holder.duration = (TextView)view.findViewById(R.id.textViewDuration);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // Rebinding on every call is needed because a recycled row still shows a previous item;
        // trim removes surrounding whitespace from the title and artist.
        VKApiAudio item = (VKApiAudio)getItem(position);
        holder.title.setText(item.title.trim());
        // Stores the track on the title view so click handlers can find it without relying on
        // position, which changes as rows are recycled.
        holder.title.setTag(item);
        holder.artist.setText(item.artist.trim());
        holder.duration.setText(Tools.toHumanStringDuration(item.duration));
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() { @Override
                public void onClick(View view) {
                   VKApiAudio track = getTrack(view);
                   play(track);
                   updateActions(track);
                }
            });
            // The button only forwards to its parent row's click, so tapping it behaves like
            // tapping the row.
            holder.play.setOnClickListener(new View.OnClickListener() { @Override
                public void onClick(View view) {
                    if (view.getParent() != null) {
                        ((View)view.getParent()).performClick();
                    }
                }
            });
            // Reports the tap with the track's current index from getPosition, which is its place
            // in the adapter rather than the row slot.
            view.setOnClickListener(new View.OnClickListener() { @Override
                public void onClick(View view) {
                    VKApiAudio track = (VKApiAudio)((VKTrackPlaylistAdapter.ViewHolder)view.getTag()).title.getTag();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(getPosition(track), track);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    VKApiAudio track = (VKApiAudio)((VKTrackPlaylistAdapter.ViewHolder)view.getTag()).title.getTag();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemLongClick(getPosition(track));
                    }
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
            // Every bound row sets its background, because a recycled view would otherwise keep
            // the highlight of the row it showed before; getPosition matches the track by equals
            // against the adapter's items.
            if (mSelectedTrack != null && getPosition(mSelectedTrack) == position) {
                if (mIsPaused) {
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.colorTrackHighlightPaused));
                } else {
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.colorTrackHighlight));
                }
            } else {
                view.setBackgroundResource(R.drawable.listselector);
            }
        }
        return view;
    }

    /**
     * Only marks the state and redraws; no intent is sent to the service here.
     */
    public void pause() {
        mIsPaused = true; notifyDataSetChanged();
    }

    /**
     * With the same track already selected, a paused state sends PLAY and a playing state sends
     * PAUSE; any other track, or no selection yet, is streamed from its URL. Example: index 3
     * selected and playing, tapping index 3 again sends PAUSE, tapping index 5 sends URL for track
     * 5.
     */
    public void play(VKApiAudio track) {
        boolean needStart = true;
        if (mSelectedTrack != null) {
            int selected = getPosition(mSelectedTrack);
            int current  = getPosition(track);
            if (mIsPaused) {
                if (selected == current) {
                    getContext().startService(new Intent("fun.tgs.music.player.action.PLAY"));
                    needStart = false;
                }
            } else {
                if (selected == current) {
                    getContext().startService(new Intent("fun.tgs.music.player.action.PAUSE"));
                    needStart = false;
                }
            }
        }
        if (needStart) {
            String trackUrl = track.url;
            // A track without a URL is ignored: no intent is sent and the selection stays on the
            // previous track.
            if (trackUrl != null) {
                Intent intent = new Intent("fun.tgs.music.player.action.URL");
                intent.setData(Uri.parse(trackUrl));
                intent.putExtra("track_name", track.title);
                intent.putExtra("track_artist", track.artist);
                intent.putExtra("track_image", "");
                getContext().startService(intent);
                // The selection moves only after the service has been asked to play the new URL.
                mSelectedTrack = track; updateActions(track);
            }
        }
        mIsPaused = false; notifyDataSetChanged();
    }

    /**
     * Advances one item and wraps to the start. Example with 5 items: selected index 4 gives 4 + 1
     * = 5, which is not below 5, so index 0 plays; a selected track no longer in the adapter has
     * position -1 and so also plays index 0.
     */
    public void playNext() {
        if (mSelectedTrack != null && getCount() > 0) {
            int position = getPosition(mSelectedTrack);
            play((VKApiAudio)getItem(getCount() > position + 1 ? (position + 1) : 0));
        } else {
            if (getCount() > 0) { play((VKApiAudio)getItem(0)); }
        }
    }

    /**
     * Steps back one item and wraps to the end: index 0, no selection, or a selected track missing
     * from the adapter (position -1) each play index count - 1; an empty adapter plays nothing.
     */
    public void playPrevious() {
        int last = getCount() == 0 ? 0 : getCount() - 1;
        if (mSelectedTrack != null) {
            int position = getPosition(mSelectedTrack);
            int previous = position > 0 ? position - 1 : last;
            if (getCount() > 0) {
                play((VKApiAudio)getItem(previous));
            }
        } else {
            if (getCount() > 0) {
                play((VKApiAudio)getItem(last));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Row view cache stored as the row tag in getView.
     */
    private static class ViewHolder {
        Button play; TextView title; TextView artist; TextView duration;
    }

    /**
     * Callbacks for row taps and long presses, both given the track's index from getPosition.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, VKApiAudio track);
        void onItemLongClick(int position);
    }
}
