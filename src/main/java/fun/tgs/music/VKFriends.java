/*
 * Lists the friends of one VK user through VKFriendsFragment, with the user's name as subtitle and
 * the friend count in the menu. The id and names are read from the same extras VKFriendMusic
 * sends, and VK and Last.fm are set up the same way there. setFriendsCount stores the count and
 * rebuilds the menu, so onCreateOptionsMenu shows the number once it is above zero.
 */
package fun.tgs.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;

import fun.tgs.music.fragments.VKFriendsFragment;
import fun.tgs.music.tools.Logger;

public class VKFriends extends BaseActivity {

    private String mId, mFirstName, mLastName;
    /**
     * Stays 0 until setFriendsCount is called, and the count item is hidden while it is 0 or less.
     */
    private int mFriendsCount;

    private MusicApp mApp;

    private void restoreTitle() {
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.app_friends));
        if (mFirstName == null && mLastName == null)
            ab.setSubtitle(null);
        else ab.setSubtitle(mFirstName + " " + mLastName);
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry data are passed to the VK SDK helper, and any failure is logged.
        try {
            if (data != null)
                VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.error(this, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vk_friends);

        mApp = (MusicApp) getApplication();

        // Without a VK SDK instance, VK sync is forced on and VK is initialized before the
        // fragment runs.
        if (VKSdk.instance() == null) {
            if (!mApp.isSyncVK())
                mApp.setVKSync(true);
            mApp.processVKInit();
        }

        if (mApp.isSyncLastFM() && mApp.getLastFMSession() == null)
            mApp.runLastFMAuth();

        if (mFirstName == null) {
            Intent intent = getIntent();
            if (intent != null)
                mFirstName = intent.getStringExtra("first_name");
        }

        if (mLastName == null) {
            Intent intent = getIntent();
            if (intent != null)
                mLastName = intent.getStringExtra("last_name");
        }

        if (mId == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mId = intent.getStringExtra("id");
                restoreTitle();
            }
        }

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, VKFriendsFragment.newInstance(mId)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_friends, menu);

        MenuItem item = menu.findItem(R.id.action_refresh);
        if (item != null)
            if (mFriendsCount > 0) {
                // The count becomes the item's title, so 42 friends show as "42".
                item.setTitle(String.format("%d", mFriendsCount));
                item.setVisible(true);
            } else item.setVisible(false);

        return true;
    }

    @Override
    protected void onDestroy() {
        VKUIHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again and show the new count.
     */
    public void setFriendsCount(int count) {
        mFriendsCount = count;
        supportInvalidateOptionsMenu();
    }
}
