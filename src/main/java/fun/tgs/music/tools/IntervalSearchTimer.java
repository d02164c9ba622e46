/*
 * Feeds a list of tracks to the search one at a time at a fixed pace: each tick sends the next
 * track to runInternalSearch, and any tracks still left when the countdown ends are sent together
 * in onFinish. mPosition is the shared cursor, so no track is sent twice, and the timer cancels
 * itself once searching is stopped.
 */
package fun.tgs.music.tools;

import a.a.a.an;

import android.os.CountDownTimer;

import java.util.ArrayList;

class IntervalSearchTimer extends CountDownTimer {

    //внешний класс
    final SearchManager searchManager;

    //список трэков
    final ArrayList searchTrackList;

    //индекс перебора
    int mPosition;

    IntervalSearchTimer(SearchManager searchManager, long millisInFuture,
                        long countDownInterval, ArrayList searchTrackList) {
        super(millisInFuture, countDownInterval);

        this.searchManager = searchManager;

        this.searchTrackList = searchTrackList;
    }

    @Override
    public void onFinish() {
        if (searchManager.mIsRun) {
            while (mPosition < searchTrackList.size()) {
                // Sends every remaining track with no delay, so none is skipped if fewer ticks
                // fired than there are tracks.
                searchManager.runInternalSearch((an) searchTrackList.get(mPosition));
                mPosition++;
            }
        }

    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (searchManager.mIsRun) {
            if (mPosition < searchTrackList.size()) {
                searchManager.runInternalSearch((an) searchTrackList.get(mPosition));
                mPosition++;
            }
        } else {
            cancel();
        }
    }
}
