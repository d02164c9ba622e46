package fun.tgs.music.tools;

import fun.tgs.music.tasks.ZaycevAuthTask;

/**
 * After a login attempt, repeats the search for the saved track on a new task, off the UI thread,
 * which reports the track and carries the try count on. On success the new token is stored first.
 */
class ZaycevLoginListener implements ZaycevAuthTask.ZaycevLoginEvent {

    //таймер переотправки
    final ZaycevRetryTimer timer;

    ZaycevLoginListener(ZaycevRetryTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onLoginFail(ZException e) {
        timer.owner.searchManager.mApp.showAuthException(e);

        //повтор запроса
        ZaycevSearchTask task = new ZaycevSearchTask(timer.owner.searchManager);
        task.mTryCount = timer.owner.mTryCount;
        task.execute(timer.track);
    }

    @Override
    public void onLoginSuccess(String accessToken) {
        timer.owner.searchManager.mApp.setZaycevToken(accessToken);

        //повтор запроса
        ZaycevSearchTask task = new ZaycevSearchTask(timer.owner.searchManager);
        task.mTryCount = timer.owner.mTryCount;
        task.execute(timer.track);
    }
}
