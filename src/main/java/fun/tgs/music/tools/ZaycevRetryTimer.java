/*
 * Waits before a zaycev.net re-login, then starts a ZaycevAuthTask whose listener repeats the
 * search for the saved track. Each tick cancels the timer once searching is stopped.
 */
package fun.tgs.music.tools;

import a.a.a.an;

import android.os.CountDownTimer;

import fun.tgs.music.tasks.ZaycevAuthTask;

class ZaycevRetryTimer extends CountDownTimer {

    //задача поиска, запустившая таймер
    final ZaycevSearchTask owner;

    //переданный трэк
    final an track;

    ZaycevRetryTimer(ZaycevSearchTask searchTask, long millisInFuture,
                     long countDownInterval, an track) {
        super(millisInFuture, countDownInterval);
        owner = searchTask;

        this.track = track;
    }

    @Override
    public void onFinish() {
        if (owner.searchManager.mIsRun) {

            ZaycevAuthTask task = new ZaycevAuthTask(owner.searchManager.mContext);

            //слушатель завершения авторизации
            task.setOnLoginEventListener(new ZaycevLoginListener(this));

            task.execute();

            // Raised after execute, yet the login result is delivered later on this same UI
            // thread, so the repeated task copies the raised count and stops scheduling retries at
            // MAX_TRY.
            owner.mTryCount++;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (!owner.searchManager.mIsRun) {
            cancel();
        }
    }
}
