package fun.tgs.music.fragments;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import fun.tgs.music.R;
import fun.tgs.music.tools.Tools;

/**
 * The action mode of the playlist lists: a long press starts it with the row checked, taps then
 * toggle rows, and Delete hands the checked positions to {@link #delete}.
 */
abstract class PlaylistDeleteMode implements ActionMode.Callback {
    private final ListView mList;
    private ActionMode mMode;

    PlaylistDeleteMode(ListView list) {
        mList = list;
    }

    abstract void delete(SparseBooleanArray checked);

    /**
     * @return false when no mode runs, and the tap is the row's own
     */
    boolean onTap(int position) {
        boolean active = mMode != null;
        if (active) {
            toggle(position);
        }
        return active;
    }

    void start(ActionBarActivity activity, int position) {
        // A long press while the mode runs does nothing, and its row is not toggled.
        if (mMode == null) {
            mMode = activity.startSupportActionMode(this);
            Tools.vibrate(activity.getApplicationContext());
            // Called after mMode is set, because toggle updates or finishes the mode.
            toggle(position);
        }
    }

    private void toggle(int position) {
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        // get returns false for a position that was never checked.
        boolean check = !checked.get(position);
        mList.setItemChecked(position, check);
        // An unchecked entry is dropped, so the size is the number of checked rows.
        if (!check) {
            checked.delete(position);
        }
        // Unchecking the last row ends the mode, and onDestroyActionMode then clears the choices.
        if (checked.size() == 0) {
            mMode.finish();
        } else {
            // With three rows checked, the title is "3 " followed by the selected string.
            mMode.setTitle(checked.size() + " " + mList.getContext().getString(R.string.selected));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.context_playlist_fragment_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu does not change after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_del) {
            // delete runs before finish, because onDestroyActionMode clears the checked positions.
            delete(mList.getCheckedItemPositions());
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mList.clearChoices();
        // A null mode lets the next long press start a new one.
        mMode = null;
    }
}
