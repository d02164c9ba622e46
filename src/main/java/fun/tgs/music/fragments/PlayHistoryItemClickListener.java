/*
 * Handles taps on list rows. Outside action mode, a tap plays an item that already has a link or
 * starts a link search for it, and a long press opens the contextual action mode. Inside action
 * mode, each tap toggles that row's check.
 */
package fun.tgs.music.fragments;

import a.a.a.an;

import android.util.SparseBooleanArray;

import fun.tgs.music.PlayHistory;
import fun.tgs.music.R;
import fun.tgs.music.adapters.PlayHistoryTrackListAdapter;
import fun.tgs.music.tools.Tools;

class PlayHistoryItemClickListener implements PlayHistoryTrackListAdapter.OnItemClickListener {
    final PlayHistoryFragment fragment;

    PlayHistoryItemClickListener(PlayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
      * Checked/unChecked checkbox in ActionMode on item click.
      *
      */
    private void checkListViewActionItem(int position) {
        SparseBooleanArray checked = this.fragment.lv.getCheckedItemPositions();
        if (checked != null) {
            // The new state is the opposite of the current one. A row turned off is also removed
            // from the array, so its size counts only checked rows. For example, with two checked
            // rows, a tap on one leaves size 1 and the title starts with 1.
            boolean isChecked = !checked.get(position);
            this.fragment.lv.setItemChecked(position, isChecked);
            if (!isChecked) {
                this.fragment.lv.getCheckedItemPositions().delete(position);
            }
            checked = this.fragment.lv.getCheckedItemPositions();
            // Unchecking the last row ends the action mode, whose onDestroyActionMode clears the
            // checks and resets mActionMode.
            if (checked.size() == 0) {
                this.fragment.mActionMode.finish();
            } else {
                this.fragment.mActionMode.setTitle(checked.size() + " "
                                + this.fragment.getString(R.string.selected));
            }
        }
    }

    public void onItemClick(int position, an track) {
        if (this.fragment.mActionMode == null) {
            if (this.fragment.mAdapter != null) {
                if (track.hasUri()) {
                    this.fragment.mAdapter.play(track);
                } else {
                    this.fragment.mAdapter.setProgressBar(position);
                    this.fragment.updateTrackLink(track);
                }
            }
        } else {
            checkListViewActionItem(position);
        }
    }

    @Override
    public void onItemLongClick(int position, an track) {
        if (this.fragment.mActionMode == null) {
            // The activity is cast to PlayHistory, so this fragment must be hosted by that
            // activity.
            this.fragment.mActionMode = ((PlayHistory) this.fragment.getActivity()).startSupportActionMode(this.fragment.mActionModeCallback);
            Tools.vibrate(this.fragment.getActivity().getApplicationContext());
            checkListViewActionItem(position);
        }
    }
}
