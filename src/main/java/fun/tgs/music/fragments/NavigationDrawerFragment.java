/*
 * Keeps the selected drawer position and reports each selection to the host activity through
 * NavigationDrawerCallbacks. onAttach takes the host as the callback. onCreate restores the saved
 * position and selects it before any view exists. onCreateView builds the eight-item list and
 * checks that position. setUp, called by the host, connects the DrawerLayout and an
 * ActionBarDrawerToggle to the action bar. The position goes into the saved state, so a recreated
 * fragment reselects the same page.
 */
package fun.tgs.music.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fun.tgs.music.R;

/**
 * The drawer with the main screen's pages. Its first item, or the one shown before a
 * recreation, is selected while the fragment is created, so the activity always has a page.
 */
public class NavigationDrawerFragment extends Fragment {
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Set in onAttach and cleared in onDetach. selectItem skips the callback while it is null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    /**
     * The drawer view that is opened and closed. It is found in setUp and stays null before that.
     */
    private View mFragmentContainerView;
    /**
     * Index into the eight drawer items. The default 0 selects the first section on a fresh start.
     */
    private int mCurrentSelectedPosition = 0;

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        // The list does not exist yet during the first selection in onCreate.
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        // Before setUp both fields are null. The first selection from onCreate then only records
        // the position and tells the host.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // Selecting in onCreate makes the host show a page as soon as the fragment exists, on a
        // first start and after a recreation alike.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the drawer toggle see the Home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1,
                new String[]{
                        getString(R.string.title_section1),
                        getString(R.string.title_section2),
                        getString(R.string.title_section3),
                        getString(R.string.title_section4),
                        getString(R.string.title_section5),
                        getString(R.string.title_section6),
                        getString(R.string.title_section7),
                        getString(R.string.title_section8),
                }));
        // Checks the row again here, because the selection made in onCreate happened before this
        // list existed.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * Wires the drawer to the activity's action bar: the Home button opens and closes it, and
     * the options menu is rebuilt whenever it opens or closes.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Needs the activity's views to exist already. The view found by fragmentId is the one
        // closeDrawer and isDrawerOpen act on, so it has to be a drawer child of drawerLayout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The cast needs the host to be an ActionBarActivity that has a support action bar.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can finish moving after the fragment is detached, when getActivity()
                // returns null; the isAdded check guards the menu rebuild.
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        };
        // syncState is posted so that it runs after the layout has restored its open or closed
        // state. This way the toggle's icon matches the drawer.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This method and onOptionsItemSelected both use mDrawerToggle, so setUp must have run
        // before either is called.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a Home button press by opening or closing the drawer. Every other
        // item falls through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
