/*
 * Lists LocalTrack items with title, artist and duration text, and sends playback commands for
 * their files to a player service. It uses the same selection and paused-flag scheme as
 * TrackListAdapter. play toggles PLAY or PAUSE for the selected track, and otherwise sends a START
 * intent with a file URI and moves the selection. getView colors the selected row green while
 * playing or blue while paused. playNext and playPrevious wrap around the list and skip tracks
 * whose file does not exist on disk.
 */
package fun.tgs.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import fun.tgs.music.R;
import fun.tgs.music.tools.LocalTrack;

import java.io.File;

public class TrackPlaylistAdapter extends ArrayAdapter {

    private final int mLayoutResourceId;
    protected OnItemClickListener mItemClickListener;
    /**
     * Track last sent with START. It is compared by equality through getPosition.
     */
    private LocalTrack mSelectedTrack;
    private boolean mIsPaused;

    /**
     * The adapter starts with no items; the caller fills it later through ArrayAdapter's own
     * methods.
     */
    public TrackPlaylistAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only for a newly inflated row; recycled rows reuse the holder
        // from their tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder();
            if (row != null) {
                holder.play = (Button) row.findViewById(R.id.track_play_button);
                holder.title = (TextView) row.findViewById(R.id.track_title);
                holder.artist = (TextView) row.findViewById(R.id.track_artist);
                holder.duration = (TextView) row.findViewById(R.id.track_duration);

                row.setTag(holder);
            }
        } else {
            holder = (ViewHolder) row.getTag();
        }

        LocalTrack track = (LocalTrack) getItem(position);
        // The title tag carries the track for the click handlers, and the duration tag carries the
        // bound position.
        holder.title.setTag(track);
        holder.title.setText(track.getTitle());
        holder.artist.setText(track.getArtist());
        // The duration is shown exactly as getDuration() returns it, with no formatting.
        holder.duration.setText(track.getDuration());
        holder.duration.setTag(position);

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
            // The track is read back from the row's holder and its position recomputed, so a
            // recycled row reports the track it currently shows.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LocalTrack track = (LocalTrack) ((ViewHolder) view.getTag()).title.getTag();

                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(getPosition(track), track);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    LocalTrack track = (LocalTrack) ((ViewHolder) view.getTag()).title.getTag();

                    if (mItemClickListener != null) {
                        mItemClickListener.onItemLongClick(getPosition(track));
                    }
                    return true;
                }
            });

            // Only the row holding the selected track is colored; the others are reset to the
            // selector background.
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
     * Unlike TrackListAdapter, a new track is always sent and always becomes the selection, with
     * no null check on its path. No action list update or image extra is involved here.
     */
    public void play(LocalTrack track) {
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
            Intent intent = new Intent("fun.tgs.music.player.action.START");
            // getPath() must be non-null, because new File throws NullPointerException on a null
            // path.
            intent.setData(Uri.fromFile(new File(track.getPath())));
            intent.putExtra("track_name", track.getTitle());
            intent.putExtra("track_artist", track.getArtist());
            getContext().startService(intent);

            mSelectedTrack = track;
        }
        mIsPaused = false;
        notifyDataSetChanged();
    }

    /**
     * Example: 3 tracks, track 1 selected, track 2's file missing. The position moves to 2, the
     * file is absent, it wraps to 0, and track 0 is played. Each step calls File.exists(), so a
     * full lap costs one disk check per track.
     */
    public void playNext() {
        if (mSelectedTrack == null) {
            if (getCount() > 0) {
                play((LocalTrack) getItem(0));
            }
        } else {
            int selectedPosition = getPosition(mSelectedTrack);

            int newPosition;
            if (getCount() > selectedPosition + 1) {
                newPosition = selectedPosition + 1;
            } else {
                newPosition = 0;
            }

            // The counter limits the search to a little over one lap, so the loop ends even if no
            // file exists.
            int i = 0;
            while (!(new File(((LocalTrack) getItem(newPosition)).getPath()).exists())) {
                newPosition++;
                if (getCount() == newPosition) {
                    newPosition = 0;
                }
                if (i > getCount()) {
                    break;
                }
                i++;
            }

            play((LocalTrack) getItem(newPosition));
        }
    }

    /**
     * The branch with a selection reads items without checking getCount(), so the list must not be
     * emptied while a track is selected. Stepping back from index 0 wraps to the last index.
     */
    public void playPrevious() {
        int fromPosition;
        if (getCount() == 0) {
            fromPosition = 0;
        } else {
            fromPosition = getCount() - 1;
        }

        if (mSelectedTrack != null) {
            int selectedPosition = getPosition(mSelectedTrack);
            int newPosition;

            if (selectedPosition - 1 < 0) {
                newPosition = fromPosition;
            } else {
                newPosition = selectedPosition - 1;
            }

            int i = 0;
            while (!(new File(((LocalTrack) getItem(newPosition)).getPath()).exists())) {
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
            play((LocalTrack) getItem(newPosition));
        } else {
            if (getCount() > 0) {
                play((LocalTrack) getItem(fromPosition));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Positions come from ArrayAdapter.getPosition on the tagged track, giving -1 if the track was
     * removed.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, LocalTrack track);
        public void onItemLongClick(int position);
    }

    /**
     * Child views of one row, stored in that row's tag.
     */
    static class ViewHolder {
        Button play;
        TextView title;
        TextView artist;
        TextView duration;
    }
}
