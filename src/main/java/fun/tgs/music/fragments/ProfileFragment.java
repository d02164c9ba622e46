/*
 * Builds a profile screen that combines Last.fm and VK data: listening stats, a friend count,
 * grids of new releases, recommended artists, top artists and top tracks, and buttons that connect
 * or disconnect each service. Lifecycle callbacks bind the views, then processCreate picks which
 * sections to show from the sync flags on the shared MusicApp and starts their background work.
 * Two of the grids load through paging loaders, and two through AsyncTask subclasses whose results
 * land in adapters that outlive the view. A local broadcast receiver turns player status events
 * into next, previous, pause and play actions on the top-tracks list. Tracks that have no playable
 * URI are found through a SearchManager before they are played.
 */
package fun.tgs.music.fragments;

import a.a.a.a_2;
import de.umass.lastfm.Session;
import a.a.a.an;
import a.a.a.ar;
import a.a.a.d;
import a.a.a.j;
import de.umass.lastfm.ImageSize;
import a.a.a.w;
import a.a.a.y;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayGridView;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import fun.tgs.music.AlbumInside;
import fun.tgs.music.ArtistsHistory;
import fun.tgs.music.Friends;
import fun.tgs.music.MainActivity;
import fun.tgs.music.MusicApp;
import fun.tgs.music.PlayHistory;
import fun.tgs.music.R;
import fun.tgs.music.VKMyMusic;
import fun.tgs.music.adapters.AlbumListAdapter;
import fun.tgs.music.adapters.ArtistListAdapter;
import fun.tgs.music.adapters.TopTrackListAdapter;
import fun.tgs.music.loaders.LastFMRecommendedArtistsLoader;
import fun.tgs.music.loaders.LastFMTopTracksLoader;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tasks.LastFMAddAlbumTask;
import fun.tgs.music.tasks.LastFMAuthTask;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.StoreList;
import fun.tgs.music.tools.Tools;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Views are bound in onCreateView and adapters and click listeners are attached in onViewCreated.
 * onActivityCreated then sets mApp, calls processCreate and registers the receiver. Any code that
 * reads mApp before onActivityCreated sees null. onDestroyView cancels the background work and
 * unregisters the receiver, but it keeps the adapters so a recreated view can show them again.
 */
public class ProfileFragment extends BaseFragment {
    /**
     * Passed as the API key argument to every ar, w and j call in the nested tasks below.
     */
    private static final String LASTFM_API_KEY = "YOUR_LASTFM_API_KEY";
    TwoWayGridView gvTopTracks, gvTopArtists, gvDiscover, gvRecommended;
    TextView tvFriends, tvArtists, tvNumPlays;
    /**
     * Paging state for the recommended grid. mCurrentPageRec and mTotalPagesRec are written into
     * each new loader and read back when it finishes. mPreviousTotalRec is the item count seen
     * when the last page arrived. The distance of 5 items from the end decides when the next page
     * is requested.
     */
    int mVisibleThresholdRec = 5;
    int mCurrentPageRec = 1,
            mPreviousTotalRec = 0,
            mTotalPagesRec = 20;

    /**
     * mLoadingRec starts true so that the first onScroll that reports items counts as the arrival
     * of page 1. mLastPageRec stops any further page requests once it is set.
     */
    boolean mLoadingRec = true, mLastPageRec = false;
    /**
     * Same paging scheme as the recommended fields above, applied to the top-tracks grid and its
     * loader.
     */
    int mTracksVisibleThreshold = 5;
    int mTracksCurrentPage = 1,
            mTracksPreviousTotal = 0,
            mTracksTotalPages = 20;

    boolean mTracksLoading = true, mTracksLastPage = false;
    private ImageButton btnVK, btnLastfm, btnPlaylist;
    private TextView tvLastfmStatus, tvVKStatus;
    /**
     * Each task field holds the newest instance so that it can be cancelled before it is replaced
     * and in onDestroyView.
     */
    private DiscoverLastfmTask discoverLastfmTask;
    private GetLastfmProfileInfoTask lastfmProfileInfoTask;
    private GetLastfmUserTopArtistsTask lastfmUserTopArtistsTask;
    private SearchManager searchManager;
    /**
     * Assigned in onActivityCreated. It is the shared holder of sync flags, credentials and the
     * Last.fm session.
     */
    MusicApp mApp;
    ProgressBar pbTopTracks, pbDiscover, pbTopArtists, pbRecommended;
    /**
     * The adapters are created by the first successful load and are never cleared in
     * onDestroyView. onViewCreated reattaches them to the grids of a new view.
     */
    AlbumListAdapter mAdapter;
    ArtistListAdapter mRecommendedAdapter;
    TopTrackListAdapter mTracksAdapter;
    /**
     * Loader IDs, one per loader, so runGetRecommended and runGetTopTracks can tell whether their
     * loader exists yet and destroy it later.
     */
    private static final int LASTFM_RECOMMENDED_LOADER = 0;
    private static final int LASTFM_TOP_TRACKS_LOADER = 1;
    /**
     * Non-null only while contextual selection on the new-releases grid is active. Item clicks on
     * both grids check it to decide between their normal action and selection.
     */
    ActionMode mActionMode;
    private RelativeLayout rlDiscover;
    private RelativeLayout rlRecommended;
    private RelativeLayout rlStat;
    private RelativeLayout rlServices;
    private RelativeLayout rlPlayed;
    private RelativeLayout rlArtists;
    private RelativeLayout rlFriends;
    /**
     * Set when VK setup cannot finish at once. The next onResume then refreshes the VK and
     * services sections one time and clears the flag.
     */
    boolean isReloadOnResume;
    private BroadcastReceiver mReceiver;

