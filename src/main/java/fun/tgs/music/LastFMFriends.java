/*
 * Shows the Last.fm friends of one user. onCreate reads the id, name and real name from the
 * launching intent, titles the action bar and adds a friends fragment for that id. When no VK SDK
 * instance exists, it turns VK sync on before starting VK. setFriendsCount stores a count and
 * rebuilds the menu, and the icon item shows that number only when it is above zero.
 */
package fun.tgs.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.vk.sdk.VKSdk;

import fun.tgs.music.fragments.LastFMFriendsFragment;

public class LastFMFriends extends BaseActivity {
    private MusicApp mApp;
    private String mName;
    private String mRealName;
    private String mId;
    /**
     * Stays zero until setFriendsCount is called. Zero or less hides the count item.
     */
    private int mFriendsCount;

    private void restoreTitle() {
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(getString(R.string.title_lastfm_friends));

        if (mName == null && mRealName == null) {
            actionBar.setSubtitle(null);
        } else {
            actionBar.setSubtitle(mRealName == null ? mName : mName == null ? mRealName : mName + " " + mRealName);
        }

        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);

        mApp = (MusicApp) getApplication();
        if (VKSdk.instance() == null) {
            if (!mApp.isSyncVK()) {
                // VK sync is switched on so that processVKInit runs even if the user had it off.
                mApp.setVKSync(true);
            }
            mApp.processVKInit();
        }

        if (mApp.isSyncLastFM() && mApp.getLastFMSession() == null) {
            mApp.runLastFMAuth();
        }

        if (mName == null) {
            Intent intent = getIntent();

            if (intent != null) {
                mName = intent.getStringExtra("name");
            }
        }

        if (mRealName == null) {
            Intent intent = getIntent();

            if (intent != null) {
                mRealName = intent.getStringExtra("real_name");
            }
        }

        if (mId == null) {
            Intent intent = getIntent();

            if (intent != null) {
                mId = intent.getStringExtra("id");
                // The subtitle joins whichever names are present, and is left empty when both are
                // missing.
                restoreTitle();
            }
        }

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the one that already exists.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, LastFMFriendsFragment.newInstance(mId))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.lastfm_friends_menu, menu);

        final MenuItem miLogo = menu.findItem(R.id.show_friends_view_icon);

        if (miLogo != null) {
            if (mFriendsCount > 0) {
                // A count of 12, for example, shows the title "12".
                miLogo.setTitle(String.format("%d", mFriendsCount));
                miLogo.setVisible(true);
            } else {
                miLogo.setVisible(false);
            }
        }

        return true;
    }

    public void setFriendsCount(int pCount) {
        mFriendsCount = pCount;

        // Rebuilding the menu makes onCreateOptionsMenu read the new count.
        supportInvalidateOptionsMenu();
    }
}
