/*
 * Shows a Last.fm user's friends in a ListView, loading one page at a time as the list is
 * scrolled. The user is the "id" argument, or the logged-in session's user when no id is given.
 * onActivityCreated requests the first page. onScroll counts each page when the item count grows
 * and asks for the next page near the bottom. LoadFriendsTask fetches a page in the background,
 * updates the shared total and page count, then adds the results to the adapter on the UI thread.
 * Tapping a row opens LastFMFriendMusic for that entry.
 */
package fun.tgs.music.fragments;

import a.a.a.ar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import a.a.a.ad;
import de.umass.lastfm.Result;
import a.a.a.i;
import de.umass.xml.DomElement;

import fun.tgs.music.Friends;
import fun.tgs.music.LastFMFriendMusic;
import fun.tgs.music.LastFMFriends;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.LastFMFriendListAdapter;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;

import java.util.Collection;
import java.util.Collections;

public class LastFMFriendsFragment extends BaseFragment implements AbsListView.OnScrollListener{
    private ListView lv;

    LastFMFriendListAdapter adapter;

    /**
     * Number of rows left below the visible ones at which the next page is requested.
     */
    private int threshold = 5;
    /**
     * Count of pages already added to the list, starting at 0. The next request asks for page + 1.
     */
    int page = 0;
    private int previousTotal = 0;
    /**
     * Starts true so the first scroll event, once the first page's items appear, records them
     * rather than requesting the first page again.
     */
    private boolean loadingNewData = true;
    private boolean lastPageReached = false;

    /**
     * Overwritten by the "total" attribute of each successful response, which setTotalUserCount
     * then reports to the host activity.
     */
    int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
    /**
     * Starts at 1, so only the first page is allowed until a response gives the real total.
     */
    int mTotalPageCount = 1;

    /**
     * Last.fm user name from the "id" argument. When null, the session's user name is used
     * instead.
     */
    String mId;

    MusicApp mApp;

    public LastFMFriendsFragment(){

    }

    public static LastFMFriendsFragment newInstance(){
        LastFMFriendsFragment fragment = new LastFMFriendsFragment();
        return fragment;
    }

    public static LastFMFriendsFragment newInstance(String id){
        LastFMFriendsFragment fragment = new LastFMFriendsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Reports the friend count only while page is still 0, that is, before onScroll has counted
     * the first page. The host activity must be LastFMFriends or Friends, or nothing is reported.
     */
    final void setTotalUserCount(){
        if (mTotalItemsCount > 0 && page == 0){
            FragmentActivity activity = getActivity();
            if (activity instanceof LastFMFriends){
                ((LastFMFriends) activity).setFriendsCount(mTotalItemsCount);
            }
            if (activity instanceof Friends){
                ((Friends) activity).setFriendsCount(mTotalItemsCount);
            }
        }
    }

    final void showUserMusic(ar user){
        Intent intent = new Intent(getActivity(), LastFMFriendMusic.class);
        // The "id" is the user's name, which Last.fm looks users up by.
        intent.putExtra("id", String.valueOf(user.getName()));
        intent.putExtra("name", user.getName());
        intent.putExtra("real_name", user.getRealname());
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The cast requires the application to be a MusicApp. mApp must be set before the task
        // runs, because doInBackground reads the session from it.
        mApp = (MusicApp) activity.getApplication();

        // Loads the first page. onScroll then counts it once its items reach the adapter.
        loadFriendList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_listview_fragment, container, false);
        if (view != null){
            lv = (ListView) view.findViewById(R.id.listView);

            // Arguments are present only when the id overload of newInstance was used.
            Bundle bundle = getArguments();
            if (bundle != null){
                mId = bundle.getString("id");
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new LastFMFriendListAdapter(getActivity(), R.layout.lastfm_context_item);
        lv.setAdapter(adapter);
        initAdapterEvents();
        lv.setOnScrollListener(this);
    }

    private void initAdapterEvents(){
        adapter.setOnItemClickListener(new LastFMFriendListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ar user) {
                showUserMusic(user);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // a grown item count means the pending page has arrived
        if (loadingNewData && (totalItemCount > previousTotal)) {
            loadingNewData = false;
            previousTotal = totalItemCount;
            page++;
            // page counts the pages already loaded; Last.fm counts its pages from 1, so the next
            // request asks for page + 1. With mTotalPageCount 3, loading stops once page becomes 3.
            lastPageReached = ((page + 1) > mTotalPageCount);
        }

        // Example: 50 items, 10 visible, first visible item 35, so 50 - 10 = 40 <= 35 + 5 = 40,
        // and the next page is requested.
        if (!lastPageReached && !loadingNewData && (totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) {
            loadFriendList();
            // Blocks more requests until onScroll sees the item count grow past previousTotal.
            loadingNewData = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    class LoadFriendsTask extends AsyncTask<Void, Void, java.util.Collection<ar>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showActionBarProgress();
        }

        @Override
        protected Collection<ar> doInBackground(final Void... params) {
            String apiKey = "YOUR_LASTFM_API_KEY";
            // mId is read on the background thread; it is set in onCreateView before the task
            // starts.
            String user = mId == null ? mApp.getLastFMSession().getUsername() : mId;
            return getFriends(user, true, page + 1, Const.LASTFM_TOTAL_ITEMS, apiKey);
        }

        @Override
        protected void onPostExecute(final Collection<ar> users) {
            super.onPostExecute(users);
            // An empty result adds nothing, so onScroll sees no growth and keeps waiting.
            for (ar user:users) {
                adapter.add(user);
            }
            setTotalUserCount();
            hideActionBarProgress();
        }

        public java.util.Collection<ar> getFriends(final String user, final boolean recentTracks, int page1, int limit, final String apiKey) {
            // Asks Last.fm for the given page of friends. recenttracks is sent as 1 or 0, and
            // limit sets the page size.
            final Result httpResult = i.getInstance().call("user.getFriends", apiKey, "user", user, "recenttracks", String.valueOf(recentTracks ? 1 : 0), "limit", String.valueOf(limit), "page", String.valueOf(page1));

            // On a failed call, no total is read and the page adds no rows.
            if (!httpResult.isSuccessful()) {
                return Collections.emptyList();
            }
            DomElement element = httpResult.getContentElement();

            try{
                mTotalItemsCount = Integer.valueOf(element.getAttribute("total"));
                // Integer division plus one. For example, 120 friends at 50 per page gives 120 /
                // 50 + 1 = 3 pages.
                mTotalPageCount = (mTotalItemsCount / Const.LASTFM_TOTAL_ITEMS) + 1;
            } catch (Exception e){
                if (getActivity() != null) {
                    Logger.error(getActivity(), e);
                }
            }

            return ad.buildPaginatedResult(httpResult, ar.class).getPageResults();
        }
    }

    /**
     * Each call starts a new task. onScroll prevents overlapping calls through loadingNewData.
     */
    private void loadFriendList(){
        showActionBarProgress();
        new LoadFriendsTask().execute();
    }
}
