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
     * Sends the same VKRequest again after the delay to the same listener, so the count raised
     * here is seen when the retry fails.
     */
    @Override
    public void onFinish() {
        if (owner.searchManager.mIsRun) {
            //начинаем поиск
            owner.request.executeWithListener(owner);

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
