package fun.tgs.music.tools;

import a.a.a.an;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKAudioArray;

import java.util.Iterator;

/**
 * Handles one VK audio search. It sets the URL on the first result whose title and artist both
 * match, or else falls back to zaycev.net.
 */
class VKSearchListener extends VKRequest.VKRequestListener {

    //внешний класс
    final SearchManager searchManager;
    //переданные данные для поиска
    final String normalizedName;
    final an track;
    final VKRequest request;

    //счетчик повторного поиска
    public int mTryCount;

    //основной таймер
    public CountDownTimer mTimer;

    VKSearchListener(SearchManager searchManager, String normalizedName, an track, VKRequest request) {
        //установка значений для нового запроса
        this.searchManager = searchManager;
        this.normalizedName = normalizedName;
        this.track = track;
        this.request = request;

        mTryCount = 0;
    }

    private void parse(VKError error) {
        String message = String.format("Error %d: %s", error.errorCode, error.errorMessage);

        // Code 6 is treated as too many requests and retried after 3 s, up to three times per
        // listener. An error that ends the VK search falls back to zaycev.net, which counts the
        // track as done.
        if (error.errorCode == 6) {
            if (mTryCount < searchManager.MAX_TRY) {
                //слишком много запросов, повтор позже
                if (mTimer != null)
                    mTimer.cancel();

                //вызываем таймер
                mTimer = new VKRetryTimer(this, 3000, 1000);
                // Any earlier retry timer is cancelled first, so at most one timer is pending per
                // listener.
                mTimer.start();
            } else {
                //ошибка, лимит
                searchManager.runSearchZaycevTrackURL(track);
            }
        } else {
            if (error.errorCode == 5) {
                // проблемы с авторизацией
                VKSdk.authorize(Const.VK_SCOPE, true, false);
            }
            Toast.makeText(searchManager.mContext, message, Toast.LENGTH_LONG).show();
            searchManager.runSearchZaycevTrackURL(track);
        }
    }

    @Override
    public void onComplete(VKResponse response) {
        //поиск совпадения
        if (searchManager.mIsRun) {

            boolean isFinded = false;

            if (response.parsedModel instanceof VKAudioArray) {
                VKAudioArray array = (VKAudioArray) response.parsedModel;

                if (array.size() > 0) {
                    Iterator iterator = array.iterator();

                    while (iterator.hasNext() && !isFinded) {

                        VKApiAudio item = (VKApiAudio) iterator.next();
                        String itemName = searchManager.removeUnusedChars(item.title);
                        String itemArtist = searchManager.removeUnusedArtistChars(item.artist);

                        if (searchManager.compare(normalizedName, itemName) &&
                                searchManager.compare(searchManager.removeUnusedArtistChars(track.getArtist()), itemArtist)) {
                            track.setUri(item.url);
                            searchManager.getTrackDetails(track);
                            isFinded = true;
                        }
                    }
                }
            }

            if (!isFinded) {
                //в VK не найдено, поиск на zaycev.net
                searchManager.runSearchZaycevTrackURL(track);
            }
        }
    }

    @Override
    public void onError(VKError error) {

        if (error.apiError == null) {
            parse(error);
        } else {
            parse(error.apiError);
        }
    }
}
