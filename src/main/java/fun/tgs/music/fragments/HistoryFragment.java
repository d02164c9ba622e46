/*
 * Shows the application's play history in a list, with an empty-state view when there are no
 * entries. Each resume builds a new HistoryAdapter from mApp.getHistory(). The clear menu item
 * empties the application's history cache and rebuilds the list the same way. mApp is set in
 * onResume, so showHistory and the menu handler depend on onResume having run first.
 */
package fun.tgs.music.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fun.tgs.music.MainActivity;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.HistoryAdapter;

/**
 * The tracks played on this device, in the sections today, yesterday, last week and last month.
 * A row opens the search for its track; the menu clears the history.
 */
public class HistoryFragment extends BaseFragment {
    ListView lv;
    MusicApp mApp;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Reports section 5 to the host activity. The cast needs the host to be MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        if (view != null) {
            lv = (ListView) view.findViewById(R.id.listView);
            // When the adapter has no rows, the list shows the nohistory view in place of itself.
            lv.setEmptyView(view.findViewById(R.id.nohistory));
        }
        // Without this call the framework would not call onCreateOptionsMenu, and the clear action
        // would not appear.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, as tracks played meanwhile join the history.
        mApp = (MusicApp) getActivity().getApplication();
        showHistory();
    }

    final void showHistory() {
        // A new adapter replaces the old one instead of updating it, so the rows always match the
        // history as it stands at that moment.
        lv.setAdapter(new HistoryAdapter(getActivity(), R.layout.row_history, mApp.getHistory()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            mApp.clearHistoryCache();
            showHistory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
