/*
 * Searches VK audio for a query handed in through the fragment arguments and fills a list one page
 * at a time as the user scrolls. Each page is fetched by a SearchTracksTask, which reads the
 * fragment's query, page and retry fields and pushes each returned track into the adapter through
 * progress updates. A long press starts a contextual action mode whose menu sends the checked
 * tracks to the user's VK audio list, to the player service for download, or to Last.fm as loved
 * tracks. A local broadcast receiver, live from onActivityCreated to onDestroyView, turns player
 * status broadcasts into next, previous and pause calls on the adapter.
 */
package fun.tgs.music.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKAudioArray;
import com.vk.sdk.util.VKUtil;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.VKSearch;
import fun.tgs.music.adapters.VKSearchTrackPlaylistAdapter;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tasks.LastFMLoveTrackTask;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.ArrayList;

import de.umass.lastfm.Session;

/**
 * Acts as its own list scroll listener so it can start the next page fetch once the user nears the
 * end of the loaded rows.
 */
public class VKSearchTrackPlaylistFragment extends BaseFragment implements AbsListView.OnScrollListener{

    MusicApp mApp;
    /**
     * Number of retries already spent on VK error 6; only SearchTracksTask raises it and nothing
     * here sets it back to zero.
     */
    int mTryCount;

    ListView lv;
    VKSearchTrackPlaylistAdapter mAdapter;
    ActionMode mActionMode;
    String mQuery;
    /**
     * Zero-based index of the page whose fetch comes next; the offset sent to VK is this value
     * times Const.VK_TOTAL_ITEMS.
     */
    int mCurrentPage = 0;
    /**
     * Starts from a Last.fm constant and is replaced by the VK total count once a non-empty page
     * arrives.
     */
    int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
    /**
     * Stays 1 until the first non-empty response sets it from the total count.
     */
    int mTotalPageCount = 1;


    /*Scroll Settings Start*/
    private int mVisibleThreshold = 5;
    /**
     * Row count seen when the last fetch was counted as done; a later onScroll with more rows than
     * this ends the loading state.
     */
    private int mPreviousTotal = 0;
    /**
     * Starts true because onActivityCreated begins the first fetch before the user can scroll.
     */
    private boolean mLoading = true;
    /*Scroll Settings End*/
    private boolean mLastPage = false;

