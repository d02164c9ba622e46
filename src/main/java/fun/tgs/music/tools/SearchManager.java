package fun.tgs.music.tools;

import a.a.a.an;

import android.content.Context;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.util.VKUtil;

import fun.tgs.music.MusicApp;
import fun.tgs.music.tasks.TrackDetailsTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Coordinates a batch search for track URLs, first on VK when sync is on, else on zaycev.net, and
 * reports start, progress and stop to one listener. A stopped instance is never restarted, because
 * nothing sets mIsRun back to true.
 */
public class SearchManager {

    protected SearchEvent mSearchEventListener;
    /**
     * действительный признак поиска
     */
    boolean mIsRun;

    /**
     * кол-во песен для поиска
     */
    private int mTrackCountIn;

    /**
     * кол-во обработанных песен
     */
    private int mTrackCountOut;

    final int MAX_TRY = 3;

    /**
     * контекст
     */
    final Context mContext;

    /**
     * ссылка на парент приложения
     */
    final MusicApp mApp;

    /**
     * делегат контекста
     *
     * @param context
     */
    public SearchManager(Context context) {
        mContext = context;

        mApp = (MusicApp) mContext.getApplicationContext();

        mIsRun = true;
    }

    /**
     * увеличивает счетчик обработанных треков и сообщает об окончании поиска
     */
    final void checkStopEvent() {
        // Every track must end in exactly one call here, by detail fetch, failed search or error,
        // or onStop never fires; extra calls can fire it more than once, since the test is >=
        // rather than ==.
        mTrackCountOut++;

        // With an empty collection mTrackCountIn is 0 and nothing ever calls this, so onStop is
        // not sent for an empty batch.
        if (mTrackCountOut >= mTrackCountIn) {
            if (mSearchEventListener != null)
                mSearchEventListener.onStop();
        }
    }

    /**
     * проверяет имя файла, с сайта или тегов,
     * и название трека
     *
     * @param trackName  - название с тега
     * @param foundName  - название с сайта
     * @return
     */
    final boolean compare(String trackName, String foundName) {

        // Matching is a case-insensitive substring test in either direction, so "intro" matches
        // "intro remix". An empty string on either side always matches.
        trackName = trackName.toLowerCase().trim();
        foundName = foundName.toLowerCase().trim();

        if (foundName.contains(trackName))
            return true;

        if (trackName.contains(foundName))
            return true;

        return false;
    }

    /**
     * интервал между запросами в VK
     *
     * @return millis
     */
    private int getInterval(int size) {
        int interval;

        // Bigger batches are spaced further apart to stay under the VK request rate. For example,
        // 30 tracks get 1000 ms, 20 get 500 ms, and 10 get 333 ms, about three requests a second.
        if (size > 25)
            interval = 1000;
        else if (size > 15)
            interval = 500;
        else
            // 1 s/3 - если треков меньше 15
            interval = 333;
        return interval;
    }

    /**
     * получает доп. инфрмацию о треке
     *
     * @param track модель с данными
     */
    final void getTrackDetails(an track) {

        if (mIsRun) {
            TrackDetailsTask trackInfoTask = new TrackDetailsTask(track.getUri());
            trackInfoTask.setOnResultListener(new TrackDetailsListener(this));
            trackInfoTask.execute(track);
        }
    }

    /**
     * обрезает имя исполнителя
     *
     * @param artistName строка имени
     * @return
     */
    final String removeUnusedArtistChars(String artistName) {

        artistName = artistName.toLowerCase(Locale.getDefault());

        // Cuts at the first separator only when it is past position 0, so a name that starts with
        // "(" or "feat" is kept whole. The cuts run in order, so "a & b (live)" becomes "a ".
        int index = artistName.indexOf("&");
        if (index > 0)
            artistName = artistName.substring(0, index);

        index = artistName.indexOf("(");
        if (index > 0)
            artistName = artistName.substring(0, index);

        index = artistName.indexOf("[");
        if (index > 0)
            artistName = artistName.substring(0, index);

        index = artistName.indexOf("/");
        if (index > 0)
            artistName = artistName.substring(0, index);

        // "feat" is matched anywhere, so an artist whose name holds "feat" after its first letter
        // is also cut there.
        index = artistName.indexOf("feat");
        if (index > 0)
            artistName = artistName.substring(0, index);

        index = artistName.indexOf("ft.");
        if (index > 0)
            artistName = artistName.substring(0, index);

        // Runs after the cuts and lowercasing, the reverse of removeUnusedChars, so both sides of
        // compare must be built by the same method.
        artistName = removeUnusedSingleChar(artistName);

        return artistName;
    }

    /**
     * обрезает название трека
     *
     * @param trackName строка названия
     * @return
     */
    final String removeUnusedChars(String trackName) {

        // Runs before the cuts, so "-" and "." are already spaces here and "ft." can no longer
        // match. Only "feat" and the brackets cut a title.
        trackName = removeUnusedSingleChar(trackName);
        trackName = trackName.toLowerCase(Locale.getDefault());

        int index = trackName.indexOf("(");
        if (index > 0)
            trackName = trackName.substring(0, index);

        index = trackName.indexOf("[");
        if (index > 0)
            trackName = trackName.substring(0, index);

        index = trackName.indexOf("/");
        if (index > 0)
            trackName = trackName.substring(0, index);

        index = trackName.indexOf("feat");
        if (index > 0)
            trackName = trackName.substring(0, index);

        index = trackName.indexOf("ft.");
        if (index > 0)
            trackName = trackName.substring(0, index);

        return trackName;
    }

