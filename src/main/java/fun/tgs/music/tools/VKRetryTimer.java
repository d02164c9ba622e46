package fun.tgs.music.tools;

import android.os.CountDownTimer;

/**
 * таймер переотправки запроса VK
 */
class VKRetryTimer extends CountDownTimer {

    //слушатель, запустивший таймер
    final VKSearchListener owner;

    VKRetryTimer(VKSearchListener searchListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        owner = searchListener;
    }

    /**
     * Sends the same VKRequest again after the delay. The new call makes a new listener, so the
     * count raised here is on the old listener and is not seen by later retries.
     */
    @Override
    public void onFinish() {
        if (owner.searchManager.mIsRun) {
            //начинаем поиск
            owner.searchManager.startVKApiCall(owner.request, owner.track, owner.normalizedName);

            //увеличение счетчика попыток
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