    /**
     * Drives the contextual bar shown after a long press; every menu branch ends by finishing the
     * mode, which runs onDestroyActionMode and clears the selection.
     */
    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextual, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so it is built once in
            // onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem it) {
            switch (it.getItemId()) {
                // Every key in the checked array is collected; unchecked rows are deleted from
                // that array in checkListViewActionItem, so its keys are normally only the checked
                // positions.
                case R.id.menu_item_add_to_vk:
                    if (mAdapter != null) {
                        SparseBooleanArray checked = lv.getCheckedItemPositions();
                        if (checked != null) {
                            ArrayList<VKApiAudio> objCheckedList = new ArrayList<VKApiAudio>();
                            int checkedPosition = 0;
                            for (int i = 0; i < checked.size(); i++) {
                                checkedPosition = checked.keyAt(i);
                                objCheckedList.add((VKApiAudio) mAdapter.getItem(checkedPosition));
                            }
                            // All selected tracks go to one VKAddAudioTask, which sends them as a
                            // single batch of VK add requests.
                            new VKAddAudioTask().execute(objCheckedList.toArray(new VKApiAudio[objCheckedList.size()]));
                        }
                    }
                    mode.finish();
                    return true;
                case R.id.menu_item_send_to_device:
                    // Unlike the VK branch, this one checks each key's value, so a key that is
                    // present but false is skipped.
                    SparseBooleanArray checked = lv.getCheckedItemPositions();
                    if (checked != null) {
                        int checkedPosition = 0;

                        for (int i = 0; i < checked.size(); i++) {
                            checkedPosition = checked.keyAt(i);
                            if (checked.get(checkedPosition)) {

                                VKApiAudio audio = (VKApiAudio) lv.getItemAtPosition(checkedPosition);

                                Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
                                // A track without a URL starts no download; the rest each get
                                // their own DOWNLOAD intent to the service, carrying the URL,
                                // title and artist.
                                if (audio != null && audio.url != null) {
                                    intent.putExtra("track_uri", audio.url);
                                    intent.putExtra("track_name", audio.title);
                                    intent.putExtra("track_artist", audio.artist);
                                    mApp.startService(intent);
                                }
                            }
                        }
                    }
                    mode.finish();
                    return true;
                case R.id.menu_item_send_to_lastfm:
                    // Does nothing unless Last.fm sync is on and a session exists, but still
                    // finishes the action mode below.
                    if (mAdapter != null && mApp != null && mApp.isSyncLastFM()) {
                        Session session = mApp.getLastFMSession();
                        if (session != null) {
                            SparseBooleanArray checked2 = lv.getCheckedItemPositions();
                            if (checked2 != null) {
                                int checkedPosition = 0;
                                VKApiAudio item = null;
                                for (int i = 0; i < checked2.size(); i++) {
                                    checkedPosition = checked2.keyAt(i);
                                    if (checked2.get(checkedPosition)) {
                                        item = (VKApiAudio) lv.getItemAtPosition(checkedPosition);
                                        if (item != null && item.artist != null && item.title != null) {
                                            String artist = item.artist;
                                            String title = item.title;
                                            // A separate love task is run for each checked track
                                            // that has both an artist and a title, so two checked
                                            // tracks mean two requests and up to two toasts.
                                            LastFMLoveTrackTask loveTask = new LastFMLoveTrackTask(session);
                                            loveTask.setOnLoveListener(new LastFMLoveTrackTask.LoveEvent() {
                                                        @Override
                                                        public void onFail(Exception exception) {
                                                            // The result can arrive after the fragment has left
                                                            // the screen, so the view and attachment are checked
                                                            // before showing a toast.
                                                            if (getView() != null && isAdded()) {
                                                                if (getActivity() != null && mApp.getApplicationContext() != null) {
                                                                    String msg = exception.getMessage();
                                                                    if (msg != null) {
                                                                        Toast.makeText(mApp.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onSuccess(String track) {
                                                            if (getView() != null && isAdded()) {
                                                                if (getActivity() != null) {
                                                                    Toast.makeText(getActivity(), getString(R.string.add_to_love_track, track),
                                                                            Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }
                                                    });
                                            loveTask.execute(artist, title);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the checked positions here is what leaves the list with no selection for
            // the next action mode.
            if (lv.getCheckedItemPositions() != null) {
                lv.getCheckedItemPositions().clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Setting this back to null makes a later item click play the track instead of
            // toggling its check.
            mActionMode = null;
        }
    };

    private LocalBroadcastManager mBroadcastManager;


    private BroadcastReceiver mMessageReceiver;

    public VKSearchTrackPlaylistFragment() { }

    /**
     * The query is kept in the arguments under "query" so the fragment can be recreated by the
     * framework; onViewCreated reads it back.
     */
    public static Fragment newInstance(String query) {
        Fragment fragment = new VKSearchTrackPlaylistFragment();
        final Bundle args = new Bundle();
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The app keeps a current activity; the player branches of the receiver act only while
        // mApp.compareActivity reports this fragment's activity.
        mApp = (MusicApp) getActivity().getApplication();
        mApp.setCurrentActivity(getActivity());

        // Runs after onCreateView and onViewCreated, so the adapter and mQuery that the task uses
        // are already set.
        runSearch();

        mAdapter.setOnItemClickListener(new VKSearchTrackPlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, VKApiAudio vkApiAudio) {
                // Outside action mode a tap plays the track; inside it a tap only toggles that
                // row's check.
                if (mActionMode == null) {
                    if (mAdapter != null) {
                        mAdapter.play(vkApiAudio);
                    }
                } else {
                    checkListViewActionItem(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                if (mActionMode == null) {
                    // The cast requires the host activity to be VKSearch; the long-pressed row
                    // becomes the first checked item.
                    mActionMode = ((VKSearch) getActivity()).startSupportActionMode(mActionModeCallback);
                    Tools.vibrate(getActivity().getApplicationContext());
                    checkListViewActionItem(position);
                }
            }

            private void checkListViewActionItem(int position) {
                SparseBooleanArray checkedItems = lv.getCheckedItemPositions();
                if (checkedItems != null) {
                    // Reads the row's current state and flips it, so a second tap on the same row
                    // unchecks it.
                    boolean checkState = !checkedItems.get(position);
                    lv.setItemChecked(position, checkState);
                    if (!checkState) {
                        // An unchecked row is removed from the array so size() counts only checked
                        // rows; for example, with rows 2 and 5 checked, unchecking 5 leaves size 1
                        // and the title reads "1 " plus the select string.
                        lv.getCheckedItemPositions().delete(position);
                    }
                    checkedItems = lv.getCheckedItemPositions();
                    if (checkedItems.size() == 0) {
                        // Unchecking the last row closes the action mode, which clears the list
                        // through onDestroyActionMode.
                        mActionMode.finish();
                    } else {
                        mActionMode.setTitle(checkedItems.size()+" "+getString(R.string.select));
                    }
                }
            }
        });


        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Broadcasts may arrive after the view is gone, so nothing is done unless the
                // fragment is attached and has a view.
                if (action != null && isAdded() && getView() != null) {
                    // Only the "service" action is acted on in this receiver, and only while an
                    // adapter exists.
                    if (action.compareTo("service") == 0 && mAdapter != null) {
                        // Player status codes: STATUS_COMPLETE/STATUS_NEXT next, STATUS_PREVIOUS
                        // previous, STATUS_PAUSE pause, STATUS_ERROR country check
                        switch (intent.getIntExtra("status", MusicService.STATUS_UNKNOWN)) {
                            case MusicService.STATUS_COMPLETE:
                            case MusicService.STATUS_NEXT:
                                // Only the fragment whose activity matches the app's current one
                                // moves the player, so an older screen does not also advance the
                                // track.
                                if (mApp.compareActivity(getActivity())) {
                                    mAdapter.playNext();
                                }
                                break;
                            case MusicService.STATUS_PREVIOUS:
                                if (mApp.compareActivity(getActivity())) {
                                    mAdapter.playPrevious();
                                }
                                break;
                            case MusicService.STATUS_PAUSE:
                                if (mApp.compareActivity(getActivity())) {
                                    mAdapter.pause();
                                }
                                break;
                            case MusicService.STATUS_ERROR:
                                // Not limited by compareActivity: each error broadcast starts a
                                // lookup of the device's country from the URL in the string
                                // resources.
                                GetCountryByIPTask task = new GetCountryByIPTask();
                                task.setOnResultListener(new GetCountryByIPTask.OnResultListener() {
                                    @Override
                                    public void onComplete(String result) {
                                        if (getActivity() != null && Tools.isOnline(getActivity())) {
                                            // The VPN hint is shown only when the lookup returns
                                            // exactly "us" and the device is online.
                                            if (result.compareTo("us") == 0) {
                                                Toast.makeText(getActivity(),
                                                        getString(R.string.use_vpn), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });

                                task.execute(getString(R.string.country_lookup_url));
                                break;
                        }

                    }
                }
            }
        };

        // The receiver is registered on every onActivityCreated, unregistered in onDestroyView,
        // and is keyed to the actions in getFilter.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mBroadcastManager.registerReceiver(mMessageReceiver, getFilter());
    }

    private void runSearch() {
        // Fetches the page at mCurrentPage, which is 0 at this point, so the first call loads the
        // start of the results.
        SearchTracksTask searchTracksTask = new SearchTracksTask(this);
        searchTracksTask.execute();
    }

    public IntentFilter getFilter() {
        // Both actions are registered, though the receiver handles only "service".
        IntentFilter intentFilter = new IntentFilter("service");
        intentFilter.addAction("update_link");
        return intentFilter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.tracks_list_fragment, container, false);
        if (view != null) {
            lv = (ListView) view.findViewById(R.id.listView);
            // A new adapter is built each time the view is created, so a recreated view starts
            // with an empty list until a fetch refills it.
            mAdapter = new VKSearchTrackPlaylistAdapter(getActivity(), R.layout.listitem);
            lv.setAdapter(mAdapter);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastManager != null) {
            // Pairs with the registration in onActivityCreated so a destroyed view stops getting
            // player broadcasts.
            mBroadcastManager.unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mApp != null) {
            // Makes this activity current again after returning to it, so its player events are
            // handled here again.
            mApp.setCurrentActivity(getActivity());
        }
    }

    /* Pagination Start */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While a fetch is counted as running, growth in the row count marks it done, records the
        // new count and moves to the next page index.
        if (mLoading) {
            if (totalItemCount > this.mPreviousTotal) {
                mLoading = false;
                this.mPreviousTotal = totalItemCount;
                mCurrentPage++;

                // For example, with 250 results and a page size of 100, mTotalPageCount is 3; when
                // mCurrentPage reaches 3, the last-page flag is set and one more fetch runs at
                // that page's offset.
                if (mCurrentPage + 1 > mTotalPageCount) {
                    mLastPage = true;
                    SearchTracksTask task = new SearchTracksTask(this);
                    task.execute();
                }
            }
        }
        // Starts the next page when the rows below the visible ones are at most mVisibleThreshold
        // plus the first visible index; for example, 40 rows, 10 visible and first visible 25
        // gives 30 <= 30, so a fetch starts.
        if (!mLastPage && !mLoading && (totalItemCount - visibleItemCount)<=(this.mVisibleThreshold + firstVisibleItem)) {
            SearchTracksTask task = new SearchTracksTask(this);
            task.execute();
            mLoading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    /* Pagination End */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lv.setOnScrollListener(this);
        // Runs before onActivityCreated, so the query is set before the first search reads it.
        mQuery = getArguments().getString("query");
    }

    /**
     * Static, so it reaches the fragment only through the reference passed in, and reads its page,
     * query and retry fields from there.
     */
    static class SearchTracksTask extends AsyncTask<Void, VKApiAudio, Void> {
        final VKSearchTrackPlaylistFragment fragment;

        SearchTracksTask(final VKSearchTrackPlaylistFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The offset is the page index times the page size, so page 2 with a page size of
                // 100 asks for results from 200.
                VKParameters vkOffsetCount = VKUtil.paramsFrom("offset",
                        String.valueOf(fragment.mCurrentPage * Const.VK_TOTAL_ITEMS));
                vkOffsetCount.put("count", Const.VK_TOTAL_ITEMS);
                vkOffsetCount.put("q", fragment.mQuery);
                // Results come back through the listener below rather than through the return
                // value, which is always null.
                runGetAudio(VKApi.audios().search(vkOffsetCount));
            } catch (final Exception e) {
                if (fragment.getActivity() != null) {
                    Logger.error(fragment.getActivity(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Ends the action bar progress started in onPreExecute, so each fetch shows its own
            // start and end.
            fragment.hideActionBarProgress();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragment.showActionBarProgress();
        }

        @Override
        protected void onProgressUpdate(final VKApiAudio... value) {
            super.onProgressUpdate(value);

            // Tracks for a cancelled task or a detached fragment are dropped instead of being
            // added to the adapter.
            if (!isCancelled() && fragment.getView() != null && fragment.isAdded()) {
                // Each progress update carries one track, as onComplete publishes them one by one.
                fragment.mAdapter.add(value[0]);
            }
        }


        /**
         * Also called again by the retry path with the same request, so a retried page keeps its
         * offset.
         */
        final void runGetAudio(final VKRequest request) {
            request.executeWithListener(new VKRequest.VKRequestListener() {

                @Override
                public void onError(final VKError error) {
                    // The nested API error is preferred when present, as it carries VK's own code
                    // and message.
                    if (error.apiError != null) {
                        parse(error.apiError);
                    } else {
                        parse(error);
                    }
                }

                // Caps the error 6 retries shared through the fragment's counter.
                public static final int MAX_TRY = 3;

                private void parse(final VKError error) {
                    String message = String.format("Error %d: %s", error.errorCode, error.errorMessage);
                    // Error code 6 is retried up to MAX_TRY times, each new attempt posted to run
                    // 3 s later. The counter lives on the fragment, so it is shared by every page
                    // request and is never reset here.
                    if (error.errorCode == 6 && fragment.mTryCount < MAX_TRY) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runGetAudio(request);
                            }
                        }, 3000);
                        fragment.mTryCount++;
                    } else {
                        // Error 5 starts VK authorization again and cancels the task, so tracks
                        // that arrive later are not added; the error toast is still shown.
                        if (error.errorCode == 5) {
                            VKSdk.authorize(Const.VK_SCOPE, true, false);
                            cancel(true);
                        }
                        if (fragment.getActivity() != null) {
                            Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onComplete(VKResponse response) {
                    // Any other model, or an empty array, leaves the list and the page totals
                    // unchanged.
                    if (response.parsedModel instanceof VKAudioArray) {
                        VKAudioArray audios = (VKAudioArray) response.parsedModel;
                        if (audios.size() > 0) {
                            fragment.mTotalItemsCount = audios.getCount();
                            // The page count is derived from VK's total count: 250 results with a
                            // page size of 100 gives 250 / 100 + 1 = 3.
                            fragment.mTotalPageCount = fragment.mTotalItemsCount / Const.VK_TOTAL_ITEMS + 1;

                            for (VKApiAudio audio : audios) {
                                publishProgress(audio);
                                // Stops publishing once the task is cancelled, such as after an
                                // error 5 for another request.
                                if (isCancelled()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Inner class, so it uses the fragment's activity and strings; mSuccess carries the batch
     * outcome to onPostExecute.
     */
    class VKAddAudioTask extends AsyncTask<VKApiAudio, Void, Void> {
        public boolean mSuccess;

        @Override
        protected Void doInBackground(VKApiAudio... objectList) {
            try {
                VKParameters params;
                ArrayList<VKRequest> lReq = new ArrayList<VKRequest>();
                VKBatchRequest batchRequest;
                for (VKApiAudio object : objectList) {
                    // Each track is added by its audio id and owner id, one request per track in
                    // the batch.
                    params = VKUtil.paramsFrom("audio_id",object.id);
                    params.put("owner_id", object.owner_id);
                    lReq.add(VKApi.audios().add(params));
                }
                // The batch is started from doInBackground, and its listener sets mSuccess when VK
                // answers.
                batchRequest = new VKBatchRequest(lReq.toArray(new VKRequest[lReq.size()]));
                batchRequest.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
                    @Override
                    public void onComplete(VKResponse[] responses) {
                        super.onComplete(responses);
                        // Set before the finished-state check so the onPostExecute call below sees
                        // success.
                        mSuccess = true;
                        // An answer after the task has finished (a captcha was asked) is
                        // reported here.
                        if (getStatus() == Status.FINISHED) {
                            onPostExecute(null);
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        // A failed batch leaves mSuccess false, so onPostExecute shows no success
                        // toast.
                        mSuccess = false;
                        if (error.apiError != null) {
                            parse(error.apiError);
                        } else {
                            parse(error);
                        }
                    }

                    private void parse(final VKError error) {
                        String message = String.format("Error %d: %s", error.errorCode, error.errorMessage);
                        // Error 5 asks for VK authorization again and cancels this task; the error
                        // is still shown as a toast.
                        if (error.errorCode == 5) {
                            VKSdk.authorize(Const.VK_SCOPE, true, false);
                            cancel(true);
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (final Exception e) {
                // Failing to build or send the batch counts as a failure and is written to the
                // log.
                mSuccess = false;
                if (getActivity() != null) {
                    Logger.error(getActivity(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Told only once the listener has reported the tracks added.
            if (mSuccess && getActivity() != null) {
                // Sets an OK result on the host activity along with the success toast.
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                Toast.makeText(getActivity(), getString(R.string.add_to_vk), Toast.LENGTH_LONG).show();
            }
        }
    }
}
