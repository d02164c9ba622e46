package fun.tgs.music.tools;

import a.a.a.an;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches zaycev.net, then fetches a download URL for each result, and returns on the first title
 * and artist match.
 */
class ZaycevSearchTask extends AsyncTask<an, an, Boolean> {

    //внешний класс
    final SearchManager searchManager;

    //url
    private final String SEARCH_URI;
    private final String DOWNLOAD_URI_PATTERN;

    //счетчик повторного поиска
    int mTryCount;

    // set when a re-login and retry is scheduled; the retry then reports the track
    boolean mIsRetryPending;

    /**
     * делегат. url для поиска
     */
    ZaycevSearchTask(SearchManager searchManager) {
        this.searchManager = searchManager;

        SEARCH_URI = Const.ZAYCEV_ROOT + "search?query=%s&page=%s&type=%s&sort=%s&access_token=%s";
        DOWNLOAD_URI_PATTERN = Const.ZAYCEV_ROOT + "download?id=%s&access_token=%s";

        mTryCount = 0;
    }

    /**
     * поиск URL для одиночного трека Заяцев
     * @param simpleData модель трека
     */
    final boolean searchURL(an simpleData) {

        String zaycevToken = searchManager.mApp.getZaycevToken();

        // With no token, the search fails at once and the caller counts the track as done.
        if (zaycevToken == null) {
            return false;
        }

        String normalizedName = "";
        String normalizedArtist = "";

        try {
            normalizedName = searchManager.removeUnusedChars(simpleData.getName());
            normalizedArtist = searchManager.removeUnusedArtistChars(simpleData.getArtist());

            // The query uses the raw artist, while the matching uses the normalized artist.
            String name = simpleData.getArtist() + " " + normalizedName;

            name = URLEncoder.encode(name, "UTF-8");

            String uri = String.format(SEARCH_URI, name, "1", "all", "relevance", zaycevToken);
            String response = HttpTools.getContent(uri);

            ZException.check(response);

            JSONObject root = new JSONObject(response);

            if (root.has("tracks")) {
                JSONArray tracks = root.getJSONArray("tracks");

                for (int i = 0; i < tracks.length() && !isCancelled(); i++) {
                    try {

                        JSONObject trackObject = tracks.getJSONObject(i);

                        uri = String.format(DOWNLOAD_URI_PATTERN, trackObject.getString("id"),
                                zaycevToken);

                        String trackName = trackObject.getString("track");
                        String trackArtist = trackObject.getString("artistName");
                        trackName = searchManager.removeUnusedChars(trackName);
                        trackArtist = searchManager.removeUnusedArtistChars(trackArtist);

                        // A download request is made for each result before its match test, so
                        // each result that does not match still costs one HTTP call.
                        response = HttpTools.getContent(uri);

                        ZException.check(response);

                        JSONObject found = new JSONObject(response);
                        String url = found.getString("url");

                        if (searchManager.compare(normalizedName, trackName) &&
                                searchManager.compare(normalizedArtist, trackArtist)) {
                            String bitrate = trackObject.getString("bitrate");
                            String size = trackObject.getString("size");
                            simpleData.setBitrate(bitrate);
                            simpleData.setSize(size);
                            simpleData.setUri(url);
                            return true;
                        }
                    } catch (Exception e) {
                        // A bad result is logged and skipped, so the loop moves on to the next
                        // one.
                        Logger.debug(this, e);
                    }
                }
            }

            return false;

        } catch (ZException e) {

            // Error code 4 schedules a re-login and a retry, up to three times. The method still
            // returns false now, but the track is counted as finished only by the retry.
            if (e.getErrorCode() == 4) {
                if (mTryCount < searchManager.MAX_TRY) {
                    mIsRetryPending = true;
                    // таймер перелогина
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new ZaycevRetryTimer(ZaycevSearchTask.this, 3000, 1000, simpleData).start();
                        }
                    });
                }
            }
            return false;
        } catch (Exception e) {
            Logger.debug(this, e);
            return false;
        }
    }

    /**
     * основной поиск
     * @param simpleDataCollection коллекция трэк-моделей для поиска
     */
    @Override
    protected Boolean doInBackground(an... simpleDataCollection) {

        if (isCancelled())
            return false;

        if (searchManager.mApp == null)
            return false;

        if (!searchManager.mIsRun)
            return false;

        for (an simpleData : simpleDataCollection) {

            if (searchManager.mIsRun) {

                // Both outcomes report on the UI thread through onProgressUpdate, which advances
                // the counter there; a failure publishes no track, and one with a retry pending
                // is left to the retry.
                if (searchURL(simpleData))
                    publishProgress(simpleData);
                else if (!mIsRetryPending)
                    publishProgress();
            } else {
                // Tracks that come after a stop are skipped, not counted.
                cancel(true);
            }
        }

        return false;
    }

    /**
     * действия для UI потока по треку
     * @param progress трэк-модель
     */
    @Override
    protected void onProgressUpdate(an... progress) {
        super.onProgressUpdate(progress);
        if (progress.length > 0 && searchManager.mSearchEventListener != null)
            searchManager.mSearchEventListener.onProgress(progress[0]);

        searchManager.checkStopEvent();
    }
}
