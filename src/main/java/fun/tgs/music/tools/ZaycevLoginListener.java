package fun.tgs.music.tools;

import fun.tgs.music.tasks.ZaycevAuthTask;

/**
 * After a login attempt, repeats the search for the saved track. On success the new token is
 * stored first.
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
        timer.owner.searchURL(timer.track);
    }

    @Override
    public void onLoginSuccess(String accessToken) {
        timer.owner.searchManager.mApp.setZaycevToken(accessToken);

        //повтор запроса
        timer.owner.searchURL(timer.track);
    }
}
