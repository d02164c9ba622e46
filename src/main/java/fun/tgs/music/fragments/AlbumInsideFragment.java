/*
 * Shows one album's details and track list, and drives playback and multi-selection actions for
 * it. newInstance stores id, album and artist as arguments; onCreateView inflates the list with
 * its header and footer and wires the slide-up player panel; onViewCreated reads the arguments and
 * starts GetAlbumDetailTask; onActivityCreated registers a local broadcast receiver. The task
 * fetches album info in the device language with an English fallback, then builds the
 * TrackListAdapter, starts a SearchManager over the tracks, and fills in the cover, summary and
 * counts. Playback goes to the player service through startService intents and local broadcasts,
 * and the receiver reacts to the "service", "seek" and "update_link" messages it sends back.
 */
package fun.tgs.music.fragments;

import a.a.a.a_2;
import a.a.a.ad;
import de.umass.lastfm.Session;
import a.a.a.an;
import a.a.a.i;
import de.umass.lastfm.ImageSize;
import de.umass.util.StringUtilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.util.SparseBooleanArray;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.AlbumInside;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.TrackListAdapter;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tasks.LastFMLoveTrackTask;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.SlidingUpPanelLayout;
import fun.tgs.music.tools.Tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AlbumInsideFragment extends BaseFragment {
    /**
     * Copied from the fragment arguments in onViewCreated; getInfo queries by mId when it is an
     * MBID and by artist plus album otherwise.
     */
    String mAlbum;
    String mArtist;
    String mId;
    /**
     * Created only in GetAlbumDetailTask.onPostExecute, so it stays null until album info arrives;
     * the receiver, the action mode and onDestroyView test it for null for that reason.
     */
    TrackListAdapter adapter;
    /**
     * Replaced on each successful load; the old instance is stopped first by clearSearchManager,
     * and the current one is stopped again in onDestroyView.
     */
    SearchManager searchManager;
    /**
     * Set in onActivityCreated; the action-mode and receiver code read sync settings, the Last.fm
     * session and the current activity from it.
     */
    MusicApp app;
    /**
     * Obtained in onActivityCreated, so seek broadcasts and receiver registration need that step
     * to have run first.
     */
    private LocalBroadcastManager mBroadcastManager;

    /**
     * Extra-large cover URL from the last successful load; it is also handed to the AlbumInside
     * activity.
     */
    String mImageURL;
    /**
     * Built in onViewCreated before the task starts, so onPostExecute always finds it ready when
     * it displays the cover.
     */
    DisplayImageOptions mImageLoadOptions;
    ImageView logo;
    ListView lv;
    private TextView title;
    private TextView artist;
    TextView summary;
    TextView details;
    TextView playCount;
    TextView listeners;
    /**
     * Looked up in the activity's layout rather than this fragment's view, so it is shared with
     * the host activity.
     */
    ProgressBar progress;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, because it writes to
     * views that belong to this fragment.
     */
    private BroadcastReceiver mMessageReceiver;

    /**
     * Non-null while the selection mode is open; row clicks use it to choose between playing a
     * track and toggling its selection, and onDestroyActionMode sets it back to null.
     */
    ActionMode mActionMode;
    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The Last.fm love action is shown only while the app reports Last.fm sync as enabled.
            if (app != null) {
                MenuItem item = menu.findItem(R.id.actionModeLastFMLove);
                if (item != null) {
                    boolean isSync = app.isSyncLastFM();
                    if (isSync) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;

            // Respond to clicks on the actions in the CAB
            switch (item.getItemId()) {
                case R.id.actionModeDownload:
                    // Checked positions are ListView positions, where the header sits at 0, so
                    // items are fetched with lv.getItemAtPosition rather than from the adapter by
                    // index.
                    SparseBooleanArray sp = lv.getCheckedItemPositions();
                    if (sp != null) {
                        for (int i = 0; i < sp.size(); i++) {
                            int k = sp.keyAt(i);
                            // A key in the array can still map to false, so only entries whose
                            // value is true are acted on.
                            if (sp.get(k)) {
                                an track = (an) lv.getItemAtPosition(k);
                                // One DOWNLOAD service intent is sent per checked item that has a
                                // uri; items without a uri are skipped without any message.
                                Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
                                String path = null;
                                if (track != null) {
                                    path = track.getUri();
                                    if (path != null) {
                                        intent.putExtra("track_uri", path);
                                        intent.putExtra("track_name", track.getName());
                                        intent.putExtra("track_artist", track.getArtist());
                                        app.startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    // Finishing the mode calls onDestroyActionMode, which clears the checked rows.
                    mode.finish(); // Action picked, so close the CAB
                    result = true;
                    break;
                case R.id.actionModeLastFMLove:
                    // Love requests need the adapter, the sync setting and a Last.fm session; if
                    // any is missing, the mode still closes and nothing is sent.
                    if (adapter != null && app != null && app.isSyncLastFM()) {
                        Session session = app.getLastFMSession();
                        if (session != null) {
                            sp = lv.getCheckedItemPositions();
                            if (sp != null) {
                                for (int i = 0; i < sp.size(); i++) {
                                    int k = sp.keyAt(i);
                                    if (sp.get(k)) {
                                        an track = (an) lv.getItemAtPosition(k);
                                        if (track != null && track.getArtist() != null && track.getName() != null) {
                                            // Each checked track gets its own task, so three
                                            // selected tracks mean three separate requests and up
                                            // to three toasts.
                                            LastFMLoveTrackTask loveTask = new LastFMLoveTrackTask(session);
                                            loveTask.setOnLoveListener(new LastFMLoveTrackTask.LoveEvent() {

                                                @Override
                                                public void onSuccess(String trackName) {
                                                    // The result can arrive after the fragment has been
                                                    // detached, so the toast is shown only while the
                                                    // view, the attachment and the activity all still
                                                    // exist.
                                                    if (getView() != null && isAdded() && getActivity() != null) {
                                                        Toast.makeText(getActivity(), getString(R.string.artistTrackLove, trackName), Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFail(Exception exception) {
                                                    // Failures without a message are dropped silently;
                                                    // the toast uses the application context.
                                                    if (getView() != null && isAdded() && getActivity() != null && app.getApplicationContext() != null) {
                                                        String message = exception.getMessage();
                                                        if (message != null) {
                                                            Toast.makeText(app.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }

                                            });
                                            // The task receives the artist first and the track
                                            // name second.
                                            loveTask.execute(new String[]{track.getArtist(), track.getName()});
                                        }
                                    }
                                }
                            }
                        }
                    }
                    mode.finish(); // Action picked, so close the CAB
                    result = true;
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the checked positions and refreshing the adapter redraws every row as
            // unselected; resetting mActionMode lets the next long press open a new mode.
            if (lv.getCheckedItemPositions() != null) {
                lv.getCheckedItemPositions().clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            mActionMode = null;
        }
    };


    /**
     * Must run after the adapter exists; onPostExecute calls it right after setAdapter.
     */
    final void initAdapterEvents() {

        adapter.setOnItemClickListener(new TrackListAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (mActionMode == null) {
                    // A long press opens the selection mode only if none is open yet, vibrates,
                    // and checks the pressed row.
                    mActionMode = ((AlbumInside) getActivity()).startSupportActionMode(mActionModeCallback);
                    Tools.vibrate(getActivity().getApplicationContext());
                    // Adapter positions do not count the header view at ListView position 0, so
                    // adapter position 2 becomes list position 3.
                    checkListViewActionItem(position + 1);
                }
            }

            @Override
            public void onItemClick(int position, an track) {
                if (mActionMode == null) {
                    if (adapter != null) {
                        // Outside selection mode, a row with a uri plays at once, and one without
                        // a uri is passed to adapter.updateActions.
                        if (track.hasUri()) {
                            adapter.play(track);
                        } else {
                            adapter.updateActions(track);
                        }
                    }
                } else {
                    checkListViewActionItem(position + 1);
                }
            }

            // Toggles one ListView position and keeps the mode in step. Unchecking deletes the key
            // so that size() equals the number of checked rows: with two rows checked and one
            // unchecked, the title becomes "1 " followed by actionModeText, and unchecking the
            // last row finishes the mode.
            private void checkListViewActionItem(int position) {
                SparseBooleanArray sp = lv.getCheckedItemPositions();
                if (sp != null) {
                    boolean state = false;
                    if (!sp.get(position)) {
                        state = true;
                    }
                    lv.setItemChecked(position, state);
                    if (!state) {
                        lv.getCheckedItemPositions().delete(position);
                    }
                    sp = lv.getCheckedItemPositions();
                    if (sp.size() == 0) {
                        mActionMode.finish();
                    } else {
                        mActionMode.setTitle(sp.size() + " " + getString(R.string.actionModeText));
                    }
                }
            }
        });
    }

    private ImageView ivPlayer;

    private ImageView btnPrev;
    private ImageView btnNext;
    ImageView btnPause;
    ImageView btnPlay;

    private SlidingUpPanelLayout trackSlidePanel;
    private TextView slideTrackName;
    private TextView slideTrackBitrate;
    private TextView slideTrackDuration;
    private TextView slideTrackSize;

    SeekBar seek;
    TextView tvTotalTime;
    TextView tvCurrentTime;

    /**
     * Binds the player controls inside the sliding panel; it is called from onCreateView, so
     * ivPlayer and the panel exist by the time onViewCreated and the receiver use them.
     */
    private void initSlidePanel(View fragView) {

        btnPrev = (ImageView) fragView.findViewById(R.id.btnPrev);
        btnNext = (ImageView) fragView.findViewById(R.id.btnNext);
        btnPlay = (ImageView) fragView.findViewById(R.id.btnPlay);
        btnPause = (ImageView) fragView.findViewById(R.id.btnPause);

        seek = (SeekBar) fragView.findViewById(R.id.seekBar);
        tvTotalTime = (TextView) fragView.findViewById(R.id.tvTotalTime);
        tvCurrentTime = (TextView) fragView.findViewById(R.id.tvCurrentTime);


        trackSlidePanel = (SlidingUpPanelLayout) fragView.findViewById(R.id.sliding_layout);

        trackSlidePanel.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));


        slideTrackName = (TextView) fragView.findViewById(R.id.slideTrackName);
        slideTrackBitrate = (TextView) fragView.findViewById(R.id.slideTrackBitrate);
        slideTrackDuration = (TextView) fragView.findViewById(R.id.slideTrackDuration);
        slideTrackSize = (TextView) fragView.findViewById(R.id.slideTrackSize);
        ivPlayer = (ImageView) fragView.findViewById(R.id.ivPlayer);

        // Seek updates are requested while the panel is anchored or expanded and switched off when
        // it collapses; onPause and onResume repeat the same check.
        trackSlidePanel.setAnchorPoint(0.75F);
        trackSlidePanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelAnchored(View panel) {
                startSeek();
            }

            @Override
            public void onPanelCollapsed(View panel) {
                stopSeek();
            }

            @Override
            public void onPanelExpanded(View panel) {
                startSeek();
            }
        });


        btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next and previous go through the adapter, which holds the track order, while
                // play and pause go straight to the player service.
                adapter.playNext();
            }

        });

        btnPrev.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.playPrevious();
            }

        });

        btnPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startService(new Intent("fun.tgs.music.player.action.PLAY"));
            }

        });

        btnPause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startService(new Intent("fun.tgs.music.player.action.PAUSE"));
            }

        });

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are broadcast; the receiver's own setProgress calls have
                // fromUser false, so they do not echo a seek back to the player.
                if (fromUser) {
                    sendSeekBroadcast(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The argument keys must match the ones onViewCreated reads.
     */
    public static Fragment newInstance(String id, String album, String artist) {
        Fragment f = new AlbumInsideFragment();
        // Supply the album data as arguments.
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("album", album);
        args.putString("artist", artist);
        f.setArguments(args);
        return f;
    }

    /**
     * The position uses the same units as the seek bar, whose maximum the receiver sets from the
     * player's "duration" extra.
     */
    final void sendSeekBroadcast(int position) {
        Intent intent = new Intent("fun.tgs.music.player.action.SET_SEEK");
        intent.putExtra("position", position);
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The activity check lets a click that arrives after detaching do nothing.
     */
    final void showPlayer() {
        if (getActivity() != null) {
            Intent intent = new Intent("fun.tgs.music.player.action.ACTION_SHOW_PLAYER");
            getActivity().startService(intent);
        }
    }

    /**
     * Opens the panel and fills it from the adapter's selected track, hiding each field whose
     * value is missing: a null bitrate or size, or a duration of 0. For example, bitrate "320" is
     * shown as "320Kb".
     */
    final void showTrackDetails() {
        trackSlidePanel.showPane();
        if (adapter != null) {
            an selectedTrack = adapter.getSelectedTrack();
            if (selectedTrack != null) {
                slideTrackName.setText(selectedTrack.getArtist() + " - " + selectedTrack.getName());
                String bitrate = selectedTrack.getBitrate();
                if (bitrate == null) {
                    slideTrackBitrate.setVisibility(View.GONE);
                } else {
                    slideTrackBitrate.setText(bitrate + "Kb");
                    slideTrackBitrate.setVisibility(View.VISIBLE);
                }

                String size = selectedTrack.getSize();
                if (size == null) {
                    slideTrackSize.setVisibility(View.GONE);
                } else {
                    slideTrackSize.setText(size + "Mb");
                    slideTrackSize.setVisibility(View.VISIBLE);
                }

                int duration = selectedTrack.getDuration();
                if (duration == 0) {
                    slideTrackDuration.setVisibility(View.GONE);
                } else {
                    String strDuration = Tools.toHumanStringDuration(duration);
                    slideTrackDuration.setText(strDuration);
                    slideTrackDuration.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Asks the player, through a local broadcast, to start sending "seek" updates; stopSeek sends
     * the matching SEEK_OFF.
     */
    final void startSeek() {
        mBroadcastManager.sendBroadcast(new Intent("fun.tgs.music.player.action.SEEK_ON"));
    }

    final void stopSeek() {
        mBroadcastManager.sendBroadcast(new Intent("fun.tgs.music.player.action.SEEK_OFF"));
    }


    /**
     * Lists the three actions the receiver handles; onReceive compares each incoming action
     * against these exact strings.
     */
    public IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter("service");
        intentFilter.addAction("seek");
        intentFilter.addAction("update_link");
        return intentFilter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records this activity as current; the pause, next and previous branches of the receiver
        // check it through app.compareActivity.
        app = (MusicApp) getActivity().getApplication();
        app.setCurrentActivity(getActivity());

        mMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    // The -1 defaults mark missing extras, so the bar changes only when both
                    // values are present. Max is set before progress because SeekBar clamps
                    // progress to the current max.
                    if (action.compareTo("seek") == 0) {
                        int pos = intent.getIntExtra("position", -1);
                        int duration = intent.getIntExtra("duration", -1);
                        if (pos != -1 && duration != -1) {
                            seek.setMax(duration);
                            seek.setProgress(pos);
                            tvCurrentTime.setText(Tools.toHumanStringDuration(pos));
                            tvTotalTime.setText(Tools.toHumanStringDuration(duration));
                        }
                    } else if (action.compareTo("service") == 0) {
                        if (adapter != null) {
                            // A missing status falls back to STATUS_UNKNOWN, which no case
                            // matches, so the switch does nothing.
                            int status = intent.getIntExtra("status", MusicService.STATUS_UNKNOWN);
                            switch (status) {
                                // Playing swaps the buttons, refreshes the details panel and marks
                                // the adapter as playing, whichever activity is current.
                                case MusicService.STATUS_PLAY: // playing
                                    btnPause.setVisibility(View.VISIBLE);
                                    btnPlay.setVisibility(View.GONE);
                                    showTrackDetails();
                                    adapter.setPlayStatus();
                                    break;
                                case MusicService.STATUS_PAUSE: // paused
                                    // Pause, next and previous act only when app.compareActivity
                                    // holds for this fragment's activity.
                                    if (app.compareActivity(getActivity())) {
                                        btnPause.setVisibility(View.GONE);
                                        btnPlay.setVisibility(View.VISIBLE);
                                        adapter.pause();
                                    }
                                    break;
                                // STATUS_COMPLETE and STATUS_NEXT both advance to the next track.
                                case MusicService.STATUS_COMPLETE: // next track
                                // Completion and an explicit next both advance through
                                // adapter.playNext.
                                case MusicService.STATUS_NEXT:
                                    if (app.compareActivity(getActivity())) {
                                        adapter.playNext();
                                    }
                                    break;
                                case MusicService.STATUS_PREVIOUS: // previous track
                                    if (app.compareActivity(getActivity())) {
                                        adapter.playPrevious();
                                    }
                                    break;
                                case MusicService.STATUS_STOP: // stopped
                                    // Stopping clears both time labels and resets the bar to 0,
                                    // then redraws the details panel.
                                    tvTotalTime.setText("");
                                    tvCurrentTime.setText("");
                                    seek.setProgress(0);
                                    showTrackDetails();
                                    break;
                                case MusicService.STATUS_ERROR: // check the country of the user
                                    // Looks up the country from the URL in resources. When online
                                    // with code "us" it shows usErrorMessage; when offline it
                                    // shows the connection hint; any other code shows nothing.
                                    GetCountryByIPTask t = new GetCountryByIPTask();
                                    t.setOnResultListener(new GetCountryByIPTask.OnResultListener() {
                                        @Override
                                        public void onComplete(String code) {
                                            if (getActivity() != null) {
                                                if (Tools.isOnline(getActivity())) {
                                                    if (code.compareTo("us") == 0) {
                                                        Toast.makeText(getActivity(), getString(R.string.usErrorMessage), Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity(), getString(R.string.hintCheckInternet), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    });
                                    t.execute(new String[]{getString(R.string.country_lookup_url)});
                                    break;
                                default:
                                    break;
                            }

                        }
                    } else if (action.compareTo("update_link") == 0) {
                        // Stores a new link on the selected track so a later play uses it; a
                        // missing or empty link leaves the track unchanged.
                        if (intent.hasExtra("track_uri") && adapter != null) {
                            if (getView() != null && isAdded()) {
                                an t = adapter.getSelectedTrack();
                                if (t != null) {
                                    String link = intent.getStringExtra("track_uri");
                                    if (link != null && link.length() > 0) {
                                        t.setUri(link);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        // Get the LocalBroadcastManager instance.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mBroadcastManager.registerReceiver(mMessageReceiver, getFilter());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header and footer are added to this list below, and the adapter is attached only
        // after the album data loads.
        View fragView = inflater.inflate(R.layout.fragment_site, container, false);
        if (fragView != null) {
            initSlidePanel(fragView);

            lv = (ListView) fragView.findViewById(R.id.listView);
            progress = (ProgressBar) getActivity().findViewById(R.id.progress);

            // The header sits at ListView position 0, which is why row handlers add 1 to adapter
            // positions.
            View hv = inflater.inflate(R.layout.header_album_detail, null);
            if (hv != null) {
                title = (TextView) hv.findViewById(R.id.title);
                artist = (TextView) hv.findViewById(R.id.artist);
                logo = (ImageView) hv.findViewById(R.id.logo);
                hv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((AlbumInside) getActivity()).updateActionList(null);
                    }
                });
                // Headers are added here, before the adapter is set in onPostExecute, which older
                // ListView versions require.
                lv.addHeaderView(hv);
            }

            // footer
            View fv = inflater.inflate(R.layout.footer_album_detail, null);
            // The footer holds the summary, wiki text, play count and listener count that
            // onPostExecute fills in.
            if (fv != null) {
                summary = (TextView) fv.findViewById(R.id.summary);
                details = (TextView) fv.findViewById(R.id.details);
                playCount = (TextView) fv.findViewById(R.id.playCount);
                listeners = (TextView) fv.findViewById(R.id.listeners);
                fv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((AlbumInside) getActivity()).updateActionList(null);
                    }
                });
                lv.addFooterView(fv);
            }
        }
        return fragView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search manager exists only after an adapter has been built, and both are created in
        // onPostExecute.
        if (adapter != null && searchManager != null) {
            searchManager.stop();
        }
        if (mBroadcastManager != null) {
            // Matches the registration in onActivityCreated, so no messages reach views after they
            // are destroyed.
            mBroadcastManager.unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (trackSlidePanel != null) {
            // Seek updates were on only while the panel was open, so they are switched off under
            // the same condition.
            if (trackSlidePanel.isExpanded() || trackSlidePanel.isAnchored()) {
                stopSeek();
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (app != null) {
            // Marks this activity as current again, so the receiver's compareActivity checks pass
            // once it returns to the foreground.
            app.setCurrentActivity(getActivity());
        }

        if (trackSlidePanel != null) {
            if (trackSlidePanel.isExpanded() || trackSlidePanel.isAnchored()) {
                startSeek();
            }
        }
    }


    /**
     * Loads album info off the main thread, then builds the track list and fills in the header and
     * footer.
     */
    class GetAlbumDetailTask extends AsyncTask<String, Void, a_2> {

        /**
         * Stops any search left from an earlier load, so a replacement never runs beside it.
         */
        private void clearSearchManager() {
            if (searchManager != null) {
                searchManager.stop();
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress bar is hidden again in onPostExecute, but only when the task was not
            // cancelled.
            progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected a_2 doInBackground(String... params) {
            a_2 info = null;
            try {
                // The localized request comes first; an exception only leaves info null so that
                // the English attempt still runs.
                info = getInfo(Locale.getDefault().getLanguage(), "YOUR_LASTFM_API_KEY");
            } catch (Exception e1) {
                Logger.debug(this, e1);
            }
            try {
                // fall back to English when there is no localized description
                if (info == null || info.getWikiSummary() == null || info.getWikiSummary().length() <= 0) {
                    info = getInfo(Locale.ENGLISH.getLanguage(), "YOUR_LASTFM_API_KEY");
                }
            } catch (Exception e2) {
                Logger.debug(this, e2);
            }
            // Null when both attempts failed; onPostExecute handles that case.
            return info;
        }

        @Override
        protected void onPostExecute(a_2 info) {
            // Results are ignored after cancellation or once the fragment's view is gone.
            if (!isCancelled()) {
                if (getView() != null && isAdded()) {
                    if (info == null) {
                        // With no data, the connection hint appears only when the device is
                        // offline; a failure while online shows nothing.
                        if (!Tools.isOnline(getActivity())) {
                            Toast.makeText(getActivity(), getString(R.string.hintCheckInternet), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // image
                        mImageURL = info.getImageURL(ImageSize.EXTRALARGE);
                        // A null URL leaves the header image and the activity's stored URL
                        // untouched.
                        if (mImageURL != null) {
                            ((AlbumInside) getActivity()).setImageURL(mImageURL);
                            ImageLoader.getInstance().displayImage(mImageURL, logo, mImageLoadOptions);
                        }
                        // tracks
                        Collection<an> tracks = info.getTracks();
                        // The adapter gets the large image URL, while the header uses the
                        // extra-large one.
                        adapter = new TrackListAdapter(getActivity(), R.layout.item_track, info.getImageURL(ImageSize.LARGE), tracks);
                        lv.setAdapter(adapter);
                        initAdapterEvents();
                        // The previous manager is stopped before a new one replaces it.
                        clearSearchManager();
                        // A search runs only when there are tracks; an empty album leaves
                        // searchManager null.
                        if (tracks.size() > 0) {
                            searchManager = new SearchManager(getActivity());
                            searchManager.setOnSearchEvent(new SearchManager.SearchEvent() {
                                @Override
                                public void onProgress(an track) {
                                    // Each progress event redraws the list so that newly found
                                    // data shows in the rows.
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onStart() {
                                    if (getActivity() != null) {
                                        if (!Tools.isOnline(getActivity())) {
                                            Toast.makeText(getActivity(), getString(R.string.hintCheckInternet), Toast.LENGTH_LONG).show();
                                            cancel(true);
                                        } else {
                                            showActionBarProgress();
                                        }
                                    }
                                }

                                @Override
                                public void onStop() {
                                    hideActionBarProgress();
                                }
                            });
                            // Starts the search over the same collection the adapter displays.
                            searchManager.run(tracks);
                        }
                        // details
                        String details = info.getWikiSummary();
                        // The local variable hides the field, so the TextView is reached through
                        // AlbumInsideFragment.this. A null summary hides both footer texts.
                        if (details == null) {
                            summary.setVisibility(View.GONE);
                            AlbumInsideFragment.this.details.setVisibility(View.GONE);
                        } else {
                            summary.setVisibility(View.VISIBLE);
                            AlbumInsideFragment.this.details.setVisibility(View.VISIBLE);
                            // Html.fromHtml renders the markup in the wiki text instead of showing
                            // raw tags.
                            AlbumInsideFragment.this.details.setText(Html.fromHtml(details));
                        }

                        // Both counts are formatted by Tools.toHumanBigInteger and prefixed with
                        // their labels.
                        playCount.setText(getString(R.string.playcount_label) + " " + Tools.toHumanBigInteger(info.getPlaycount()));
                        listeners.setText(getString(R.string.listeners_label) + " " + Tools.toHumanBigInteger(info.getListeners()));

                    }
                }
                // Also runs when the view is gone, so the activity's progress bar never stays
                // visible.
                progress.setVisibility(View.GONE);
            }
            super.onPostExecute(info);
        }

        /**
         * Builds the album.getInfo parameters: "mbid" when mId is an MBID, otherwise "artist" and
         * "album", plus "lang" in every case.
         */
        public a_2 getInfo(String lang, String apiKey) {
            Map<String, String> map = new HashMap<String, String>();
            if (StringUtilities.isMbid(mId)) {
                map.put("mbid", mId);
            } else {
                map.put("artist", mArtist);
                map.put("album", mAlbum);
            }
            map.put("lang", lang);
            // The response of the call is turned into the result object by ad.buildItem.
            return ad.buildItem(i.getInstance().call("album.getInfo", apiKey, map), a_2.class);
        }

    }

    /**
     * Runs after onCreateView, so the views bound in initSlidePanel and in the header are
     * available here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ivPlayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPlayer();
            }
        });

        // Covers are cached on disk and in memory and stretched to fit the logo view.
        mImageLoadOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();

        // These keys are the ones newInstance stores.
        mId = getArguments().getString("id");
        mAlbum = getArguments().getString("album");
        mArtist = getArguments().getString("artist");

        title.setTag(mId);
        title.setText(mAlbum);
        artist.setText(mArtist);

        // Every new view starts a fresh request, because the loaded data is not kept across view
        // recreation.
        new GetAlbumDetailTask().execute();
    }
}
