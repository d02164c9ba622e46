/*
 * Base activity for the app's screens. Its setContentView override applies a fade transition,
 * inflates the layout, then loads a banner ad into that layout. Each time the banner is opened, it
 * is hidden and a timer shows it again later. Every second opening resets the count, logs the
 * action and shows an interstitial that was preloaded on the opening before it. Back presses use a
 * fade, and the home button acts as back unless a subclass clears mIsOnBackGoHome.
 */
package fun.tgs.music;

import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import fun.tgs.music.tools.Logger;

public class BaseActivity extends ActionBarActivity {

    private InterstitialAd interstitial;
    protected boolean mIsOnBackGoHome = true;
    private CountDownTimer mTimer;
    /**
     * Counts banner openings since the last interstitial; it cycles between 0 and 1 between
     * openings.
     */
    int mTimerCount;

    /**
     * Every layout passed to setContentView must contain the ad_music_end AdView, because it is
     * looked up and used without a check.
     */
    private void loadAd() {
        final AdView view = (AdView) findViewById(R.id.ad_music_end);
        AdRequest adRequest = new AdRequest.Builder().build();

        view.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                view.setVisibility(View.GONE);
                // First opening: the count becomes 1, the banner returns after 1 × 60 × 1000 =
                // 60000 ms, and an interstitial is preloaded. Second opening: the count reaches 2
                // and resets to 0, the banner returns after 540000 ms (9 minutes), and the
                // preloaded interstitial is shown if it has loaded.
                mTimerCount++;
                if (mTimerCount == 2) {
                    mTimerCount = 0;
                    startTimer(view, 9 * 60 * 1000);
                    logAdAction(view);
                    displayInterstitial();
                } else {
                    long delay = mTimerCount * 60 * 1000;
                    startTimer(view, delay);
                    createInterstitialAd();
                }
            }   
        });
        view.loadAd(adRequest);
    }

    final void logAdAction(AdView v) {
        String id = v.getAdUnitId();
        Logger.action(this, getString(R.string.action_hide_ad), getString(R.string.category_ad), id);
    }

    /**
     * Cancels any pending timer first, so only one delayed reshow is ever scheduled; the
     * one-second ticks do nothing, and only onFinish acts.
     */
    final void startTimer(final AdView v, long t) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(t, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                v.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public void createInterstitialAd() {
        interstitial = new InterstitialAd(this);
        String ad_unit_id = getString(R.string.publisher_interstitial_id);
        interstitial.setAdUnitId(ad_unit_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Depends on createInterstitialAd having run before; in the banner listener the first opening
     * creates the ad before the second opening displays it.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Subclasses can set mIsOnBackGoHome to false so that home is passed to the support
        // library's handling instead of acting as back.
        if (mIsOnBackGoHome && id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else if (id == R.id.action_calendar) {
            // Calendar item is handled without any action.
            result = true;
        } else if (!super.onOptionsItemSelected(item)) {
            result = false;
        }
        return result;
    }

    @Override
    public void setContentView(int iResourceId) {
        // The transition is set before the layout is inflated, and the ad is loaded after, because
        // loadAd looks up a view inside the new layout.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.setContentView(iResourceId);
        loadAd();
    }
}
