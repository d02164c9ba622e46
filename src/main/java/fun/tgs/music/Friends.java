/*
 * Shows a friends list from VK, Last.fm or both, depending on which sync options the app has
 * enabled. With both enabled, it starts with the VK fragment and adds an action bar spinner that
 * swaps between the two fragments. Fragments report their friend count through setFriendsCount,
 * which rebuilds the menu so that the count item shows the number.
 */
package fun.tgs.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.vk.sdk.VKSdk;

import fun.tgs.music.fragments.LastFMFriendsFragment;
import fun.tgs.music.fragments.VKFriendsFragment;

import java.util.ArrayList;
import java.util.List;

public class Friends extends BaseActivity {

    String mSubtitle;
    /**
     * Zero hides the count item; it is reset whenever the spinner switches source.
     */
    int mFriendsCount;

    /**
     * Adds the fragment only on a fresh start; after recreation the fragment manager restores it.
     */
    private void addFragment(Bundle savedInstanceState, Fragment f) {
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, f).commit();
    }

    private void initFriendsSpinner(ActionBar bar) {
        final List<String> navigationList = new ArrayList<String>();
        // The list order fixes the positions: VK is 0 and Last.fm is 1, matching the switch in the
        // listener.
        navigationList.add(getString(R.string.vk_spin));
        navigationList.add(getString(R.string.lastfm_spin));
        ArrayAdapter spinAdapter = new ArrayAdapter<String>(this, R.layout.subtitled_friends_spinner_item, android.R.id.text1, navigationList.toArray(new String[navigationList.size()]));
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        bar.setListNavigationCallbacks(spinAdapter, new ActionBar.OnNavigationListener() {

            private boolean isFirstCall = true;

            @Override
            public boolean onNavigationItemSelected(int position, long itemId) {
                // The first selection callback is skipped, because onCreate has already added the
                // VK fragment for position 0.
                if (isFirstCall) {
                    isFirstCall = false;
                    return true;
                }
                // The count is cleared so that the old source's number disappears until the new
                // fragment reports its own.
                mFriendsCount = 0;
                supportInvalidateOptionsMenu();
                switch (position) {
                    case 0:
                        replaceFragment(VKFriendsFragment.newInstance());
                        break;
                    case 1:
                        replaceFragment(LastFMFriendsFragment.newInstance());
                        break;
                }
                mSubtitle = navigationList.get(position);
                return false;

            }
        });
        bar.setDisplayShowTitleEnabled(false);
        // mSubtitle is read only here, at setup; later selections store a new value but do not
        // call setSubtitle.
        bar.setSubtitle(mSubtitle);
    }

    final void replaceFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ProgressBar should be initialized before calling super method.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        MusicApp app = (MusicApp) getApplication();
        if( VKSdk.instance() == null && app.isSyncVK() ) {
            app.processVKInit();
        }

        if( app.isSyncLastFM() && app.getLastFMSession() == null) {
            app.runLastFMAuth();
        }

        // If neither sync option is enabled, no fragment is added and the container stays empty.
        if( app.isSyncLastFM() && app.isSyncVK() ) {
            // Both options are enabled. Add VK Friends fragment to container. 
            addFragment(savedInstanceState, VKFriendsFragment.newInstance());
            initFriendsSpinner(getSupportActionBar());
        } else if (app.isSyncVK()) {
            // Only vk 
            addFragment(savedInstanceState, VKFriendsFragment.newInstance());
        } else if (app.isSyncLastFM()) {
            // Only last fm
            addFragment(savedInstanceState, LastFMFriendsFragment.newInstance());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friends, menu);
        MenuItem frCount = menu.findItem(R.id.action_friends_count);
        if (frCount != null) {
            // A count of 12 shows the title "12"; zero or a negative value hides the item.
            if (mFriendsCount > 0) {
                frCount.setTitle(String.format("%d", mFriendsCount));
                frCount.setVisible(true);
            } else {
                frCount.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Triggers a menu rebuild so that onCreateOptionsMenu shows the new count.
     */
    public void setFriendsCount(int count) {
        mFriendsCount = count;
        supportInvalidateOptionsMenu();
    }
}
