/*
 * Fetches one page of results for the fragment's mId and mCurrentPage on a background thread and
 * appends them to the fragment's adapter. onPreExecute shows the action bar progress.
 * doInBackground stores the page total in the fragment's mTotalPageCount, which its scroll
 * pagination reads. onPostExecute adds the elements, or on failure resets mLoading.
 */
package fun.tgs.music.fragments;

import a.a.a.an;
import a.a.a.ar;
import a.a.a.y;

import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.Collection;
import java.util.Iterator;

class GetTracksTask extends AsyncTask<Void, Void, Collection> {

	private final LastFMFriendTrackPlaylistFragment fragment;
	
	GetTracksTask(LastFMFriendTrackPlaylistFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.showActionBarProgress();
	}
	
    @Override
    protected Collection doInBackground(Void... params) {
        // Stays null if the call throws, which onPostExecute treats as a failed load.
        Collection resultList = null;
        try{
			y pl = ar.getLovedTracks(fragment.mId, fragment.mCurrentPage, "YOUR_LASTFM_API_KEY"); 
        	fragment.mTotalItemsCount = pl.getPageResults().size();
        	fragment.mTotalPageCount = pl.getTotalPages();
        	resultList = pl.getPageResults();
        } catch( Exception e ){
        	Logger.debug(this, e);
        }     
        return resultList;
    }
    
    @Override
    protected void onPostExecute(Collection result) {
    	// Skips all updates when the task was cancelled or the fragment has lost its view.
    	if ( (!this.isCancelled()) && (fragment.getView() != null) && (fragment.isAdded()) ){
    		if (result == null){
				if (fragment.getActivity() != null){
					if (!Tools.isOnline(fragment.getActivity())){
						Toast.makeText(fragment.getActivity(), fragment.getString(R.string.toast_no_network), Toast.LENGTH_LONG).show();
					}					
				}		    		
				// The load ends, so that a later scroll asks for the page again.
				fragment.mLoading = false;
    		} else {
    			if (fragment.mAdapter!=null){
        			Iterator<an> tracklistIterator = result.iterator();
           			while (tracklistIterator.hasNext()){
        				fragment.mAdapter.add(tracklistIterator.next());
        			}	    				
        			fragment.mAdapter.notifyDataSetChanged();
    			}		    		
    		}	
    	}
    	// Runs outside the guard so the progress shown in onPreExecute is hidden even when the
    	// result is dropped.
    	fragment.hideActionBarProgress();
    	super.onPostExecute(result);
    }	
}
