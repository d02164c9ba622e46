/*
 * Shows one VK user's audio list, picked by the id given to newInstance, and loads it a page at a
 * time as the list scrolls. onCreateView builds the list and adapter and reads the id,
 * onViewCreated attaches the scroll listener, and onActivityCreated starts the first fetch and
 * registers a local broadcast receiver that onDestroyView unregisters. Every fetch goes through
 * runGetAudio(), which builds an offset-based request, then runGetAudio(request), which appends
 * results and handles errors and retries. Long-pressing a row opens a contextual action mode that
 * downloads, adds or deletes the checked tracks. Player status broadcasts drive next, previous and
 * pause on the adapter.
 */
package fun.tgs.music.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import fun.tgs.music.VKFriendMusic;
import fun.tgs.music.adapters.VKFriendTrackPlaylistAdapter;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.ArrayList;

/**
 * Registers itself as its own list's scroll listener in onViewCreated, and onScroll decides when
 * the next page is fetched.
 */
public class VKFriendTrackPlaylistFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Owner id read from the arguments in onCreateView and sent as owner_id with every audio
     * fetch.
     */
    private String mId;
    VKFriendTrackPlaylistAdapter mAdapter;

    MusicApp mApp;

    ListView lv;

    private LocalBroadcastManager mBroadcastManager;

    /**
     * How close, in rows, the last visible row may come to the end of the list before the next
     * page is requested.
     */
    private int mVisibleThreshold = 5;
    /**
     * Zero-based page index; runGetAudio() sends this times Const.VK_TOTAL_ITEMS as the offset.
     */
    private int mCurrentPage = 0;
    private int mPreviousTotal = 0;
    /**
     * Starts true so that in onScroll the first rows to arrive count as the end of the first
     * fetch.
     */
    private boolean mLoading = true;
    /**
     * Once set, onScroll stops asking for further pages.
     */
    private boolean mLastPage = false;

    /**
     * Kept until the first non-empty response replaces it with the server's total count.
     */
    int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
    int mTotalPageCount = 1;

    /**
     * Counts retries of error 6 across every request made by this fragment.
     */
    int mTryCount;

    /**
     * The id travels in the arguments bundle under "id", and onCreateView reads it back from
     * there.
     */
    public static VKFriendTrackPlaylistFragment newInstance(String id) {
        VKFriendTrackPlaylistFragment f = new VKFriendTrackPlaylistFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    /**
     * Non-null while the selection mode is open, and row clicks then toggle selection instead of
     * playing the track.
     */
    ActionMode mActionMode;

    /**
     * Executes the request and appends the received tracks to the adapter.
     */
    final void runGetAudio(final VKRequest request) {
        // The progress indicator is shown on each call, a retry included, and hidden in both
        // onComplete and onError.
        showActionBarProgress();
        request.executeWithListener(new VKRequest.VKRequestListener() {
            public static final int MAX_TRY = 3;

            @Override
            public void onComplete(VKResponse response) {
                if (response.parsedModel instanceof VKAudioArray) {
                    VKAudioArray tmpArray = (VKAudioArray) response.parsedModel;

                    // An empty page leaves the totals and the adapter unchanged.
                    if (tmpArray.size() > 0) {
                        mTotalItemsCount = tmpArray.getCount();
                        // For example, with a page size of 100 and a count of 250 this gives 250 /
                        // 100 + 1 = 3 pages; an exact multiple such as 200 also gives 3.
                        mTotalPageCount = (mTotalItemsCount / Const.VK_TOTAL_ITEMS) + 1;

                        // The answer comes back asynchronously and may arrive after the view is
                        // gone, so rows are added only while the fragment is still attached.
                        if (getView() != null && isAdded()) {
                            for (VKApiAudio item : tmpArray) {
                                mAdapter.add(item);
                            }
                        }
                    }
                }
                hideActionBarProgress();
            }

            @Override
            public void onError(VKError error) {
                hideActionBarProgress();
                // When the server answered with an error, apiError carries its code and message,
                // which parse prefers over the outer wrapper.
                if (error.apiError == null) {
                    parse(error);
                } else {
                    parse(error.apiError);
                }
            }

            private void parse(VKError error) {
                final String message = String.format("Error %d: %s", error.errorCode, error.errorMessage);
                // Error 6 is retried after a pause, a limited number of times
                if (error.errorCode == 6 && mTryCount < MAX_TRY) {
                    // The same request object is re-run three seconds later, without holding up
                    // the main thread meanwhile. mTryCount is not reset anywhere in this class, so
                    // MAX_TRY caps retries over the fragment's whole lifetime, not per page.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runGetAudio(request);
                        }
                    }, 3000);
                    // With MAX_TRY at 3 the counter takes the values 0, 1 and 2 on the three
                    // retries, and a fourth error 6 falls through to the toast.
                    mTryCount++;
                    return;
                } else if (error.errorCode == 5) {
                    // Code 5 asks the SDK to authorize again, and the toast below is still shown.
                    VKSdk.authorize(Const.VK_SCOPE, true, false);
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Only the "service" action is handled by the receiver; "update_link" is registered but
     * matches no branch in onReceive.
     */
    public IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter("service");
        intentFilter.addAction("update_link");
        return intentFilter;
    }

    private BroadcastReceiver mMessageReceiver;

    /**
     * Shared by every selection session; onItemLongClick passes it when the mode starts.
     */
    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_bundle_panel_list_view, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.list_view_action_download: {
                    // Each checked track with a URL is sent to the player service as a separate
                    // download intent.
                    SparseBooleanArray positions = lv.getCheckedItemPositions();
                    if (positions != null) {
                        for (int i = 0; i < positions.size(); i++) {
                            int checkedPosition = positions.keyAt(i);
                            boolean isChecked = positions.get(checkedPosition);
                            if (isChecked) {
                                VKApiAudio audio = (VKApiAudio) lv.getItemAtPosition(checkedPosition);
                                Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
                                // A track without a URL is skipped without notice.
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
                }
                case R.id.list_view_action_add: {
                    if (mAdapter != null) {
                        // checkListViewActionItem deletes unchecked keys, so this array holds only
                        // checked positions, and every key is taken without reading its value.
                        SparseBooleanArray positions = lv.getCheckedItemPositions();
                        if (positions != null) {
                            VKAudioArray audios = new VKAudioArray();

                            for (int i = 0; i < positions.size(); i++) {
                                int checkedPosition = positions.keyAt(i);
                                VKApiAudio audio = (VKApiAudio) mAdapter.getItem(checkedPosition);
                                audios.add(audio);
                            }
                            // The selection is handed to a background task that asks the server to
                            // add every track in one batch.
                            new VKAddAudioTask().execute(audios.toArray(new VKApiAudio[audios.size()]));
                        }
                    }
                    mode.finish();
                    return true;
                }
                case R.id.list_view_action_delete: {
                    if (mAdapter != null) {
                        // SparseBooleanArray keeps its keys in ascending order, which the index
                        // shift below depends on.
                        SparseBooleanArray positions = lv.getCheckedItemPositions();
                        if (positions != null) {
                            VKAudioArray audios = new VKAudioArray();

                            // Each removal shifts the remaining items one position back
                            for (int i = 0; i < positions.size(); i++) {
                                int checkedPosition = positions.keyAt(i);
                                // For example, with positions 2 and 5 checked, index 2 is removed
                                // first, so the track that was at 5 is now at 5 - 1 = 4.
                                VKApiAudio audio = (VKApiAudio) mAdapter.getItem(checkedPosition - i);
                                audios.add(audio);
                                mAdapter.remove(audio);
                            }
                            // The rows are already gone from the adapter, so a failed server
                            // delete shows only a toast and does not bring them back.
                            new VKDeleteAudioTask().execute(audios.toArray(new VKApiAudio[audios.size()]));
                        }
                    }
                    mode.finish();
                    return true;
                }
                default:
                    return false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu inflated in onCreateActionMode never changes, so nothing is updated here.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the checks and redrawing removes the highlight from rows that were selected
            // when the mode closed.
            if (lv.getCheckedItemPositions() != null)
                lv.getCheckedItemPositions().clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            // Resetting this lets clicks play tracks again and lets the next long press open a new
            // mode.
            mActionMode = null;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity's application must be MusicApp, or this cast throws.
        mApp = (MusicApp) getActivity().getApplication();
        mApp.setCurrentActivity(getActivity());
        // onCreateView has already run, so mId and mAdapter are set before this first fetch of
        // page 0.
        runGetAudio();

        mAdapter.setOnItemClickListener(new VKFriendTrackPlaylistAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, VKApiAudio audio) {
                if (mActionMode == null) {
                    if (mAdapter != null) {
                        mAdapter.play(audio);
                    }
                } else {
                    checkListViewActionItem(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                if (mActionMode == null) {
                    // The host must be a VKFriendMusic activity for this cast to succeed.
                    mActionMode = ((VKFriendMusic) getActivity()).startSupportActionMode(mActionModeCallback);
                    Tools.vibrate(getActivity().getApplicationContext());
                    checkListViewActionItem(position);
                }
            }

        });

        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Broadcasts arriving while the fragment is detached or has no view are ignored.
                if (action != null && isAdded() && getView() != null) {
                    if (action.compareTo("service") == 0) {
                        if (mAdapter != null) {
                            int status = intent.getIntExtra("status", MusicService.STATUS_UNKNOWN);
                            switch (status) {
                                // STATUS_COMPLETE and STATUS_NEXT both advance to the next track.
                                // Unknown statuses, including the default STATUS_UNKNOWN, do
                                // nothing.
                                case MusicService.STATUS_COMPLETE:
                                case MusicService.STATUS_NEXT: {
                                    // Only the activity that MusicApp currently holds as its
                                    // current one reacts, which onResume keeps up to date.
                                    if (mApp.compareActivity(getActivity()))
                                        mAdapter.playNext();
                                    break;
                                }
                                case MusicService.STATUS_PREVIOUS: {
                                    if (mApp.compareActivity(getActivity()))
                                        mAdapter.playPrevious();
                                    break;
                                }
                                case MusicService.STATUS_PAUSE: {
                                    if (mApp.compareActivity(getActivity()))
                                        mAdapter.pause();
                                    break;
                                }
                                case MusicService.STATUS_ERROR: {
                                    // On a playback error the country is looked up, and a "not
                                    // allowed" toast is shown only when the device is online and
                                    // the code is "us".
                                    GetCountryByIPTask task = new GetCountryByIPTask();
                                    task.setOnResultListener(new GetCountryByIPTask.OnResultListener() {
                                        @Override
                                        public void onComplete(String code) {
                                            if (getActivity() != null) {
                                                if (Tools.isOnline(getActivity())) {
                                                    if (code.compareTo("us") == 0) {
                                                        Toast.makeText(getActivity(), getString(R.string.no_allowed), Toast.LENGTH_LONG).show();
                                                    }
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
                }
            }
        };

        mBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity());
        // The receiver is registered here after the adapter listener is set, and onDestroyView
        // removes it.
        mBroadcastManager.registerReceiver(mMessageReceiver, getFilter());
    }

    private void checkListViewActionItem(int position) {
        SparseBooleanArray checked = lv.getCheckedItemPositions();
        if (checked != null) {
            // Clicking a row flips its checked state.
            boolean check = !checked.get(position);
            lv.setItemChecked(position, check);
            if (!check)
                lv.getCheckedItemPositions().delete(position);
            SparseBooleanArray checkedNow = lv.getCheckedItemPositions();
            // Unchecking the last row closes the mode, and onDestroyActionMode then clears
            // mActionMode.
            if (checkedNow.size() == 0) {
                mActionMode.finish();
            } else {
                mActionMode.setTitle(checkedNow.size() + " " + getString(R.string.selected));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_movie_list_4, container, false);
        if (rootView != null) {
            lv = (ListView) rootView.findViewById(R.id.listPlayItems);
            mAdapter = new VKFriendTrackPlaylistAdapter(getActivity(), R.layout.list_item_now_playing);
            // getArguments is expected to hold the bundle set by newInstance.
            mId = getArguments().getString("id");
            lv.setAdapter(mAdapter);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastManager != null)
            mBroadcastManager.unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mApp != null)
            mApp.setCurrentActivity(getActivity());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // New rows have arrived, so the pending fetch is over. For example, the first 100 rows
        // raise the total from 0 to 100 and move mCurrentPage to 1.
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
            mCurrentPage++;
            // With mTotalPageCount 3, reaching page 3 makes 3 + 1 > 3 true, which marks the last
            // page and calls runGetAudio() a final time.
            if (mCurrentPage + 1 > mTotalPageCount) {
                mLastPage = true;
                runGetAudio();
            }
        }

        if (!mLastPage) {
            // For example, with 100 rows, 10 visible and the first visible at 86, 100 - 10 = 90 is
            // at most 5 + 86 = 91, so the next page is requested.
            if (!mLoading && (totalItemCount - visibleItemCount) <= (mVisibleThreshold + firstVisibleItem)) {
                runGetAudio();
                mLoading = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // lv is set in onCreateView, which runs before this method, so the scroll listener always
        // has its list.
        lv.setOnScrollListener(this);
    }

    // Time to get more!!!
    protected void runGetAudio() {
        try {
            // The offset is page times page size; page 2 with a page size of 100 gives offset 200.
            VKParameters param = VKUtil.paramsFrom("offset", String.valueOf(mCurrentPage * Const.VK_TOTAL_ITEMS));
            param.put("count", Const.VK_TOTAL_ITEMS);
            param.put("owner_id", mId);
            VKRequest request = VKApi.audios().get(param);
            runGetAudio(request);
        } catch (Exception e) {
            if (getActivity() != null) {
                Logger.debug(getActivity(), e);
            }
        }
    }

    class VKAddAudioTask extends AsyncTask<VKApiAudio, Void, Void> {
        /**
         * Set by the batch listener and read in onPostExecute, which reports success only when
         * this is true.
         */
        public boolean mSuccess;

        @Override
        protected Void doInBackground(VKApiAudio... params) {
            try {
                ArrayList<VKRequest> requests = new ArrayList<VKRequest>();
                for (VKApiAudio item : params) {
                    // Each track becomes its own add request, keyed by its id and its owner's id.
                    VKParameters audioParam = VKUtil.paramsFrom("audio_id", item.id);
                    audioParam.put("owner_id", item.owner_id);
                    VKRequest audioRequest = VKApi.audios().add(audioParam);
                    requests.add(audioRequest);
                }
                // All add requests go to the server in a single batch.
                VKBatchRequest batchRequest = new VKBatchRequest(requests.toArray(new VKRequest[requests.size()]));
                batchRequest.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
                    @Override
                    public void onComplete(VKResponse[] responses) {
                        // Any successful batch answer counts as success for the whole selection.
                        super.onComplete(responses);
                        mSuccess = true;
                        // An answer after the task has finished (a captcha was asked) is
                        // reported here.
                        if (getStatus() == Status.FINISHED) {
                            onPostExecute(null);
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        mSuccess = false;
                        if (error.apiError == null) {
                            parse(error);
                        } else {
                            parse(error.apiError);
                        }
                    }

                    private void parse(VKError error) {
                        final String message = String.format("Error %d: %s", error.errorCode, error.errorMessage);
                        if (error.errorCode == 5) {
                            VKSdk.authorize(Const.VK_SCOPE, true, false);
                            // Code 5 also marks the task cancelled after asking the SDK to
                            // authorize again.
                            cancel(true);
                        }
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                });
            } catch (Exception e) {
                // A failure while building or sending the batch keeps onPostExecute from reporting
                // success.
                mSuccess = false;
                if (getActivity() != null)
                    Logger.error(getActivity(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Told only once the listener has reported the tracks added.
            if (mSuccess && getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                Toast.makeText(getActivity(), getString(R.string.added_to_playlist), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Mirrors VKAddAudioTask with delete requests, but sets no success flag and shows no
     * confirmation.
     */
    class VKDeleteAudioTask extends AsyncTask<VKApiAudio, Void, Void> {

        @Override
        protected Void doInBackground(VKApiAudio... params) {
            try {
                ArrayList<VKRequest> requests = new ArrayList<VKRequest>();
                for (VKApiAudio item : params) {
                    VKParameters audioParam = VKUtil.paramsFrom("audio_id", item.id);
                    audioParam.put("owner_id", item.owner_id);
                    VKRequest audioRequest = VKApi.audios().delete(audioParam);
                    requests.add(audioRequest);
                }
                VKBatchRequest batchRequest = new VKBatchRequest(requests.toArray(new VKRequest[requests.size()]));
                // Only errors are handled, and a successful delete shows nothing because the rows
                // were removed before the task started.
                batchRequest.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
                    @Override
                    public void onError(VKError error) {
                        if (error.apiError == null) {
                            parse(error);
                        } else {
                            parse(error.apiError);
                        }
                    }

                    private void parse(VKError error) {
                        final String message = String.format("Error %d: %s", error.errorCode, error.errorMessage);
                        if (error.errorCode == 5) {
                            VKSdk.authorize(Const.VK_SCOPE, true, false);
                            cancel(true);
                        }
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                });
            } catch (Exception e) {
                if (getActivity() != null) {
                    Logger.error(getActivity(), e);
                }
            }
            return null;
        }

    }

}
