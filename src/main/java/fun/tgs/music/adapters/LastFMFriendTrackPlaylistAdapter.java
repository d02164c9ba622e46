/*
 * Shows `an` tracks as a playlist and drives a player service through intents. play either toggles
 * PLAY or PAUSE when the same row is chosen again, or sends a URL action carrying the track's URI.
 * pause, setPlayStatus, setProgressBar and clearProgressBar only change the adapter's state and
 * redraw. getView reads that shared state (selected track, paused flag, loading row) to style each
 * row. playNext and playPrevious pick a track and hand it to the OnItemClickListener, and the host
 * context must be a LastFMFriendMusic for the action list updates.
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

import fun.tgs.music.LastFMFriendMusic;
import fun.tgs.music.R;

public class LastFMFriendTrackPlaylistAdapter extends ArrayAdapter {
    private final int mLayoutResourceId;
    private DisplayImageOptions mImageLoadOptions;
    protected OnItemClickListener mItemClickListener;
    
    private boolean mIsPaused;
    private an mSelectedTrack;
    /**
     * The row whose progress bar is shown, or -1 for none.
     */
    private int mLoadingPosition = -1;
    /**
     * Last position passed to setProgressBar or play. getNextTrack steps from it, and
     * clearProgressBar leaves it unchanged.
     */
    private int mPreviousLoadingPosition = -1;
    
    /**
     * Only one timer runs at a time, because updateActions cancels the old one before starting
     * another.
     */
    private CountDownTimer mTimer;
    
    static class ViewHolder {
        TextView title;
        TextView artist;
        ImageView logo;
        ImageView play;
        ProgressBar trackProgress;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
    
    public LastFMFriendTrackPlaylistAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.mLayoutResourceId = textViewResourceId;

        mImageLoadOptions = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.EXACTLY)
        .cacheOnDisk(true)
        .cacheInMemory(true)
        .showImageOnLoading(R.drawable.stub_friend)
		.build();
    }
    
    public interface OnItemClickListener {
        public void onItemClick(int position, an track);
        public void onItemLongClick(int position, an track);
	}
    
    /**
     * Reads the track from the title's tag, so it returns the track bound to the row at the moment
     * of the click.
     */
    final an getTrack(View v){
    	final ViewHolder holder = (ViewHolder) v.getTag();
    	return (an) holder.title.getTag();
    }
    
    /**
     * Pushes the track to the host's action list and resets it to null after 10000 ms, counted in
     * 1000 ms ticks. Calling again restarts the ten seconds.
     */
    private void updateActions(an track){
    	((LastFMFriendMusic)getContext()).updateActionList(track);
        
        if(mTimer != null)
        	mTimer.cancel();
        
        // clear the action list again after ten seconds
        mTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onFinish() {
                ((LastFMFriendMusic)getContext()).updateActionList(null);
            }
           
            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
           
        mTimer.start();
    }
    
    public void clearProgressBar(){
        mLoadingPosition = -1;
        notifyDataSetChanged();
    }
    
    public an getNextTrack(){
    	// Wraps from the last row to the first. With 5 rows and previous position 4, position 5 is
    	// not below the count and becomes 0. The starting value of -1 gives row 0.
    	int position = mPreviousLoadingPosition + 1;
    	if(getCount()<=position)
    		position = 0;
    	return (an)getItem(position);
    }
    
    public an getPreviousTrack(){
    	// With no selection this returns the last row, or null when empty. Otherwise it returns
    	// the row above the selection and wraps from row 0 to the last row, so 4 rows with the
    	// selection at 0 give 3. A selection no longer in the adapter makes getPosition return -1,
    	// which also leads to the last row.
    	int current_pos = getCount()==0?0:getCount()-1;
    	if(mSelectedTrack==null){
    		return getCount()>0?(an)getItem(current_pos):null;
    	}else{
    		int position = getPosition(mSelectedTrack) ;
    		current_pos = position-1>=0? position-1: current_pos;
    		return (an)getItem(current_pos);
    	}
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //holds the view elements of a track in the list
        ViewHolder holder;

        //check if we got a previous inflated view for reuse, if not - create a new one
        if (convertView == null) {
            //inflate a new view
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new ViewHolder();

            if (convertView != null) {
                holder.logo = (ImageView) convertView.findViewById(R.id.image);
                holder.play = (ImageView) convertView.findViewById(R.id.play);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.artist = (TextView) convertView.findViewById(R.id.artist);
                holder.trackProgress = (ProgressBar)convertView.findViewById(R.id.track_progress);
                convertView.setTag(holder);
            }
        } else {
            //retrieve the holder (view not inflated for the first time)
            holder = (ViewHolder) convertView.getTag();
        }

        final an track = (an) getItem(position);
        holder.title.setText(track.getName());
        holder.title.setTag(track);
        holder.artist.setText(track.getArtist());

        //image
        final String url = track.getImageURL(ImageSize.LARGE);
        ImageLoader.getInstance().displayImage(url, holder.logo, mImageLoadOptions);

        // The icon depends only on hasUri; whether the play view is shown at all is set further
        // down by selection.
        holder.play.setBackgroundResource((track.hasUri())?R.drawable.icon_action_pause:R.drawable.icon_action_play);

        // Every bind sets the progress bar, since a recycled row may have shown it for another
        // position.
        if(mLoadingPosition!=-1){
            holder.trackProgress.setVisibility((position == mLoadingPosition) ? View.VISIBLE : View.GONE);
        }else{
            holder.trackProgress.setVisibility(View.GONE);
        }

        if (convertView != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	final an track = getTrack(v);
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(getPosition(track), track);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    if (mItemClickListener != null) {
                    	final an track = getTrack(v);
                        mItemClickListener.onItemLongClick(getPosition(track), track);
                    }
                    return true;
                }
            });

            // Both branches set the background and the play view's visibility, so a recycled row
            // never keeps another row's selection styling.
            if(mSelectedTrack!=null && getPosition(mSelectedTrack) == position){

                // The paused row shows the play icon too, whatever view it was recycled from.
                if(mIsPaused){
                    holder.play.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.player_tile_pause));
                }else{
                    holder.play.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.player_tile_play_selected));
                }
            }else{
                holder.play.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.item_playlist_track);
            }

        }

        return convertView;
    }

    public void pause(){
    	mIsPaused = true;
    	notifyDataSetChanged();
    }
    
    /**
     * Positions, not objects, are compared to tell a repeated choice from a new one. The selected
     * track changes only when the new track has a non-null URI.
     */
    public void play(an track){
    	boolean isNewTrack = true;
        if(mSelectedTrack!=null){
            int previous_position = getPosition(mSelectedTrack);
            int next_position = getPosition(track);
            // Set before the toggle check, so getNextTrack steps from the chosen row even when
            // only play or pause is sent.
            mPreviousLoadingPosition = next_position;

            if(mIsPaused){
                // Choosing the paused track again resumes it, and choosing the playing one pauses
                // it; neither case sends the URL again.
                if(previous_position == next_position){
                	getContext().startService(new Intent("fun.tgs.music.player.action.PLAY"));
                    isNewTrack = false;
                }
            }else{
                if(previous_position == next_position){
                	getContext().startService(new Intent("fun.tgs.music.player.action.PAUSE"));
                    isNewTrack = false;
                }
            }
        }

        // Also taken on the first call, when nothing is selected yet.
        if(isNewTrack){
            String path = track.getUri();
            if(path!=null){
                Intent intent = new Intent("fun.tgs.music.player.action.URL");
                intent.setData(Uri.parse(path));
                intent.putExtra("track_name", track.getName());
                intent.putExtra("track_artist", track.getArtist());
                intent.putExtra("track_image", "");
                getContext().startService(intent);

                mSelectedTrack = track;
                updateActions(mSelectedTrack);
            }

        }

        // The paused flag is cleared and the rows redrawn on every path through this method.
        mIsPaused = false;
        notifyDataSetChanged();
    }

    public void setPlayStatus(){
        mIsPaused = false;
        notifyDataSetChanged();
    }

    /**
     * Stores the row both for the progress bar and for next-track stepping. -1 hides every
     * progress bar as clearProgressBar does, but also makes getNextTrack start again at row 0.
     */
    public void setProgressBar(int position){
        mLoadingPosition = position;
        mPreviousLoadingPosition = position;
        notifyDataSetChanged();
    }
    
    public void playNext() {
        // Needs a listener and at least one row; the listener gets the track just as if its row
        // had been tapped.
        if (mItemClickListener != null && getCount() > 0) {
        	final an next = getNextTrack();
            mItemClickListener.onItemClick(getPosition(next), next);
        }
    }
    
    public void playPrevious() {
        if (mItemClickListener != null && getCount() > 0) {
        	final an previous = getPreviousTrack();
            mItemClickListener.onItemClick(getPosition(previous), previous);
        }
    }
}