    /**
     * Contextual action bar for the multi-select on the new-releases grid. Its single handled menu
     * item adds the checked albums as playlist files.
     */
    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_play_list, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean isProcessed = false;
            switch (item.getItemId()) {
                case R.id.menu_add:
                    addSelectedToPlaylist();
                    mode.finish(); // Action picked, so close the CAB
                    isProcessed = true;
                    break;
                default:
                    break;
            }
            return isProcessed;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the checked positions makes the next selection start empty. Nulling
            // mActionMode sends later taps back to opening the album.
            if (mAdapter != null) {
                mAdapter.getCheckedItemPositions().clear();
                mAdapter.notifyDataSetChanged();
            }
            mActionMode = null;
        }
    };

    /**
     * Sends the item's artist and name to Last.fm only when sync is on and a session exists.
     * Otherwise nothing happens and no error is shown.
     */
    private void addAlbumToLastFm(MusicApp mApp, a_2 item) {
        if (mApp != null && mApp.isSyncLastFM()) {
            Session session = mApp.getLastFMSession();
            if (session != null) {
                new LastFMAddAlbumTask(session).execute(item.getArtist(), item.getName());
            }
        }
    }

    /**
     * Writes one playlist file for each checked grid position and mirrors each one to Last.fm. The
     * toast reports checked.size(). For example, three checked albums give three files, three
     * Last.fm tasks when a session exists, and a toast showing 3.
     */
    final void addSelectedToPlaylist() {
        MusicApp mApp = (MusicApp) getActivity().getApplication();
        String playlistHome = mApp.getPlaylistHome();

        // keyAt(i) returns an adapter position, not a loop index. Positions can be sparse, for
        // example 2, 7 and 11.
        SparseBooleanArray checked = mAdapter.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            // Item position in adapter
            int position = checked.keyAt(i);
            a_2 item = mAdapter.getItem(position);

            StoreList lst = new StoreList();
            lst.put(item.getImageURL(ImageSize.LARGE));
            lst.put(item.getArtist());
            lst.put(item.getName());
            // One ".remote" file per album. Its name is playlist home + artist + " - " + album,
            // '/' made '_', so adding the same album twice writes to the same path. The three puts
            // set the line order: cover URL, artist, album.
            lst.flush(playlistHome + (item.getArtist() + " - " + item.getName()).replace('/', '_') + ".remote", getActivity());

            addAlbumToLastFm(mApp, item);
        }

        Toast.makeText(getActivity(), getString(R.string.addedToPlaylist, checked.size()), Toast.LENGTH_LONG).show();
    }

    /**
     * Cancels only a task that has not finished. A null or finished task is left alone, so this is
     * safe to call before every new run and on teardown.
     */
    private void clearDiscoverLastfmTask() {
        if (discoverLastfmTask != null && discoverLastfmTask.getStatus() != AsyncTask.Status.FINISHED) {
            discoverLastfmTask.cancel(true);
        }
    }

    private void clearLastfmProfileInfoTask() {
        if (lastfmProfileInfoTask != null && lastfmProfileInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            lastfmProfileInfoTask.cancel(true);
        }
    }

    private void clearLastfmUserTopArtists() {
        if (lastfmUserTopArtistsTask != null && lastfmUserTopArtistsTask.getStatus() != AsyncTask.Status.FINISHED) {
            lastfmUserTopArtistsTask.cancel(true);
        }
    }

    /**
     * Stops any track search that is still running, so that only one search at a time can start
     * playback or change progress rows.
     */
    private void clearSearchManager() {
        if (searchManager != null) {
            searchManager.stop();
        }
    }

    /**
     * Asks for Last.fm credentials in a dialog. Connect turns sync on before the fields are
     * checked, so if either field is empty sync stays on and no login is attempted. Cancel turns
     * sync off.
     */
    final void confirmConnectToLastfm() {
        View layout = View.inflate(getActivity(), R.layout.lastfm_auth, null);
        final EditText etUsername = (EditText) layout.findViewById(R.id.edLastFMLogin);
        final EditText etPassword = (EditText) layout.findViewById(R.id.edLastFMPass);
        Button btnRegister = (Button) layout.findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register button opens the Last.fm sign-up page with an ACTION_VIEW intent,
                // so it is handled by whatever browser the user has.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://last.fm/join")));
            }
        });

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.confirm_auth);
        dialog.setView(layout);
        dialog.setIcon(R.drawable.ic_logo_lastfm_black);
        dialog.setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mApp.setLastFMSync(true);
                // A null Editable counts as an empty string, so the length check below covers a
                // missing field as well as a blank one.
                final String username = (etUsername.getText() == null) ? "" : etUsername.getText().toString();
                final String password = (etPassword.getText() == null) ? "" : etPassword.getText().toString();

                if (password.length() > 0 && username.length() > 0) {
                    LastFMAuthTask lastfmAuthAsyncTask = new LastFMAuthTask();
                    lastfmAuthAsyncTask.setOnLoginEventListener(new LastFMAuthTask.LastFMLoginEvent() {

                        @Override
                        public void onLoginFail(Exception e) {
                            if (e.getMessage() != null && getActivity() != null) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onLoginSuccess(Session session) {
                            // A null session counts as a failed connection even though the
                            // listener reported success.
                            if (session == null) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.noconnect), Toast.LENGTH_LONG)
                                            .show();
                                }
                            } else {
                                // The session and credentials are stored before processCreate
                                // runs, so showLastfmDataByUser finds the session and shows the
                                // connected sections.
                                mApp.setLastFMSession(session);
                                mApp.setLastFMUsername(username);
                                mApp.setLastFMPassword(password);

                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.successLastfm), Toast.LENGTH_LONG)
                                            .show();
                                    // Rebuilds the options menu so that items depending on the
                                    // Last.fm login are refreshed.
                                    getActivity().supportInvalidateOptionsMenu();
                                }

                                processCreate();
                            }
                        }
                    });
                    lastfmAuthAsyncTask.execute(username, password);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mApp.setLastFMSync(false);
            }
        });
        dialog.show();
    }

    /**
     * Requests the current VK user with the "counters" field and adds that user's friend count to
     * tvFriends. It runs from GetLastfmProfileInfoTask after tvFriends was cleared, so the shown
     * value is the Last.fm friends plus the VK friends in either order. For example, 12 and 30
     * give 42.
     */
    final void getVKFriendsCount() {
        if (mApp.isSyncVK()) {
            VKApi.users().get(VKParameters.from("fields", "counters"))
                    .executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);
                    // The instanceof test is false for null, so the null check only makes that
                    // case explicit. An empty list leaves the count unchanged.
                    if (response.parsedModel != null && response.parsedModel instanceof VKList) {
                        VKList users = (VKList) response.parsedModel;
                        if (users.size() > 0) {
                            VKApiUserFull user = (VKApiUserFull) users.get(0);
                            setFriendsCount(user.counters.friends);
                        }
                    }
                }
            });

        }
    }

    /**
     * A tap opens the album unless selection mode is active. A long press starts selection mode
     * and checks the item.
     */
    final void initAdapterEvents() {
        mAdapter.setOnItemClickListener(new AlbumListAdapter.OnItemClickListener() {

            // Toggles one position. Unchecking deletes the position's entry, so checked.size()
            // stays the number of selected items. The title then shows it, for example "3
            // selected". When the count reaches 0 the mode is finished, and onDestroyActionMode
            // clears the rest.
            private void checkGridViewActionItem(int position) {
                if (mAdapter != null) {
                    boolean isChecked = !mAdapter.getCheckedItemPositions().get(position);
                    mAdapter.setItemChecked(position, isChecked);
                    if (!isChecked) {
                        mAdapter.deleteCheckedItem(position);
                    }

                    SparseBooleanArray checked = mAdapter.getCheckedItemPositions();
                    if (checked.size() == 0) {
                        mActionMode.finish();
                    } else {
                        mActionMode.setTitle(checked.size() + " " + getString(R.string.selected));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            private void showAlbum(a_2 album) {
                Intent intent = new Intent(getActivity(), AlbumInside.class);
                // AlbumInside receives the item's MBID, name and artist under the keys "id",
                // "album" and "artist".
                intent.putExtra("id", album.getMbid());
                intent.putExtra("album", album.getName());
                intent.putExtra("artist", album.getArtist());
                getActivity().startActivity(intent);
            }

            @Override
            public void onItemClick(int index, a_2 item) {
                if (mActionMode == null) {
                    showAlbum(item);
                } else {
                    checkGridViewActionItem(index);
                }
            }

            @Override
            public void onItemLongClick(int index, a_2 item) {
                if (mActionMode == null) {
                    // The host must be MainActivity for this cast. The vibration gives feedback
                    // for the long press, and checking the pressed item makes the mode start with
                    // one selection instead of an empty title.
                    mActionMode = ((MainActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                    Tools.vibrate(getActivity().getApplicationContext());

                    checkGridViewActionItem(index);
                }
            }

        });
    }

    /**
     * Reacts to two local broadcast actions. "service" carries a player status in "status".
     * "update_link" carries a found URI in "track_uri" for the selected track. Each branch needs
     * the top-tracks adapter, because both act on that list.
     */
    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    // compareTo(...) == 0 is an exact string equality test. A missing status extra
                    // becomes STATUS_UNKNOWN and falls through to default.
                    if (action.compareTo("service") == 0 && mTracksAdapter != null) {
                        int state = intent.getIntExtra("status", MusicService.STATUS_UNKNOWN);
                        switch (state) {
                            // play the next track
                            case MusicService.STATUS_COMPLETE:
                            case MusicService.STATUS_NEXT: {
                                // The list only reacts when mApp.compareActivity accepts this
                                // fragment's activity. A track with a URI plays at once. Otherwise
                                // its row shows progress and updateTrackLink searches for a link,
                                // and the search plays the track when it finds one.
                                if (mApp.compareActivity(getActivity()) && mTracksAdapter != null
                                        && mTracksAdapter.getCount() > 0) {
                                    an item = mTracksAdapter.getNextTrack();
                                    if (item.hasUri()) {
                                        mTracksAdapter.play(item);
                                    } else {
                                        mTracksAdapter.setProgressBar(mTracksAdapter.getPosition(item));
                                        updateTrackLink(item);
                                    }
                                }
                                break;
                            }
                            // play the previous track
                            case MusicService.STATUS_PREVIOUS: {
                                // Mirrors the next-track branch, with getPreviousTrack choosing
                                // the item.
                                if (mApp.compareActivity(getActivity())) {
                                    an item = mTracksAdapter.getPreviousTrack();
                                    if (item.hasUri()) {
                                        mTracksAdapter.play(item);
                                    } else {
                                        mTracksAdapter.setProgressBar(mTracksAdapter.getPosition(item));
                                        updateTrackLink(item);
                                    }
                                }
                                break;
                            }
                            case MusicService.STATUS_PAUSE: {
                                mTracksAdapter.pause();
                                break;
                            }
                            // look up the user's country and warn when it is "us"
                            case MusicService.STATUS_ERROR: {
                                // The country lookup runs only after a player error. The result
                                // toast appears only while the fragment is attached. An offline
                                // device gets the internet-problem message instead of the country
                                // check.
                                try {
                                    GetCountryByIPTask task = new GetCountryByIPTask();
                                    task.setOnResultListener(new GetCountryByIPTask.OnResultListener() {
                                        @Override
                                        public void onComplete(String countryCode) {
                                            if (getActivity() != null) {
                                                if (Tools.isOnline(getActivity())) {
                                                    if (countryCode.compareTo("us") == 0) {
                                                        Toast.makeText(getActivity(), getString(R.string.ru_block),
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity(), getString(R.string.problem_internet),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    });
                                    // The lookup address is read from a string resource. Any
                                    // exception while building or starting the task is logged, not
                                    // rethrown, so the receiver keeps working.
                                    task.execute(getString(R.string.country_lookup_url));
                                } catch (Exception ex) {
                                    if (getActivity() != null) {
                                        Logger.error(getActivity(), ex);
                                    }
                                }
                                break;
                            }
                            case MusicService.STATUS_PLAY: {
                                mTracksAdapter.setPlayStatus();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    } else if (action.compareTo("update_link") == 0
                            && intent.hasExtra("track_uri")
                            && mTracksAdapter != null
                            && getView() != null
                            && isAdded()) {
                        // Stores a non-empty link on the adapter's selected track so that later
                        // plays of that track can skip the search. A null selection or an empty
                        // link changes nothing.
                        an item = mTracksAdapter.getSelectedTrack();
                        if (item != null) {
                            String link = intent.getStringExtra("track_uri");
                            if (link != null && link.length() > 0) {
                                item.setUri(link);
                            }
                        }
                    }
                }
            }
        };
        // The receiver is registered through LocalBroadcastManager, so only broadcasts from this
        // app's process arrive. It is unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReceiver, getFilter());
    }

    /**
     * The services row follows the app setting. Because processCreate calls this last, the setting
     * overrides the visibility that showLastfmInfo or showLastfmDataByUser just set.
     */
    private void initServices() {
        rlServices.setVisibility(mApp.isShowProfileServices() ? View.VISIBLE : View.GONE);
    }

    /**
     * Top-track taps are ignored while the new-releases selection mode is open. Outside it, a tap
     * plays the track or first searches for its link. Long presses do nothing.
     */
    final void initTracksAdapterEvents() {
        mTracksAdapter.setOnItemClickListener(new TopTrackListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int index, an item) {
                if (mActionMode == null && mTracksAdapter != null) {
                    if (item.hasUri()) {
                        mTracksAdapter.play(item);
                    } else {
                        // Marks the tapped row busy while the link search runs. The search's
                        // onStop clears it again.
                        mTracksAdapter.setProgressBar(index);
                        updateTrackLink(item);
                    }
                }
            }

            @Override
            public void onItemLongClick(int index, an item) {

            }
        });
    }

    /**
     * With VK sync on, this starts the profile-info task and the button opens the VK music screen.
     * Otherwise the button offers to connect. When processCreate has already started profile info
     * for Last.fm, this call cancels that run and starts a new one, so one task fills the stats.
     */
    final void initVK() {
        if (mApp.isSyncVK()) {
            runGetProfileInfo();
            tvVKStatus.setText(getString(R.string.connectedToVK));
            btnVK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), VKMyMusic.class);
                    startActivity(intent);
                }
            });
        } else {
            tvVKStatus.setText(getString(R.string.notconnected));
            btnVK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmGoToSettings(getString(R.string.confirmVK), true);
                }
            });
        }
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Rebuilds every section from the current sync flags. It runs on first creation, after a
     * successful Last.fm login and after the Last.fm button toggles sync. Top tracks and top
     * artists load whether or not Last.fm is connected.
     */
    final void processCreate() {
        if (mApp.isSyncLastFM()) {
            showLastfmDataByUser();
        } else {
            showLastfmInfo();
        }
        runGetTopTracks();
        runGetTopArtists();
        initVK();
        initServices();
    }

    /**
     * Each run method cancels the previous task before starting another, so at most one task of a
     * kind is still running, and the field always names the newest one.
     */
    private void runDiscover() {
        clearDiscoverLastfmTask();
        discoverLastfmTask = new DiscoverLastfmTask();
        discoverLastfmTask.execute();
    }

    private void runGetProfileInfo() {
        clearLastfmProfileInfoTask();
        lastfmProfileInfoTask = new GetLastfmProfileInfoTask();
        lastfmProfileInfoTask.execute();
    }

    /**
     * Loads one page of recommended artists. The first call creates the loader. Later calls
     * restart it, which builds a new loader through onCreateLoader with the current page and
     * total.
     */
    final void runGetRecommended() {
        LoaderManager.LoaderCallbacks<Collection<d>> callbacks = new LoaderManager.LoaderCallbacks<Collection<d>>() {

            @Override
            public Loader<Collection<d>> onCreateLoader(int id, Bundle args) {
                if (pbRecommended != null) {
                    pbRecommended.setVisibility(View.VISIBLE);
                }
                LastFMRecommendedArtistsLoader loader = new LastFMRecommendedArtistsLoader(getActivity());
                loader.setCurrentPage(mCurrentPageRec);
                loader.setTotalPages(mTotalPagesRec);
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Collection<d>> loader, Collection<d> data) {
                if (pbRecommended != null) {
                    pbRecommended.setVisibility(View.GONE);
                }
                // The page and total are read back before the view check, so paging state stays
                // current even when the result is dropped because the view is gone.
                mCurrentPageRec = ((LastFMRecommendedArtistsLoader) loader).getCurrentPage();
                mTotalPagesRec = ((LastFMRecommendedArtistsLoader) loader).getTotalPages();
                if (!loader.isReset() && getView() != null && isAdded()) {
                    // A null result means the load failed. The toast appears only when the device
                    // is offline, so other failures are silent.
                    if (data == null) {
                        if (getActivity() != null) {
                            if (!Tools.isOnline(getActivity())) {
                                Toast.makeText(getActivity(), getString(R.string.problem_internet),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Unlike the new-releases grid, later pages are appended to the existing
                        // adapter rather than replacing its items.
                        if (mRecommendedAdapter == null) {
                            mRecommendedAdapter = new ArtistListAdapter(getActivity(),
                                    R.layout.item_grid_vk_artist,
                                    data);
                            gvRecommended.setAdapter(mRecommendedAdapter);
                        } else {
                            for (d item : data) {
                                mRecommendedAdapter.add(item);
                            }
                            mRecommendedAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Collection<d>> loader) {

            }
        };

        if (getLoaderManager().getLoader(LASTFM_RECOMMENDED_LOADER) == null) {
            getLoaderManager().initLoader(LASTFM_RECOMMENDED_LOADER, null, callbacks);
        } else {
            getLoaderManager().restartLoader(LASTFM_RECOMMENDED_LOADER, null, callbacks);
        }
    }

    private void runGetTopArtists() {
        clearLastfmUserTopArtists();
        lastfmUserTopArtistsTask = new GetLastfmUserTopArtistsTask();
        lastfmUserTopArtistsTask.execute();
    }

    /**
     * Same loader paging as runGetRecommended, for the top-tracks grid. The adapter's click
     * handlers are attached when the adapter is first created.
     */
    final void runGetTopTracks() {
        LoaderManager.LoaderCallbacks<Collection<an>> callbacks = new LoaderManager.LoaderCallbacks<Collection<an>>() {

            @Override
            public Loader<Collection<an>> onCreateLoader(int id, Bundle args) {
                if (pbTopTracks != null) {
                    pbTopTracks.setVisibility(View.VISIBLE);
                }
                LastFMTopTracksLoader loader = new LastFMTopTracksLoader(getActivity());
                loader.setCurrentPage(mTracksCurrentPage);
                loader.setTotalPages(mTracksTotalPages);
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Collection<an>> loader, Collection<an> data) {
                mTracksCurrentPage = ((LastFMTopTracksLoader) loader).getCurrentPage();
                mTracksTotalPages = ((LastFMTopTracksLoader) loader).getTotalPages();
                if (pbTopTracks != null) {
                    pbTopTracks.setVisibility(View.GONE);
                }
                if (!loader.isReset() && getView() != null && isAdded()) {
                    if (data == null) {
                        if (getActivity() != null) {
                            if (!Tools.isOnline(getActivity())) {
                                Toast.makeText(getActivity(), getString(R.string.problem_internet),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (mTracksAdapter == null) {
                            mTracksAdapter = new TopTrackListAdapter(getActivity(), R.layout.item_grid_top_track,
                                    data);
                            initTracksAdapterEvents();
                            gvTopTracks.setAdapter(mTracksAdapter);

                        } else {
                            for (an item : data) {
                                mTracksAdapter.add(item);
                            }
                            mTracksAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Collection<an>> loader) {

            }
        };

        if (getLoaderManager().getLoader(LASTFM_TOP_TRACKS_LOADER) == null) {
            getLoaderManager().initLoader(LASTFM_TOP_TRACKS_LOADER, null, callbacks);
        } else {
            getLoaderManager().restartLoader(LASTFM_TOP_TRACKS_LOADER, null, callbacks);
        }
    }

    /**
     * Adds value to the number shown in tvFriends, with empty text counting as 0. Both the Last.fm
     * and VK results add here, so the order of arrival does not change the sum. For example, "12"
     * plus 30 shows "42".
     */
    final void setFriendsCount(int value) {
        CharSequence current = tvFriends.getText();
        int cur = 0;
        if (current != null && current.length() > 0) {
            cur = Integer.parseInt(current.toString());
        }
        tvFriends.setText(String.format("%d", cur + value));
    }

    /**
     * Without a session, this registers a one-shot listener and starts authentication. The
     * listener calls this method again and then removes itself, so it fires once. With a session,
     * the Last.fm sections are shown and their three loads start, but only while the view exists.
     */
    final void showLastfmDataByUser() {
        if (mApp.getLastFMSession() == null) {
            mApp.setOnLastfmSessionExistsListener(new MusicApp.OnLastfmSessionExistsListener() {
                @Override
                public void onLastfmSessionExists() {
                    showLastfmDataByUser();
                    mApp.setOnLastfmSessionExistsListener(null);
                }
            });
            mApp.runLastFMAuth();
        } else {
            if (getView() != null && isAdded()) {
                rlServices.setVisibility(View.VISIBLE);
                rlStat.setVisibility(View.VISIBLE);
                rlDiscover.setVisibility(View.VISIBLE);
                rlRecommended.setVisibility(View.VISIBLE);
                tvLastfmStatus.setText(getString(R.string.connectedToLastfm));
                runDiscover();
                runGetProfileInfo();
                runGetRecommended();
            }
        }
    }

    /**
     * Shows the not-connected status and hides the Last.fm-only sections: stats, recommendations
     * and new releases.
     */
    private void showLastfmInfo() {
        tvLastfmStatus.setText(getString(R.string.notconnected));
        rlServices.setVisibility(View.VISIBLE);
        rlStat.setVisibility(View.GONE);
        rlRecommended.setVisibility(View.GONE);
        rlDiscover.setVisibility(View.GONE);
    }

    /**
     * Searches for a playable link for one track, cancelling any earlier search first. onProgress
     * plays each found item. onStop hides the progress, clears the row's spinner and, when nothing
     * was found, moves on to the next track.
     */
    final void updateTrackLink(an currentTrack) {
        clearSearchManager();
        if (getActivity() == null) {
            return;
        }
        searchManager = new SearchManager(getActivity());
        searchManager.setOnSearchEvent(new SearchManager.SearchEvent() {

            // Belongs to this search's listener object, so a result from an earlier search cannot
            // suppress playNext here.
            boolean isFonded;

            @Override
            public void onProgress(an item) {
                mTracksAdapter.play(item);
                isFonded = true;
                if (mTracksAdapter != null) {
                    mTracksAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {
                if (getActivity() != null) {
                    if (!Tools.isOnline(getActivity())) {
                        Toast.makeText(getActivity(), getString(R.string.problem_internet),
                                Toast.LENGTH_LONG).show();
                    } else {
                        showActionBarProgress();
                    }
                }
            }

            @Override
            public void onStop() {
                hideActionBarProgress();
                if (getActivity() != null) {
                    // onStop touches the adapter through runOnUiThread, so it works even when the
                    // SearchManager calls it from a worker thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTracksAdapter != null) {
                                mTracksAdapter.clearProgressBar();
                                if (!isFonded) {
                                    mTracksAdapter.playNext();
                                }
                            }
                        }
                    });
                }
            }
        });
        searchManager.run(currentTrack);
    }

    /**
     * Confirms connecting a service. For VK, a successful processVKInit turns sync on and
     * refreshes the VK section at once. If it fails, isReloadOnResume defers the refresh to
     * onResume. For Last.fm, it opens the credentials dialog.
     */
    protected void confirmGoToSettings(String title, final boolean isVK) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setIcon(R.drawable.ic_logo_vk_black);
        dialog.setTitle(getString(R.string.settings));
        dialog.setMessage(title);
        dialog.setPositiveButton(getString(R.string.connect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isVK) {
                    if (getActivity() != null) {
                        if (mApp.processVKInit()) {
                            mApp.setVKSync(true);
                            initVK();
                        } else {
                            isReloadOnResume = true;
                        }
                    }
                } else {
                    confirmConnectToLastfm();
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The actions registered for mReceiver. Each call builds a new filter object.
     */
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("service");
        filter.addAction("seek");
        filter.addAction("update_link");
        return filter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApp = (MusicApp) getActivity().getApplication();
        mApp.setCurrentActivity(getActivity());
        processCreate();
        initReceiver();
    }


    @Override
    public void onAttach(Activity activity) {
        // The host activity must be MainActivity. It is told that section 1 is now attached.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu that supportInvalidateOptionsMenu
        // rebuilds after Last.fm login changes.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_overview, container, false);

        // All views are bound here. onViewCreated and the later callbacks use them without null
        // checks, so the layout must contain every ID.
        if (rootView != null) {
            rlStat = (RelativeLayout) rootView.findViewById(R.id.layStat);
            rlServices = (RelativeLayout) rootView.findViewById(R.id.layServices);
            rlDiscover = (RelativeLayout) rootView.findViewById(R.id.layDiscovers);
            rlRecommended = (RelativeLayout) rootView.findViewById(R.id.layRecommended);
            rlPlayed = (RelativeLayout) rootView.findViewById(R.id.layPlayed);
            rlArtists = (RelativeLayout) rootView.findViewById(R.id.layArtists);
            rlFriends = (RelativeLayout) rootView.findViewById(R.id.layFriends);
            btnVK = (ImageButton) rootView.findViewById(R.id.btnVK);
            btnLastfm = (ImageButton) rootView.findViewById(R.id.btnLastFM);
            btnPlaylist = (ImageButton) rootView.findViewById(R.id.btnPlaylist);
            tvLastfmStatus = (TextView) rootView.findViewById(R.id.tvLastfmStatus);
            tvVKStatus = (TextView) rootView.findViewById(R.id.tvVKStatus);
            tvNumPlays = (TextView) rootView.findViewById(R.id.tvNumPlays);
            tvArtists = (TextView) rootView.findViewById(R.id.tvArtists);
            tvFriends = (TextView) rootView.findViewById(R.id.tvFriends);
            gvTopArtists = (TwoWayGridView) rootView.findViewById(R.id.gvTopArtists);
            gvDiscover = (TwoWayGridView) rootView.findViewById(R.id.gvDiscovers);
            gvRecommended = (TwoWayGridView) rootView.findViewById(R.id.gvRecommended);
            gvTopTracks = (TwoWayGridView) rootView.findViewById(R.id.gvTopTracks);
            pbTopArtists = (ProgressBar) rootView.findViewById(R.id.pbTopArtists);
            pbDiscover = (ProgressBar) rootView.findViewById(R.id.pbDiscovers);
            pbRecommended = (ProgressBar) rootView.findViewById(R.id.pbRecommended);
            pbTopTracks = (ProgressBar) rootView.findViewById(R.id.pbTopTracks);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSearchManager();
        clearLastfmProfileInfoTask();
        getLoaderManager().destroyLoader(LASTFM_RECOMMENDED_LOADER);
        clearDiscoverLastfmTask();
        getLoaderManager().destroyLoader(LASTFM_TOP_TRACKS_LOADER);
        clearLastfmUserTopArtists();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mApp != null) {
            mApp.setCurrentActivity(getActivity());
        }
        // Finishes a VK connection that could not complete inside the dialog, then clears the flag
        // so it runs one time.
        if (isReloadOnResume) {
            initVK();
            initServices();
            isReloadOnResume = false;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // A view made again for this fragment shows the lists it already holds; the loads that
        // onActivityCreated starts then update them.
        if (mAdapter != null) {
            gvDiscover.setAdapter(mAdapter);
        }
        if (mRecommendedAdapter != null) {
            gvRecommended.setAdapter(mRecommendedAdapter);
        }
        if (mTracksAdapter != null) {
            gvTopTracks.setAdapter(mTracksAdapter);
        }
        // The host must be MainActivity to open the playlist page.
        btnPlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openPlaylistPage();
            }
        });
        btnLastfm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without stored credentials the button asks to connect. With them, it toggles
                // sync. Turning sync on starts authentication, and either way processCreate
                // rebuilds the sections for the new state.
                if (mApp.getLastFMUsername().length() == 0 || mApp.getLastFMPassword().length() == 0) {
                    confirmGoToSettings(getString(R.string.confirmLastfm), false);
                } else {
                    mApp.setLastFMSync(!mApp.isSyncLastFM());
                    if (mApp.isSyncLastFM()) {
                        mApp.runLastFMAuth();
                    }
                    processCreate();
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        });
        rlPlayed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PlayHistory.class);
                startActivity(intent);
            }
        });
        rlArtists.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ArtistsHistory.class);
                startActivity(intent);
            }
        });
        rlFriends.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Friends.class);
                startActivity(intent);
            }
        });

        gvRecommended.setOnScrollListener(new TwoWayGridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(TwoWayAbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example with 20 items per page: page 1 arrives, so totalItemCount is 20, which
                // is more than 0. Loading is cleared, 20 is remembered and the page becomes 2.
                // Later, with 6 visible items starting at 9, 20 - 6 = 14 is at most 9 + 5, so the
                // next page is requested and loading is set again.
                if (mLoadingRec) {
                    if (totalItemCount > mPreviousTotalRec) {
                        mLoadingRec = false;
                        mPreviousTotalRec = totalItemCount;
                        mCurrentPageRec++;

                        // When the incremented page plus one exceeds the total, for example page
                        // 20 of 20, the last-page flag is set and one final load is started. After
                        // that the threshold branch below never fires.
                        if (mCurrentPageRec + 1 > mTotalPagesRec) {
                            mLastPageRec = true;
                            runGetRecommended();
                        }
                    }
                }
                if (!mLastPageRec &&
                        !mLoadingRec && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + mVisibleThresholdRec)) {
                    // Close to the end: load the next page
                    runGetRecommended();
                    mLoadingRec = true;
                }
            }
        });
        gvTopTracks.setOnScrollListener(new TwoWayGridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(TwoWayAbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Same paging rule as the recommended grid, using the top-tracks counters and
                // loader.
                if (mTracksLoading) {
                    if (totalItemCount > mTracksPreviousTotal) {
                        mTracksLoading = false;
                        mTracksPreviousTotal = totalItemCount;
                        mTracksCurrentPage++;

                        if (mTracksCurrentPage + 1 > mTracksTotalPages) {
                            mTracksLastPage = true;
                            runGetTopTracks();
                        }
                    }
                }
                if (!mTracksLastPage &&
                        !mTracksLoading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + mTracksVisibleThreshold)) {
                    // Close to the end: load the next page
                    runGetTopTracks();
                    mTracksLoading = true;
                }
            }
        });
    }

    /**
     * Collects new releases for the new-releases grid. The ar.getNewReleases call with true runs
     * only when Last.fm sync is on, and the call with false always runs. Both results are combined
     * into one list.
     */
    class DiscoverLastfmTask extends AsyncTask<Void, Void, Collection<a_2>> {

        @Override
        protected Collection<a_2> doInBackground(Void... params) {
            Collection<a_2> albums = null;
            try {
                albums = new ArrayList<a_2>();
                if (mApp.isSyncLastFM()) {
                    albums.addAll(ar
                            .getNewReleases(mApp.getLastFMUsername(), true, LASTFM_API_KEY));
                }
                albums.addAll(ar
                        .getNewReleases(mApp.getLastFMUsername(), false, LASTFM_API_KEY));

            } catch (Exception ex) {
                if (getActivity() != null) {
                    Logger.debug(getActivity(), ex);
                }
                // Any exception discards the whole list, including results from a first call that
                // succeeded, so onPostExecute takes the failure path.
                albums = null;
            }
            return albums;
        }

        @Override
        protected void onPostExecute(Collection<a_2> data) {
            super.onPostExecute(data);
            if (pbDiscover != null) {
                pbDiscover.setVisibility(View.GONE);
            }
            // A cancelled task or a detached fragment leaves the grid unchanged. The progress bar
            // is hidden in every case.
            if (!isCancelled() && getView() != null && isAdded()) {
                if (data == null) {
                    if (getActivity() != null) {
                        if (!Tools.isOnline(getActivity())) {
                            Toast.makeText(getActivity(), getString(R.string.problem_internet),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // The first result creates the adapter and attaches its click and selection
                    // handlers. Each run fetches the whole list, so a later run replaces the items.
                    if (mAdapter == null) {
                        mAdapter = new AlbumListAdapter(getActivity(),
                                R.layout.item_grid_vk_audio_album,
                                data);

                        initAdapterEvents();
                        gvDiscover.setAdapter(mAdapter);

                    } else {
                        mAdapter.clear();
                        for (a_2 album : data) {
                            mAdapter.add(album);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pbDiscover != null) {
                pbDiscover.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the stats row: play count, artist count and friend count. onPreExecute clears
     * tvFriends so that the Last.fm and VK counts both add onto 0. The action-bar progress shown
     * here is hidden in onPostExecute.
     */
    class GetLastfmProfileInfoTask extends AsyncTask<Void, Void, ProfileInfoData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showActionBarProgress();
            tvFriends.setText("");
        }

        @Override
        protected ProfileInfoData doInBackground(Void... params) {
            // The result object is created before the calls, so an exception keeps the fields
            // already filled and leaves the rest null. The counts that were fetched are still
            // shown.
            ProfileInfoData result = new ProfileInfoData();
            try {
                Session session = mApp.getLastFMSession();
                if (session != null) {
                    result.info = ar.getInfo(session);
                }
                result.friends = ar
                        .getFriends(mApp.getLastFMUsername(), LASTFM_API_KEY);
                result.artists = w.getArtists(mApp.getLastFMUsername(), 1,
                        1, LASTFM_API_KEY);
                // The VK count request starts from the background thread unless this task was
                // cancelled. Its result adds to tvFriends whenever it arrives.
                if (!isCancelled()) {
                    getVKFriendsCount();
                }
            } catch (Exception ex) {
                if (getActivity() != null) {
                    Logger.debug(getActivity(), ex);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ProfileInfoData result) {
            super.onPostExecute(result);
            hideActionBarProgress();
            if (!isCancelled() && getView() != null && isAdded()) {

                if (result.info != null) {
                    // Each stat is written only when its value was fetched, so a failed call keeps
                    // the text already shown.
                    tvNumPlays.setText(String.format("%d", result.info.getPlaycount()));
                }
                if (result.artists != null) {
                    // The artist figure shown is result.artists.getTotalPages(), not a list size.
                    tvArtists.setText(String.format("%d", result.artists.getTotalPages()));
                }

                if (result.friends != null) {
                    // The Last.fm friend count is the size of the first page of friend results,
                    // added to whatever VK has already contributed.
                    setFriendsCount(result.friends.getPageResults().size());
                }
            }
        }
    }

    /**
     * Loads the top-artists grid: the user's top artists when Last.fm sync is on, otherwise the
     * page results from j.getTopArtists. Failures return null, are logged, and leave the grid as
     * it was without a toast.
     */
    class GetLastfmUserTopArtistsTask extends AsyncTask<Void, Void, Collection<d>> {

        @Override
        protected Collection<d> doInBackground(Void... params) {
            Collection<d> artists = null;
            try {
                if (mApp.isSyncLastFM()) {
                    artists = ar
                            .getTopArtists(mApp.getLastFMUsername(), LASTFM_API_KEY);
                } else {
                    artists = j.getTopArtists(LASTFM_API_KEY).getPageResults();
                }
            } catch (Exception ex) {
                if (getActivity() != null) {
                    Logger.debug(getActivity(), ex);
                }
            }
            return artists;
        }

        @Override
        protected void onPostExecute(Collection<d> artists) {
            super.onPostExecute(artists);
            if (pbTopArtists != null) {
                pbTopArtists.setVisibility(View.GONE);
            }
            if (artists != null && !isCancelled() && getView() != null && isAdded()) {
                // Each successful run sets a new adapter, so results replace earlier ones instead
                // of being appended.
                ArtistListAdapter adapterArtists = new ArtistListAdapter(
                        getActivity(), R.layout.item_grid_vk_artist, artists);
                gvTopArtists.setAdapter(adapterArtists);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pbTopArtists != null) {
                pbTopArtists.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder that carries the fetched stats from doInBackground to onPostExecute. A null field
     * means that value was not fetched.
     */
    class ProfileInfoData {
        ar info;
        y friends;
        int vkFriendsCount;
        public y artists;
    }
}
