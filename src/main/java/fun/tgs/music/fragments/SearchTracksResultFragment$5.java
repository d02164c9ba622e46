package fun.tgs.music.fragments;

import a.a.a.an;

import android.util.SparseBooleanArray;

import fun.tgs.music.R;
import fun.tgs.music.SearchResult;
import fun.tgs.music.adapters.SearchTrackListAdapter;
import fun.tgs.music.tools.Tools;

class SearchTracksResultFragment$5 implements SearchTrackListAdapter.OnItemClickListener {

	/**
	 * Toggles one row's selection, then ends the action mode when nothing is left checked or shows
	 * the count in the title.
	 */
	private void checkListViewActionItem(int i) {
		SparseBooleanArray checkedPositions = fragment.lv.getCheckedItemPositions();
		 if (checkedPositions == null) {
			return;
		} else {
			boolean checked = !checkedPositions.get(i);
			 		fragment.lv.setItemChecked(i, checked);
			if (!checked)
				 			fragment.lv.getCheckedItemPositions().delete(i);
			checkedPositions = fragment.lv.getCheckedItemPositions();
			if (checkedPositions.size() == 0) {
				 			fragment.mActionMode.finish();
			} else {
				// Example: three checked rows show "3 " followed by the selected-items text.
				fragment.mActionMode.setTitle((new StringBuilder()).append(checkedPositions.size()).append(" ").append(fragment.getString(R.string.menu_selected_items)).toString());
			}
		}
	}

	SearchTracksResultFragment$5(SearchTracksResultFragment searchtracksresultfragment) {
        fragment = searchtracksresultfragment;
    }
	
	final SearchTracksResultFragment fragment;
	
    @Override
    public void onItemClick(int i, an track) {
        // Without an action mode a tap plays the track; with one it toggles selection.
        if (fragment.mActionMode == null) {
            if (fragment.mAdapter == null) {
                return;
            }
            if (track.hasUri()) {
            	fragment.mAdapter.play(track);
                return;
            }
            fragment.mAdapter.setProgressBar(i);
            fragment.updateTrackLink(track);
            return;
        } else {
            checkListViewActionItem(i);
            return;
        }
    }

    @Override
    public void onItemLongClick(int i, an track) {
        if (fragment.mActionMode == null) {
        	// A long press only starts selection mode; it assumes the host activity is a
        	// SearchResult.
        	fragment.mActionMode = ((SearchResult)fragment.getActivity()).startSupportActionMode(fragment.mActionModeCallback);
        	Tools.vibrate(fragment.getActivity().getApplicationContext());
            checkListViewActionItem(i);
        }
    }
}
