/*
 * Hosts the app's main screen, where a navigation drawer picks one of eight pages and swaps the
 * matching fragment into the container. onNavigationDrawerItemSelected is the single place where
 * pages change: it sets the subtitle and the friends-button flag, records the drawer position for
 * Back, and replaces the fragment. The action bar is rebuilt from mTitle and mSubtitle, which
 * switches to a favourite-genre spinner on the albums page. A search view asks a Last.fm
 * suggestion loader for matches as the user types and opens a separate results screen on submit.
 */
package fun.tgs.music;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.vk.sdk.VKUIHelper;

import fun.tgs.music.adapters.SuggestionsAdapter;
import fun.tgs.music.fragments.AboutFragment;
import fun.tgs.music.fragments.AlbumListFragment;
import fun.tgs.music.fragments.FavoriteFragment;
import fun.tgs.music.fragments.GenreListFragment;
import fun.tgs.music.fragments.HistoryFragment;
import fun.tgs.music.fragments.NavigationDrawerFragment;
import fun.tgs.music.fragments.PlaylistFragment;
import fun.tgs.music.fragments.ProfileFragment;
import fun.tgs.music.fragments.SettingsFragment;
import fun.tgs.music.loaders.LastFMSuggestionLoader;
import fun.tgs.music.tools.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Application object, fetched lazily by initAppValue; later methods assume it is set.
     */
    MusicApp mApp;
    /**
     * Created in onCreate with no cursor; the suggestion loader swaps cursors into it and clears
     * it on reset.
     */
    SuggestionsAdapter mSuggestionsAdapter;
    // Fragment managing the behaviors, interactions and presentation of the navigation drawer.
    private NavigationDrawerFragment mNavigationDrawerFragment;

    // Used to store the last screen title. For use in {@link #restoreActionBar()}.
    private CharSequence mTitle;
    /**
     * Genre of the albums page, shown as the action bar subtitle; reset to null on every page
     * change and set again only for position 1.
     */
    CharSequence mSubtitle;
    /**
     * True for drawer positions 0, 3, 4 and 5; with VK or Last.fm sync on, it makes the friends
     * menu item visible.
     */
    private boolean mIsFriendshipFragment;
    /**
     * Set just before Back navigates, so the page it reopens is not pushed onto the position
     * history a second time.
     */
    private boolean isBackPressed;
    /**
     * Drawer positions of the pages shown, oldest first, holding Integer values; created on the
     * first page change.
     */
    private ArrayList mPreviousFragmentPositions = null;

    /**
     * Shows the favourite genres, sorted alphabetically, as a list-navigation spinner in place of
     * the title, and preselects the current subtitle.
     */
    private void initAlbumsGenreSpinner(ActionBar aActionBar) {
        /// Genre spinner for albums
        final ArrayList<String> genreList = mApp.getFavoriteGenreList();
        Collections.sort(genreList, new Comparator<String>() {
            @Override
            public int compare(final String o1, final String o2) {
                return o1.compareTo(o2);
            }
        });
        ArrayAdapter<String> ad = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, android.R.id.text1,
                genreList.toArray(new String[genreList.size()]));

        ad.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        aActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        aActionBar.setListNavigationCallbacks(ad, new ActionBar.OnNavigationListener() {
            private boolean isFirstCall = true;

            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // Returning false tells the action bar the event was not handled; this happens
                // when the chosen genre already equals the subtitle.
                boolean result = false;

                // The first selection event is ignored
                if (isFirstCall) {
                    isFirstCall = false;
                    result = true;
                } else {
                    String name = genreList.get(itemPosition);
                    // A null subtitle is compared as an empty string, so any genre name counts as
                    // a change.
                    if (name.compareTo(mSubtitle == null ? "" : mSubtitle.toString()) != 0) {
                        mSubtitle = name;
                        mApp.setCurrentAlbumGenre(mSubtitle.toString());
                        // Reloads the albums page, which reads the genre just stored back through
                        // getCurrentAlbumGenre.
                        onNavigationDrawerItemSelected(1);
                        result = true;
                    }
                }

                return result;
            }
        });
        aActionBar.setDisplayShowTitleEnabled(false);
        if (mSubtitle != null) {
            // If the subtitle is not in the list, getPosition gives -1.
            int position = ad.getPosition(mSubtitle.toString());
            aActionBar.setSelectedNavigationItem(position);
        }
    }

    /**
     * Replaces the page without adding to the fragment back stack; Back is handled through
     * mPreviousFragmentPositions.
     */
    private void replaceFragment(Fragment aFragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, aFragment)
                .commit();
    }

    /**
     * Asks before leaving; Yes finishes the activity and No only closes the dialog.
     */
    private void requestExit() {

        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        adb.setIcon(R.drawable.ic_launcher);
        adb.setTitle(getString(R.string.confirm_exit_title));
        adb.setMessage(getString(R.string.confirm_exit));
        adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                finish();
            }
        });
        adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.cancel();
            }
        });
        adb.show();
    }

    /**
     * Wires the search view in a freshly inflated menu: it shows the search field expanded, loads
     * suggestions as the text changes, and opens the results screen on submit.
     */
    private void restoreActionBarSearch(final Menu aMenu) {
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(aMenu.findItem(R.id.action_search));

        ComponentName cn = getComponentName();
        // Without a component name there is no searchable info, and the view is left without
        // listeners.
        if (null != cn) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
            searchView.setIconifiedByDefault(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public static final int SUGGESTION_LOADER = 0;

                @Override
                public boolean onQueryTextChange(final String aString) {

                    // Each keystroke restarts the same loader id with new callbacks, so only the
                    // latest text is looked up; with "ab" then "abc", the second restart replaces
                    // the first request.
                    getSupportLoaderManager().restartLoader(SUGGESTION_LOADER, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                        @Override
                        public Loader<Cursor> onCreateLoader(final int id, Bundle args) {
                            LastFMSuggestionLoader result = new LastFMSuggestionLoader(getApplicationContext());
                            result.setSuggestion(aString);
                            return result;
                        }

                        @Override
                        public void onLoadFinished(final Loader<Cursor> objectLoader, final Cursor aCursor) {
                            // A null or empty result keeps whatever suggestions were shown before.
                            if (aCursor != null && aCursor.getCount() > 0) {
                                mSuggestionsAdapter.swapCursor(aCursor);
                                searchView.setSuggestionsAdapter(mSuggestionsAdapter);
                                searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                                    @Override
                                    public boolean onSuggestionSelect(final int aI) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onSuggestionClick(final int aI) {
                                        Cursor cursor = (Cursor) mSuggestionsAdapter.getItem(aI);
                                        String txt = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                                        // Passing true submits the chosen text, which reaches
                                        // onQueryTextSubmit and so opens the results screen.
                                        searchView.setQuery(txt, true);
                                        return true;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoaderReset(final Loader<Cursor> objectLoader) {
                            mSuggestionsAdapter.swapCursor(null);
                        }
                    });

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(final String aString) {
                    showSearch(aString);
                    return true;
                }
            });
        }
    }

    /**
     * Tells the user to pick genres; pressing OK only shows the thanks toast.
     */
    final void selectGenreDialogInfo() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.information);
        dialog.setMessage(R.string.list_select);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int val) {
                showThanks();
            }
        });
        dialog.show();

    }

    final void showFriends() {
        startActivity(new Intent(this, Friends.class));
    }

    final void showSearch(final String aText) {
        Intent i = new Intent(this, SearchResult.class);
        // The results screen receives the text under the "query" extra.
        i.putExtra("query", aText);
        startActivity(i);
    }

    final void showThanks() {
        Toast.makeText(this, getString(R.string.thanks), Toast.LENGTH_SHORT).show();
    }

    /**
     * Can be called many times; it fetches the application only while mApp is still null.
     */
    public void initAppValue() {
        if (mApp == null) {
            mApp = (MusicApp) getApplication();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only results that carry data are handed to the VK SDK, and any exception it throws is
        // logged at debug level.
        if (data != null) {
            try {
                VKUIHelper.onActivityResult(this, requestCode, resultCode, data);

            } catch (Exception e) {
                Logger.debug(this, e);
            }
        }
    }

    /**
     * Goes back through the position history: with [0, 3, 5], it reopens position 3 and trims the
     * list to [0, 3]. With a single entry it asks to exit instead, and with an empty list nothing
     * happens.
     */
    @Override
    public void onBackPressed() {
        if (mPreviousFragmentPositions.size() > 0) {
            int index = mPreviousFragmentPositions.size() - 1;
            if (index > 0) {
                isBackPressed = true;
                onNavigationDrawerItemSelected((Integer) mPreviousFragmentPositions.get(index - 1));
                mPreviousFragmentPositions.remove(index);
            } else {
                requestExit();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Rebuilds the action bar menu so the title, spinner and search view are set up again
            // for the new orientation.
            supportInvalidateOptionsMenu();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Must come before the content view is set, which is why it runs ahead of super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mIsOnBackGoHome = false;
        initAppValue();

        // Uses the action bar's themed context so the suggestion rows match the action bar theme.
        mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar().getThemedContext(),
                null, false);
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        if (mApp.isSyncVK()) {
            mApp.processVKInit();
        }
    }

    /**
     * Builds the main menu only while the drawer is closed; the title, spinner and search are
     * restored each time the menu is rebuilt.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu aMenu) {
        boolean result = true;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.menu_main, aMenu);
            restoreActionBar();
            restoreActionBarSearch(aMenu);
            MenuItem menuItem = aMenu.findItem(R.id.action_friends);
            if (menuItem != null) {
                // The friends item needs both a sync account (VK or Last.fm) and a page that sets
                // mIsFriendshipFragment.
                menuItem.setVisible((mApp.isSyncVK() || mApp.isSyncLastFM())
                        && mIsFriendshipFragment);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(final MenuItem aMenuItem) {
                        showFriends();
                        return true;
                    }
                });
            }
        } else {
            result = super.onCreateOptionsMenu(aMenu);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // Sends the player service an exit action before the activity goes away, then releases the
        // VK helper and sends stored analytics hits.
        startService(new Intent("fun.tgs.music.player.action.EXIT"));

        VKUIHelper.onDestroy(this);

        GoogleAnalytics ga = GoogleAnalytics.getInstance(getApplicationContext());
        ga.dispatchLocalHits();

        super.onDestroy();
    }

    /**
     * Maps a drawer position to its page: 0 profile, 1 albums, 2 genres, 3 favourites, 4 history,
     * 5 playlist, 6 about, 7 settings. Any other position finishes the activity.
     */
    @Override
    public void onNavigationDrawerItemSelected(final int aPosition) {
        Fragment newFragment = null;
        mSubtitle = null;
        mIsFriendshipFragment = false;
        initAppValue();

        if (aPosition == 1) {
            mSubtitle = mApp.getCurrentAlbumGenre();
            // Falls back to the alphabetically first favorite genre when the stored album genre is
            // empty or no longer a favorite, or to none when there are no favorites.
            if (mSubtitle.length() == 0 ||
                    !mApp.containsFavoriteGenre(mSubtitle.toString())) {
                ArrayList<String> ngl = mApp.getFavoriteGenreList();

                if (ngl.size() > 0) {
                    Collections.sort(ngl, new Comparator<String>() {
                        @Override
                        public int compare(final String o1, final String o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    mSubtitle = ngl.get(0);
                } else {
                    mSubtitle = "";
                }
            }
            // With no favourite genre there are no albums to show, so the genre list opens instead
            // and, a second later, a dialog tells the user to pick genres. Returning here keeps
            // position 1 out of the history.
            if (mSubtitle.length() == 0) {
                onNavigationDrawerItemSelected(2);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed dialog is skipped if the activity is closing by then.
                        if (!isFinishing()) {
                            selectGenreDialogInfo();
                        }
                    }
                }, 1000);
                return;
            } else {
                newFragment = AlbumListFragment.newInstance(mSubtitle.toString());
            }
        } else {
            switch (aPosition) {
                case 0:
                    initAppValue();
                    mIsFriendshipFragment = true;
                    newFragment = ProfileFragment.newInstance();
                    break;
                case 3:
                    mIsFriendshipFragment = true;
                    newFragment = FavoriteFragment.newInstance();
                    break;
                case 5:
                    newFragment = PlaylistFragment.newInstance();
                    mIsFriendshipFragment = true;
                    break;
                case 4:
                    newFragment = HistoryFragment.newInstance();
                    mIsFriendshipFragment = true;
                    break;
                case 7:
                    newFragment = SettingsFragment.newInstance();
                    break;
                case 2:
                    initAppValue();
                    mApp.getFavoriteGenreList();
                    newFragment = GenreListFragment.newInstance();
                    break;
                case 6:
                    newFragment = AboutFragment.newInstance();
                    break;
                default:
                    finish();
                    break;
            }
        }
        if (newFragment != null) {
            replaceFragment(newFragment);

            // When Back caused this change, the flag is cleared and the history is left for
            // onBackPressed to trim.
            if (isBackPressed) {
                isBackPressed = false;
            } else {
                if (mPreviousFragmentPositions == null) {
                    mPreviousFragmentPositions = new ArrayList();
                }
                mPreviousFragmentPositions.add(aPosition);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // The settings item goes through the drawer handler, so the settings page is also
            // recorded in the position history.
            case R.id.action_settings:
                openSettingsPage();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
    }

    /**
     * Sets the title for section numbers 1 to 8; other numbers keep the previous title.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
            case 4:
                mTitle = getString(R.string.title_section4);
                break;
            case 5:
                mTitle = getString(R.string.title_section5);
                break;
            case 6:
                mTitle = getString(R.string.title_section6);
                break;
            case 7:
                mTitle = getString(R.string.title_section7);
                break;
            case 8:
                mTitle = getString(R.string.title_section8);
                break;
        }
        // Rebuilds the menu so the action bar shows the title, also when Back brings a page back.
        supportInvalidateOptionsMenu();
    }

    public void openPlaylistPage() {
        onNavigationDrawerItemSelected(5);
    }

    public void openSettingsPage() {
        onNavigationDrawerItemSelected(7);
    }

    /**
     * The albums page is recognised by its title text: when mTitle equals the second section
     * title, the genre spinner replaces the title; otherwise standard navigation and the title
     * come back.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mTitle);
            actionBar.setSubtitle(mSubtitle);

            if (mTitle.toString().compareTo(getString(R.string.title_section2)) == 0) {
                initAlbumsGenreSpinner(actionBar);
            } else {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
    }

    /**
     * Starts VK only when VK sync is on, and logs any exception instead of letting it propagate.
     */
    public void runVKInit() {
        try {
            if (mApp.isSyncVK()) {
                mApp.processVKInit();
            }
        } catch (Exception e) {
            Logger.error(this, e);
        }
    }
}