    /**
     * удаляет одиночные ненужные символы
     *
     * @param trackName
     * @return
     */
    private String removeUnusedSingleChar(String trackName) {
        trackName = trackName.replace("-", " ");
        trackName = trackName.replace("`", "");
        trackName = trackName.replace("&", "");
        trackName = trackName.replace(".", " ");
        trackName = trackName.replace(",", " ");
        trackName = trackName.replace("\"", "");
        trackName = trackName.replace("?", "");
        trackName = trackName.replace("!", "");
        // A single pass, so runs of three or more spaces are only partly collapsed.
        trackName = trackName.replace("  ", " ");
        return trackName;
    }

    /**
     * выбирает источник поиска
     *
     * @param track модель трека
     */
    final void runInternalSearch(an track) {
        // The search source is read per track, so changing sync during a batch mixes both sources.
        if (mApp.isSyncVK()) {
            runSearchVKTrackURL(track);
        } else {
            runSearchZaycevTrackURL(track);
        }
    }

    /**
     * соединяется с VK и делает первый запрос
     *
     * @param track модель трека
     */
    private void runSearchVKTrackURL(an track) {

        String trackName = removeUnusedChars(track.getName());
        String artistName = removeUnusedArtistChars(track.getArtist());

        try {
            // Search text is "artist title" after both are normalized.
            String name = artistName + " " + trackName;

            VKRequest request = VKApi.audios().search(VKUtil.paramsFrom(
                    "q", name));

            startVKApiCall(request, track, trackName);

        } catch (Exception e) {
            Logger.debug(this, e);
        }
    }

    /**
     * поиск URL для одиночного трека zaycev.net
     *
     * @param track модель трека
     */
    final void runSearchZaycevTrackURL(an track) {

        if (mIsRun) {
            ZaycevSearchTask task = new ZaycevSearchTask(this);
            task.execute(track);
        }
    }

    /**
     * запускает поиск URL в VK
     *
     * @param searchTrackList коллекция на поиск
     * @param interval        интервал между запросами
     */
    private void searchByTimeInterval(final ArrayList searchTrackList, int interval) {

        // One spare interval keeps onFinish from firing before the last tick. For example, 4
        // tracks at 500 ms give 2500 ms.
        int totalLoadTime = searchTrackList.size() * interval + interval;

        IntervalSearchTimer searchTimer = new IntervalSearchTimer(this, totalLoadTime,
                interval, searchTrackList);
        searchTimer.start();

    }

    /**
     * делает запрос VK и передает слушателю
     *
     * @param request       запрос
     * @param track
     * @param normalizedName
     */
    final void startVKApiCall(VKRequest request, an track, String normalizedName) {
        // A new listener per call, so its retry count starts again at 0 on each new call.
        request.executeWithListener(new VKSearchListener(this, normalizedName, track, request));
    }

    /**
     * одиночное добавление
     *
     * @param simpleData трэк модель
     */
    public void run(an simpleData) {
        // Overwrites the count of a batch that may still be running on the same instance.
        mTrackCountIn = 1;
        mTrackCountOut = 0;

        if (mSearchEventListener != null) {
            mSearchEventListener.onStart();
        }

        if (mIsRun) {
            if (simpleData.isDetailsNeeded()) {
                getTrackDetails(simpleData);
            } else {
                runInternalSearch(simpleData);
            }
        }

        // If stopped before or during the search, onStop is sent at once, without waiting for the
        // counter.
        if (!mIsRun) {
            if (mSearchEventListener != null)
                mSearchEventListener.onStop();
        }
    }

    /**
     * добавление коллекции
     *
     * @param simpleDataCollection коллекция трэк моделей
     */
    public void run(Collection simpleDataCollection) {
        mTrackCountIn = simpleDataCollection.size();
        mTrackCountOut = 0;

        if (mSearchEventListener != null)
            mSearchEventListener.onStart();

        ArrayList needToSearch = new ArrayList();

        Iterator iter = simpleDataCollection.iterator();

        // A stop part-way leaves later tracks unprocessed, and the counter can then never reach
        // mTrackCountIn.
        while (iter.hasNext() && mIsRun) {

            an simpleData = (an) iter.next();

            if (simpleData.isDetailsNeeded()) {
                getTrackDetails(simpleData);
            } else {
                needToSearch.add(simpleData);
            }
        }

        int interval = getInterval(needToSearch.size());

        // The timer is started even when nothing needs searching.
        searchByTimeInterval(needToSearch, interval);

        if (!mIsRun) {
            if (mSearchEventListener != null)
                mSearchEventListener.onStop();
        }

    }

    /**
     * установка листенера на события
     *
     * @param listener
     */
    public void setOnSearchEvent(SearchEvent listener) {
        mSearchEventListener = listener;
    }

    /**
     * остановка поиска
     */
    public void stop() {
        mIsRun = false;
    }

    public interface SearchEvent {
        void onStart();

        void onStop();

        void onProgress(an track);
    }
}
