/*
 * Sets up shared services at process start and holds the app-wide state that screens read and
 * write. onCreate loads the default preferences first, because every setting getter, the
 * error-report flag and the Last.fm sync check read them. It then configures the image loader and
 * a file cache, starts Zaycev and Last.fm sign-in only when online, and preloads the
 * favorite-genre list and play history from files under the app folder on external storage.
 * Settings are thin wrappers over one SharedPreferences. The lists load lazily, change in memory,
 * and reach disk only through the save methods. VK sign-in starts separately, through
 * processVKInit.
 */
package fun.tgs.music;

import de.umass.lastfm.cache.FileSystemCache;
import de.umass.lastfm.Session;
import a.a.a.an;
import a.a.a.i;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiAudio;

import fun.tgs.music.tasks.LastFMAuthTask;
import fun.tgs.music.tasks.LastFMAuthTask.LastFMLoginEvent;
import fun.tgs.music.tasks.ZaycevAuthTask;
import fun.tgs.music.tasks.ZaycevAuthTask.ZaycevLoginEvent;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.HistoryItem;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.StoreHashList;
import fun.tgs.music.tools.StoreList;
import fun.tgs.music.tools.Tools;
import fun.tgs.music.tools.ZException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MusicApp extends Application{
    private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
    private static final String SETTINGS_ALBUM_GENRE = "current_genre";
    private static final String SETTINGS_LASTFM_PASSWORD = "lastfm_password";

    private static final String SETTINGS_LASTFM_USERNAME = "lastfm_username";

    private static final String SETTINGS_VK_SYNC = "sync_vk";
    private static final String SETTINGS_LASTFM_SYNC = "sync_lastfm";
    private static final String SETTINGS_DOWNLOADS = "downloads_path";
    private static final String SETTINGS_IMAGE_TRACK_DOWNLOAD = "download.image.track.local";

    private static final String SETTINGS_REPORT = "acra.enable";
    private static final String SETTINGS_SUGGESTION_ARTIST = "byArtist";
    private static final String SETTINGS_SUGGESTION_TRACK = "byTrack";
    private static final String SETTINGS_SUGGESTION_ALBUM = "byAlbum";
    private static final String SETTINGS_BLUR = "blur";
    private static final String SETTINGS_SHOW_PROFILE_SERVICES = "show_profile_services";
    /**
     * Loaded lazily by getFavoriteGenreList. containsFavoriteGenre, putFavoriteGenre and
     * removeFavoriteGenre use it without a null check, so they rely on that load having run, as it
     * does in onCreate.
     */
    private StoreList mFavoriteGenreList;
    /**
     * Play history keyed by "artist - name" with "duration;epoch millis" values; getHistory loads
     * it lazily and only saveHistoryList writes it.
     */
    private StoreHashList mHistory;
    /**
     * Only the component name is kept, not the activity itself, so compareActivity matches by
     * package and class.
     */
    private ComponentName mCurrentActivityComponentName;
    private SharedPreferences mSettings;
    Session mLastFMSession;
    /**
     * Called after each successful Last.fm login, once mLastFMSession is set; it may be null, in
     * which case nothing is notified.
     */
    protected OnLastfmSessionExistsListener mLastfmSessionExistsListener;
    /**
     * One tracker per TrackerName, created on demand by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    public static int GENERAL_TRACKER = 0;
    /**
     * Set by the Zaycev sign-in callback; it stays null until that task reports success, including
     * when onCreate skipped sign-in because the device was offline.
     */
    String mZaycevToken;

    public interface OnLastfmSessionExistsListener {
        void onLastfmSessionExists();
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * The long toast tells the user why sign-in was skipped; the result gates both auth tasks in
     * onCreate.
     */
    private boolean checkConnection() {
        boolean isOnline = Tools.isOnline(this);

        if(!isOnline){
            Toast.makeText(this, this.getString(R.string.internet_connection_failed),
                    Toast.LENGTH_LONG).show();
        }
        return isOnline;
    }
    /**
     * Turns stored entries back into HistoryItem objects by splitting the key on " - " and the
     * value on ";". Example: key "A - B" with value "215;<millis>" gives artist "A", name "B",
     * duration 215 and the millis string as the date. A key "A" alone gives artist and name both
     * "A". A value "215" alone leaves the date unset, and an empty duration leaves the duration
     * unset.
     */
    private ArrayList convertHistory(HashMap<String, String> history) {
        ArrayList<HistoryItem> convertedHistory = new ArrayList<HistoryItem>();

        for(Map.Entry<String, String> entry:history.entrySet()){
            HistoryItem item = new HistoryItem();
            String key = entry.getKey();
            String value = entry.getValue();
            String divider = " - ";
            String[] artistName = key.split(divider);
            item.setArtist(artistName[0]);
            item.setName(artistName.length>1?artistName[1]:artistName[0]);

            String duration;
            String date = null;
            divider = ";";
            String[] valueArray = value.split(divider);
            duration = valueArray[0];
            if(duration!=null && duration.length()>0){
                item.setDuration(Integer.valueOf(duration));
            }
            if(valueArray.length>1){
                date = valueArray[1];
            }
            if(date!=null && date.length()>0){
                item.setDate(date);
            }
            convertedHistory.add(item);
        }
        return convertedHistory;
    }
    /**
     * getAppHomePath already ends with a separator, so the resource path is appended directly.
     */
    private String getHistoryAppPath() {
        return getAppHomePath() + getString(R.string.last_played_path);
    }

    private void initImageLoaderConfiguration() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).build();

        ImageLoader.getInstance().init(config);
    }

    private void initLastfmCache() {
        i.getInstance().setCache(new FileSystemCache(this.getCacheDir()));
    }

    private void initSettings() {
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // Copies the error-report preference into Logger once, at startup; setIsReportOn only
        // writes the preference.
        Logger.SEND_LOG = getIsReportOn();
    }

    public void clearFavoriteGenreList() {
        // The current genre is reset even when the file can't be deleted; the in-memory list is
        // cleared only after a successful delete.
        setCurrentAlbumGenre("");
        String path = getFavoriteGenreListPath();
        File file = new File(path);

        if (file.delete()) {
            if (mFavoriteGenreList != null) {
                mFavoriteGenreList.clear();
            }
        }

    }

    /**
     * The in-memory history is cleared when the file is gone, deleted here or never written.
     * Otherwise the cached entries would be flushed back on the next save anyway.
     */
    public void clearHistoryCache() {
        String historyPath = getHistoryAppPath();
        File file = new File(historyPath);
        if (file.delete() || !file.exists()) {
            if (mHistory != null) {
                mHistory.clear();
            }
        }
    }

    public boolean compareActivity(Activity activity) {
        boolean isCompare = false;
        if (activity != null && mCurrentActivityComponentName != null) {
            // ComponentName.compareTo orders by package, then class, so zero means the same
            // activity class in the same package.
            int comparedState = activity.getComponentName().compareTo(mCurrentActivityComponentName);
            isCompare = comparedState == 0;
        }
        return isCompare;
    }

    public boolean containsFavoriteGenre(String val) {
        return mFavoriteGenreList.contains(val);
    }

    /**
     * Builds "<external storage>/<app_folder>/" with a trailing separator, so callers can append
     * file names directly; for example, root "/sdcard" and folder "X" give "/sdcard/X/".
     */
    public String getAppHomePath(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String app = getString(R.string.app_folder);
        path = path
                + File.separator
                + app
                + File.separator
                ;
        return path;
    }

    public String getCurrentAlbumGenre() {
        return mSettings.getString(SETTINGS_ALBUM_GENRE, "");
    }

    /**
     * Unlike getAppHomePath, this result has no trailing separator.
     */
    public String getDefaultMusicFolder(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String app = getString(R.string.music_folder);
        return path + File.separator + app;
    }

    public String getDownloadsPath() {
        // Falls back to the shared public Music directory until setDownloadsPath stores another
        // path.
        String defaultValue = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        return mSettings.getString(SETTINGS_DOWNLOADS, defaultValue);
    }

    public String getDownloadsPlaylistPath(){
        String playlistPath = getPlaylistHome();
        String downloadName = getString(R.string.download_list_name);
        // Example: playlist home ".../X/lists/" and list name "Downloads" give
        // ".../X/lists/Downloads.local".
        return playlistPath.concat(downloadName).concat(".local");
    }

    /**
     * The first call reads the file and keeps the list in memory. Later calls return the in-memory
     * contents, so edits made through putFavoriteGenre or removeFavoriteGenre show up without a
     * reload.
     */
    public ArrayList getFavoriteGenreList() {
        ArrayList arrayList;
        if (mFavoriteGenreList == null) {
            mFavoriteGenreList = new StoreList();
            String appPath = getFavoriteGenreListPath();
            arrayList = mFavoriteGenreList.load(appPath);

        } else {
            arrayList = mFavoriteGenreList.getAll();
        }
        return arrayList;
    }

    public String getFavoriteGenreListPath(){
        String appPath = getAppHomePath();
        return appPath + getString(R.string.favorite_genre_file_path);
    }

    /**
     * Uses the same lazy load as getFavoriteGenreList, but each call converts the stored map anew,
     * so callers get fresh HistoryItem objects whose changes are not written back.
     */
    public ArrayList getHistory() {
        ArrayList arrayList;
        if (mHistory == null) {
            mHistory = new StoreHashList(100);
            mHistory.setSeparator(";;");
            String historyAppPath = getHistoryAppPath();
            HashMap<String, String> history = mHistory.load(historyAppPath);
            arrayList = convertHistory(history);
        } else {
            arrayList = convertHistory(mHistory.getAll());
        }
        return arrayList;
    }

    public boolean getIsBlurEnabled() {
        return mSettings.getBoolean(SETTINGS_BLUR, true);
    }

    public boolean getIsDownloadImageLocalTrack() {
        return mSettings.getBoolean(SETTINGS_IMAGE_TRACK_DOWNLOAD, true);
    }
    public boolean getIsReportOn(){
        return mSettings.getBoolean(SETTINGS_REPORT, true);
    }
    /**
     * Always true; no preference backs this value.
     */
    public boolean getIsVibrateOn(){
        return true;
    }

    public String getLastFMPassword() {
        return mSettings.getString(SETTINGS_LASTFM_PASSWORD, "");
    }

    public Session getLastFMSession() {
        return mLastFMSession;
    }

    public String getLastFMUsername() {
        return mSettings.getString(SETTINGS_LASTFM_USERNAME, "");
    }
    public String getPlaylistHome(){
        return getAppHomePath() + getString(R.string.playlist_path)+File.separatorChar;
    }
    public boolean getSuggestionByAlbum() {
        return mSettings.getBoolean(SETTINGS_SUGGESTION_ALBUM, false);
    }

    public boolean getSuggestionByArtist() {
        return mSettings.getBoolean(SETTINGS_SUGGESTION_ARTIST, true);
    }

    public boolean getSuggestionByTrack() {
        return mSettings.getBoolean(SETTINGS_SUGGESTION_TRACK, false);
    }

    /**
     * Synchronized so that two threads asking for the same missing tracker can't both create one.
     * Each TrackerName gets its tracker on the first request and the same instance after that.
     * APP_TRACKER is built from the property id; ECOMMERCE_TRACKER falls to the final else and
     * uses its XML configuration.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;

            if (trackerId == TrackerName.APP_TRACKER) {
                    t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                    t = analytics.newTracker(R.xml.global_tracker);
            } else {
                    t = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public String getZaycevToken() {
        return mZaycevToken;
    }

    public boolean isShowProfileServices() {
        return mSettings.getBoolean(SETTINGS_SHOW_PROFILE_SERVICES, true);
    }

    public boolean isSyncLastFM() {
        return mSettings.getBoolean(SETTINGS_LASTFM_SYNC, false);
    }

    public boolean isSyncVK() {
        return mSettings.getBoolean(SETTINGS_VK_SYNC, false);
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // Must run first: mSettings stays null until this call, and both the report flag inside
        // initSettings and the sync check in runLastFMAuth read it.
        initSettings();
        initImageLoaderConfiguration();
        initLastfmCache();

        // When offline, both sign-ins are skipped; they run again only if a caller invokes
        // runZaycevAuth or runLastFMAuth.
        if (checkConnection()) {
            runZaycevAuth();
            runLastFMAuth();
        }
        // Preloads both lists, so the favorite-genre methods without null checks can be used right
        // after start.
        getFavoriteGenreList();
        getHistory();
    }

    /**
     * Returns true only when the device is online and a token was saved earlier; the SDK then
     * starts with that token. Without a token it starts authorization and returns false. The new
     * token then arrives through CaptchaAwareVkListener.onReceiveNewToken, which saves it under
     * the same key and turns VK sync on. When offline it returns false without touching the SDK.
     */
    public boolean processVKInit() {

        if(Tools.isOnline(this)){

            CaptchaAwareVkListener sdkListener = new CaptchaAwareVkListener(this);
            VKAccessToken vkAccessToken = VKAccessToken.tokenFromSharedPreferences(this, "VK_ACCESS_TOKEN");
            String appID = "YOUR_VK_APP_ID";
            VKSdk.initialize(sdkListener, appID, vkAccessToken);

            if (vkAccessToken != null) {
                return true;
            }
            else {
                VKSdk.authorize(Const.VK_SCOPE, true, true);
                return false;
            }

        }else{
            return false;
        }
    }

    public void putFavoriteGenre(String val) {
        mFavoriteGenreList.put(val);
    }

    /**
     * Stores the key "artist - name" and the value "duration;current epoch millis". For example,
     * artist "A", name "B" and duration 215 give key "A - B" and value "215;<millis>", which
     * convertHistory splits back apart. The HistoryItem built here only supplies the key.
     */
    public void putTrackToHistory(an audio) {
        HistoryItem item = new HistoryItem(new Date());
        item.setArtist(audio.getArtist());
        item.setName(audio.getName());
        item.setDuration(audio.getDuration());
        // getHistory creates mHistory while it is still null, so the add below always has a
        // target.
        if(mHistory==null){
            getHistory();
        }
        String value = String.valueOf(audio.getDuration())+";"+String.valueOf(new Date().getTime());
        mHistory.add(item.getArtist() + " - " + item.getName(), value);
    }
    /**
     * Same storage format as the overload above, with fields read directly from the VK audio
     * object.
     */
    public void putTrackToHistory(VKApiAudio audio) {
        HistoryItem item = new HistoryItem(new Date());
        item.setArtist(audio.artist);
        item.setName(audio.title);
        item.setDuration(audio.duration);
        if(mHistory==null){
            getHistory();
        }
        String value = String.valueOf(audio.duration)+";"+String.valueOf(new Date().getTime());
        mHistory.add(item.getArtist() + " - " + item.getName(), value);
    }

    public void removeFavoriteGenre(String genre) {
        mFavoriteGenreList.remove(genre);
    }

    /**
     * Runs only when Last.fm sync is on, using the stored credentials. Any exception while setting
     * up or starting the task is logged and not rethrown, so startup continues. The callbacks show
     * failures as toasts and treat a null session as invalid credentials; a real session is kept
     * and reported to the session listener.
     */
    public void runLastFMAuth() {
        try {
            if (isSyncLastFM()) {
                String username = getLastFMUsername();
                String password = getLastFMPassword();
                LastFMAuthTask lastFMAuthTask = new LastFMAuthTask();
                lastFMAuthTask.setOnLoginEventListener(new LastFMLoginEvent() {
                    @Override
                    public void onLoginFail(Exception e) {
                        if(e.getMessage()!=null && getApplicationContext()!=null){
                            Toast.makeText(getApplicationContext(), e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onLoginSuccess(Session session) {
                        if(session==null){
                            if(getApplicationContext()!=null) {
                                Toast.makeText(getApplicationContext(), getString(R.string.category_last_fm_invalid), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            mLastFMSession = session;
                            if(mLastfmSessionExistsListener!=null){
                                mLastfmSessionExistsListener.onLastfmSessionExists();
                            }
                        }
                    }
                });
                lastFMAuthTask.execute(username, password);
            }
        } catch (Exception e) {
            Logger.error(this,e);
        }

    }

    /**
     * Runs whenever called, with no sync setting to check. On success the token is stored in
     * mZaycevToken; on failure showAuthException shows its message.
     */
    public void runZaycevAuth() {
        ZaycevAuthTask zaycevAuthTask = new ZaycevAuthTask(this);
        zaycevAuthTask.setOnLoginEventListener(new ZaycevLoginEvent() {
            @Override
            public void onLoginFail(ZException exception) {
                showAuthException(exception);
            }

            @Override
            public void onLoginSuccess(String token) {
                mZaycevToken = token;
            }
        });
        zaycevAuthTask.execute();
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveBoolSetting(String key, boolean value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveFavoriteGenreList() {
        if (mFavoriteGenreList != null) {
            String appPath = getFavoriteGenreListPath();
            mFavoriteGenreList.flush(appPath, this);
        }
    }

    /**
     * Writes only after the history has been loaded; the flush is given the application context.
     */
    public void saveHistoryList() {
        if (mHistory != null && getApplicationContext()!=null) {
            String appPath = getHistoryAppPath();
            mHistory.flush(appPath, getApplicationContext());
        }
    }

    public void saveStringSetting(String key, String value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Passing null forgets the current activity, so compareActivity then returns false for every
     * activity.
     */
    public void setCurrentActivity(Activity currentActivity) {
        if (currentActivity == null) {
            mCurrentActivityComponentName = null;
        } else {
            mCurrentActivityComponentName = currentActivity.getComponentName();
        }
    }

    public void setCurrentAlbumGenre(String val) {
        saveStringSetting(SETTINGS_ALBUM_GENRE, val);
    }

    public void setDownloadsPath(String val) {
        saveStringSetting(SETTINGS_DOWNLOADS, val);
    }

    public void setIsDownloadImageLocalTrack(boolean val) {
        saveBoolSetting(SETTINGS_IMAGE_TRACK_DOWNLOAD, val);
    }
    public void setIsReportOn(boolean val) {
        saveBoolSetting(SETTINGS_REPORT, val);
    }

    public void setLastFMPassword(String password) {
        saveStringSetting(SETTINGS_LASTFM_PASSWORD, password);
    }

    /**
     * Lets callers set or clear the session directly, without the listener call that a login
     * makes.
     */
    public void setLastFMSession(Session lastFMSession) {
        mLastFMSession = lastFMSession;
    }

    public void setLastFMSync(boolean val) {
        saveBoolSetting(SETTINGS_LASTFM_SYNC, val);
    }

    public void setLastFMUsername(String username) {
        saveStringSetting(SETTINGS_LASTFM_USERNAME, username);
    }

    public void setOnLastfmSessionExistsListener(OnLastfmSessionExistsListener mLastfmSessionExistsListener) {
        this.mLastfmSessionExistsListener = mLastfmSessionExistsListener;
    }

    public void setShowProfileServices(boolean val) {
        saveBoolSetting(SETTINGS_SHOW_PROFILE_SERVICES, val);
    }

    public void setSuggestionByAlbum(boolean val) {
        saveBoolSetting(SETTINGS_SUGGESTION_ALBUM, val);
    }

    public void setSuggestionByArtist(boolean val) {
        saveBoolSetting(SETTINGS_SUGGESTION_ARTIST, val);
    }

    public void setSuggestionByTrack(boolean val) {
        saveBoolSetting(SETTINGS_SUGGESTION_TRACK, val);
    }

    public void setVKSync(boolean val) {
        saveBoolSetting(SETTINGS_VK_SYNC, val);
    }

    public void setZaycevToken(String zaycevToken) {
        mZaycevToken = zaycevToken;
    }

    /**
     * Nothing is shown for a null exception or one without a message.
     */
    public void showAuthException(ZException exception) {
        if (exception!=null && exception.getMessage() != null) {
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
