package fun.tgs.music.player;

import de.umass.lastfm.Session;
import a.a.a.an;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.MusicApp;
import fun.tgs.music.MusicAppWidget;
import fun.tgs.music.Player;
import fun.tgs.music.R;
import fun.tgs.music.tasks.LastFMScrobbleTrackTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.Tools;
import fun.tgs.music.tools.WidgetData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Playback service driven by startService intents and local broadcasts. It owns one MediaPlayer,
 * the foreground notification, the Wifi lock and the current track's metadata, and it reports
 * state changes as local "service" broadcasts.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MusicFocusable {

	/**
	 * Registered in onCreate for download completion and notification clicks, and unregistered in
	 * onDestroy.
	 */
	BroadcastReceiver mDownloadReceiver = new DownloadReceiver(this);
	/**
	 * Set when a download fell back to the public Downloads folder. DownloadReceiver then moves
	 * the finished file into the app's downloads path.
	 */
	protected boolean mIsDownloadToCache;

	/**
	 * Opens the Player activity with whatever track metadata is known. Null fields are left out,
	 * so the receiver must treat every extra as optional. FLAG_ACTIVITY_NEW_TASK is required
	 * because the activity is started from a service context.
	 */
	public Intent getPlayerIntent() {
		Intent intent = new Intent(getApplicationContext(), Player.class);

		if (mCurrentTrackArtist != null) {
			intent.putExtra("track_artist", mCurrentTrackArtist);
		}

		if (mCurrentTrackName != null) {
			intent.putExtra("track_name", mCurrentTrackName);
		}

		if (mCurrentTrackImageLink != null) {
			intent.putExtra("track_image", mCurrentTrackImageLink);
		}

		if (mCurrentTrackURI != null) {
			intent.putExtra("track_uri", mCurrentTrackURI.toString());
		}

		intent.putExtra("track_is_local", mCurrentTrackIsLocal);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}

	// These are the Intent actions that we are prepared to handle.

	public static final String ACTION_TOGGLE_PLAYBACK = "fun.tgs.music.player.action.TOGGLE_PLAYBACK";
	public static final String ACTION_PLAY = "fun.tgs.music.player.action.PLAY";
	public static final String ACTION_PAUSE = "fun.tgs.music.player.action.PAUSE";
	public static final String ACTION_STOP = "fun.tgs.music.player.action.STOP";
	public static final String ACTION_SKIP = "fun.tgs.music.player.action.SKIP";
	public static final String ACTION_REWIND = "fun.tgs.music.player.action.REWIND";
	public static final String ACTION_START = "fun.tgs.music.player.action.START";
	public static final String ACTION_URL = "fun.tgs.music.player.action.URL";
	public static final String ACTION_DOWNLOAD = "fun.tgs.music.player.action.DOWNLOAD";
	public static final String ACTION_EXIT = "fun.tgs.music.player.action.EXIT";
	public static final String ACTION_SHOW_PLAYER = "fun.tgs.music.player.action.ACTION_SHOW_PLAYER";

	public static final String ACTION_SET_SEEK = "fun.tgs.music.player.action.SET_SEEK";
	public static final String ACTION_SEEK_ON = "fun.tgs.music.player.action.SEEK_ON";
	public static final String ACTION_SEEK_OFF = "fun.tgs.music.player.action.SEEK_OFF";
	public static final String ACTION_GET_STATE = "fun.tgs.music.player.action.STATE";

	// widget refresh
	public static final String ACTION_UPDATE_WIDGET = "fun.tgs.music.player.action.UPDATE_WIDGET";

	// The volume we set the media player to when we lose audio focus, but are allowed to reduce
	// the volume instead of stopping playback.
	public final static float DUCK_VOLUME = 0.1f;

	// These are the status codes the service is able to send to clients
	public static final int STATUS_UNKNOWN = -1;
	/**
	 * These codes travel in the "status" extra of "service" broadcasts and widget intents.
	 */
	public static final int STATUS_COMPLETE = 1;
	public static final int STATUS_NEXT = 2;
	public static final int STATUS_PREVIOUS = 3;
	public static final int STATUS_PAUSE = 4;
	public static final int STATUS_ERROR = 5;
	public static final int STATUS_PLAY = 6;
	public static final int STATUS_STOP = 7;
	public static final int STATUS_EXIT = 8;

	// our media player
	MediaPlayer mPlayer = null;

	// our AudioFocusHelper object, if it's available (it's available on SDK level >= 8)
	// If not available, this will be null. Always check for null before using!
	AudioFocusHelper mAudioFocusHelper = null;

	// retry and skip counters used when playback fails
	int mTryCount = 0;
	/**
	 * Counts consecutive automatic skips; a track played to its end resets it. After three it
	 * resets to 0 instead of skipping, so a run of unplayable tracks advances at most three times.
	 */
	private int mSkipCount = 0;

	// indicates the state of our service
	PlaybackState mState = PlaybackState.Stopped;

	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
	String mSongTitle = "";
	boolean mIsStreaming = false;

	// wifi lock that we hold when streaming files from the internet, in order
	// to prevent the device from shutting off the Wifi radio
	WifiManager.WifiLock mWifiLock;

	// notification ID
	final int NOTIFICATION_ID = 1;

	// notification we use for Service running in foreground.
	Notification mNotification = null;

	// for seek bar
	final Handler mSeekHandler = new Handler();

	/**
	 * Seek and state requests arrive over LocalBroadcastManager, not through onStartCommand.
	 */
	private BroadcastReceiver mLocalReceiver = new SeekActionReceiver(this);
	private Runnable sendSeekUpdatesToUI = new SeekUpdateRunnable(this);

	private String mCurrentTrackName;
	String mCurrentTrackArtist;
	String mCurrentTrackImageLink;
	private boolean mCurrentTrackIsLocal;

	Uri mCurrentTrackURI;

	/**
	 * Remembered so art is not fetched again when consecutive tracks share the same artist or
	 * image link.
	 */
	private String mPreviousTrackArtist;
	private String mPreviousTrackImageLink;

	NotificationManager mNotificationManager;

	AudioManager mAudioManager;

	RemoteControlClientCompat mRemoteControlClientCompat;

	ComponentName mMediaButtonReceiverComponent;

	Bitmap mDummyAlbumArt;

	private DisplayImageOptions mImageLoadOptions;
	private LocalBroadcastManager mBroadcastManager;

	DownloadManager mDownloadManager;

	/**
	 * Recycling affects every holder of this same bitmap object. Callers replace mDummyAlbumArt
	 * right after calling this.
	 */
	final void cleanArt() {
		if (mDummyAlbumArt != null && !mDummyAlbumArt.isRecycled()) {
			mDummyAlbumArt.recycle();
		}
	}

	// clear notification
	private void clearNotification() {

		// Failures are only logged, so completion handling still continues.
		try {
			if (mNotificationManager != null) {
				mNotificationManager.notify(NOTIFICATION_ID, new Notification());
				mNotificationManager.cancel(NOTIFICATION_ID);
			}
		} catch (Exception e) {
			Logger.error(this, e);
		}
	}

	private PendingIntent getActionPendingIntent(final String action) {

		Intent intent = new Intent(this, MusicService.class);
		intent.setAction(action);

		// Request code 0 and no flags are used here. The intents differ only by action, and that
		// is enough for PendingIntent to keep the three buttons distinct.
		return PendingIntent.getService(this, 0, intent, 0);
	}

	/**
	 * Maps a status to a label: STATUS_PLAY gives "play" and STATUS_STOP gives "stop". Anything
	 * else, including STATUS_UNKNOWN, gives "pause".
	 */
	private String getActionString(final int status) {

		String state = "pause";

		switch (status) {
		case (STATUS_PLAY): {
			state = "play";
			break;
		}
		case (STATUS_STOP): {
			state = "stop";
			break;
		}
		}

		return state;
	}

	private IntentFilter getSeekActionIntent() {

		final IntentFilter intentFilter = new IntentFilter(ACTION_SET_SEEK);

		intentFilter.addAction(ACTION_SEEK_ON);
		intentFilter.addAction(ACTION_SEEK_OFF);
		intentFilter.addAction(ACTION_GET_STATE);
		intentFilter.addAction(ACTION_UPDATE_WIDGET);

		return intentFilter;
	}

	/**
	 * Widget status mirrors STATUS_PLAY (6) and STATUS_PAUSE (4). Every other playback state,
	 * including Preparing and Stopped, is sent as STATUS_UNKNOWN.
	 */
	private WidgetData getWidgetData() {

		int state = STATUS_UNKNOWN;

		switch (mState) {
		case Playing: {
			state = STATUS_PLAY;
			break;
		}
		case Paused: {
			state = STATUS_PAUSE;
			break;
		}
		}

		return new WidgetData(getWidgetIntent(state));
	}

	private Intent getWidgetIntent(final int state) {

		final Intent intent = new Intent(this, MusicAppWidget.class);

		intent.putExtra("status", state);

		if (mCurrentTrackName != null)
			intent.putExtra("track_name", mCurrentTrackName);

		if (mCurrentTrackArtist != null)
			intent.putExtra("track_artist", mCurrentTrackArtist);

		if (mCurrentTrackURI != null)
			intent.putExtra("track_uri", mCurrentTrackURI.toString());

		if (mCurrentTrackImageLink != null)
			intent.putExtra("track_image", mCurrentTrackImageLink);

		intent.putExtra("track_is_local", mCurrentTrackIsLocal);

		return intent;
	}

	/**
	 * Returns false when AppWidgetManager is unavailable or no MusicAppWidget instance is placed.
	 * Callers skip widget updates in that case.
	 */
	final boolean isAnyWidgetExists() {

		final AppWidgetManager m = AppWidgetManager.getInstance(this);

		return m != null
				&& m.getAppWidgetIds(new ComponentName(this, MusicAppWidget.class)).length > 0;
	}

	/**
	 * Runs asynchronously. The result arrives in ArtLoadingListener, which replaces
	 * mDummyAlbumArt.
	 */
	final void loadArtByLink() {
		ImageLoader.getInstance().loadImage(mCurrentTrackImageLink, mImageLoadOptions, new ArtLoadingListener(this));
	}

	/**
	 * For local files the image link is dropped. Art comes from the MP3's embedded picture, or
	 * from the default album image for non-MP3 files. Embedded art is read again only when the
	 * artist differs from the previous local track; a null artist always reloads.
	 */
	private void loadLocalArt() {

		mCurrentTrackImageLink = null;

		final String filePath = mCurrentTrackURI.getPath();

		if (Tools.getIsMP3File(new File(filePath))) {

			boolean sameArtist;

			if (mCurrentTrackArtist == null) {
				sameArtist = false;
			} else {

				sameArtist = mPreviousTrackArtist != null;

				if (sameArtist) {
					sameArtist = mCurrentTrackArtist.compareTo(mPreviousTrackArtist) == 0;
				}

				mPreviousTrackArtist = mCurrentTrackArtist;
			}

			if (!sameArtist) {
				new LoadInternalImageTask(this).execute(filePath);
			}
		} else {
			mDummyAlbumArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_unknown_album_default);
		}
	}

	/**
	 * For remote tracks, a missing URI gives the default art. With an image link, the image is
	 * fetched unless the link equals the previous one. Without a link nothing changes here, since
	 * LoadImageByArtistTask may supply one later.
	 */
	private void loadRemoteArt(final boolean existsImageLink) {

		if (mCurrentTrackURI == null) {
			mDummyAlbumArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_unknown_album_default);
		} else if (existsImageLink) {

			boolean sameLink = mPreviousTrackImageLink != null;

			if (sameLink) {
				sameLink = mCurrentTrackImageLink.compareTo(mPreviousTrackImageLink) == 0;
			}

			mPreviousTrackImageLink = mCurrentTrackImageLink;

			if (!sameLink) {
				loadArtByLink();
			}
		}
	}

	/**
	 * Creates the output directory if needed and names the file "artist - title.mp3". Throws when
	 * the directory cannot be created, so the caller shows its path; returns null when any other
	 * step throws. Downloads may use Wi-Fi or mobile data, but not while roaming.
	 */
	private DownloadManager.Request prepareRequest(final Uri downloadUri, final String outPath)
			throws FileNotFoundException {

		DownloadManager.Request request = null;

		try {
			final File dir = new File(outPath);

			if (dir.exists() || dir.mkdirs()) {
				final String titleFileName = toFileName(mCurrentTrackArtist + " - "
						+ mCurrentTrackName + ".mp3");
				final File outFile = new File(outPath + File.separatorChar + titleFileName);
				final Uri outUri = Uri.fromFile(outFile);

				request = new DownloadManager.Request(downloadUri)
						.setAllowedNetworkTypes(
								DownloadManager.Request.NETWORK_WIFI
										| DownloadManager.Request.NETWORK_MOBILE)
						.setAllowedOverRoaming(false).setDestinationUri(outUri)
						.setTitle(titleFileName)
						.setDescription(getString(R.string.download_description));

				// allowScanningByMediaScanner exists only from API 11, so older devices skip it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					request.allowScanningByMediaScanner();
				}
			} else {
				throw new FileNotFoundException(dir.getAbsolutePath());
			}
		} catch (RuntimeException e) {
			Logger.debug(this, e);
			request = null;
		}

		return request;
	}

	/**
	 * Replaces '/' and the platform separator so artist or title text cannot add path levels. For
	 * example, "AC/DC - Song.mp3" becomes "AC_DC - Song.mp3".
	 */
	public static String toFileName(final String name) {
		return name.replace('/', '_').replace(File.separatorChar, '_');
	}

	/**
	 * Runs before every action in onStartCommand. It copies whichever of the data URI, artist,
	 * name and image extras are present, so absent extras keep the previous track's values. An
	 * empty image link starts an artist image lookup. All errors are logged and swallowed so the
	 * action itself still runs.
	 */
	private void processBeforeAction(final Intent intent) {

		try {

			if (intent.getData() != null) {
				mCurrentTrackURI = intent.getData();
			}

			// A URI without a scheme leaves mCurrentTrackIsLocal unchanged. Only the "file" scheme
			// counts as local.
			if (mCurrentTrackURI != null && mCurrentTrackURI.getScheme() != null) {
				mCurrentTrackIsLocal = mCurrentTrackURI.getScheme().compareTo("file") == 0;
			}

			if (intent.hasExtra("track_artist")) {
				mCurrentTrackArtist = intent.getStringExtra("track_artist");
			}

			if (intent.hasExtra("track_name")) {
				mCurrentTrackName = intent.getStringExtra("track_name");
			}

			boolean imageParamExists = false;

			if (intent.hasExtra("track_image")) {

				mCurrentTrackImageLink = intent.getStringExtra("track_image");

				if (mCurrentTrackImageLink != null) {
					if (mCurrentTrackImageLink.length() == 0) {
						new LoadImageByArtistTask(this).execute();
					} else {
						imageParamExists = true;
					}
				}
			}

			refreshAlbumArt(imageParamExists);
		} catch (Exception e) {
			Logger.debug(this, e);
		}
	}

	/**
	 * Enqueues a download of the "track_uri" extra into the app's downloads path. A
	 * SecurityException retries into the public Downloads folder; any other failure is shown as a
	 * toast.
	 */
	private void processDownload(final Intent intent) {

		// Cleared on every request, so only a fallback download sets it again.
		mIsDownloadToCache = false;

		if (intent.hasExtra("track_uri") && getApplication() != null) {

			try {
				final Uri downloadUri = Uri.parse(intent
						.getStringExtra("track_uri"));
				final MusicApp app = (MusicApp) getApplication();
				final String outPath = app.getDownloadsPath();
				final DownloadManager.Request request = prepareRequest(downloadUri, outPath);

				if (mDownloadManager == null) {
					mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				}

				mDownloadManager.enqueue(request);
			} catch (SecurityException e) {
				processDownloadToCache(intent);
			} catch (Exception e) {
				String errMessage = Tools.getExceptionMessage(e);
				if (getApplication() != null) {
					Toast.makeText(getApplication(), errMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The fallback target is the public Downloads directory. The flag tells DownloadReceiver to
	 * move the finished file into the app's downloads path.
	 */
	private void processDownloadToCache(final Intent intent) {

		try {
			mIsDownloadToCache = true;
			final Uri downloadUri = Uri.parse(intent.getStringExtra("track_uri"));
			final String outPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
			final DownloadManager.Request request = prepareRequest(downloadUri, outPath);

			if (mDownloadManager == null) {
				mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			}

			mDownloadManager.enqueue(request);
		} catch (Exception e1) {
			String errMessage = Tools.getExceptionMessage(e1);
			if (getApplication() != null) {
				Toast.makeText(getApplication(), errMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The forced stop runs even when the state is neither Playing nor Paused, and it completes
	 * before clients are told to exit.
	 */
	private void processExitRequest() {
		processStopRequest(true);
		sendLocalBroadcast(STATUS_EXIT);
	}

	/**
	 * Answers a state query with PLAY or PAUSE. Preparing and Stopped are both reported as
	 * UNKNOWN.
	 */
	final void processGetState() {

		switch (mState) {
		case Playing: {
			sendLocalBroadcast(STATUS_PLAY);
			break;
		}
		case Paused: {
			sendLocalBroadcast(STATUS_PAUSE);
			break;
		}
		default: {
			sendLocalBroadcast(STATUS_UNKNOWN);
			break;
		}
		}
	}

	final void processSeekOff() {
		mSeekHandler.removeCallbacks(sendSeekUpdatesToUI);
	}

	/**
	 * Removing first keeps at most one pending update loop. Posting twice would double the
	 * broadcast rate.
	 */
	final void processSeekOn() {
		mSeekHandler.removeCallbacks(sendSeekUpdatesToUI);
		mSeekHandler.postDelayed(sendSeekUpdatesToUI, 1000); // 1 second
	}

	/**
	 * "position" is in seconds and is multiplied by 1000 for seekTo; for example, 90 seeks to
	 * 90000 ms. A value of -1 or a missing extra is ignored, and the seek only happens while
	 * actually playing. Updates stop during the seek and restart one second later.
	 */
	final void processSetSeek(final Intent intent) {

		if (intent.hasExtra("position")) {

			final int position = intent.getIntExtra("position", -1);

			if (position != -1) {
				if (mPlayer != null && mPlayer.isPlaying()) {
					mSeekHandler.removeCallbacks(sendSeekUpdatesToUI);
					mPlayer.seekTo(position * 1000);
					this.processSeekOn();
				}
			}
		}
	}

	private void processShowPlayerRequest() {
		startActivity(getPlayerIntent());
	}

	final void processUpdateWidget() {
		MusicAppWidget.updateWidget(this, mDummyAlbumArt, getWidgetData());
	}

	private void refreshAlbumArt(final boolean existsImageLink) {

		if (mCurrentTrackIsLocal) {
			loadLocalArt();
		} else {
			loadRemoteArt(existsImageLink);
		}
	}

	/**
	 * Pushes mDummyAlbumArt and the title to the remote control client and the widget. It falls
	 * back to the default image if the current one is missing or recycled. From API 18, separate
	 * copies are handed out, so later recycling of mDummyAlbumArt leaves them intact. A null
	 * config is copied as RGB_565.
	 */
	final void reloadArtCompat() {

		if (mDummyAlbumArt == null || mDummyAlbumArt.isRecycled()) {
			mDummyAlbumArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_unknown_album_default);
		}

		if (mRemoteControlClientCompat != null) {

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Bitmap.Config config = mDummyAlbumArt.getConfig();

					if (config == null) {
						config = Bitmap.Config.RGB_565;
					}

					mRemoteControlClientCompat
							.editMetadata(true)
							.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
									mCurrentTrackArtist + " - " + mCurrentTrackName)
							.putBitmap(
									RemoteControlClientCompat.MetadataEditorCompat.METADATA_KEY_ARTWORK,
									mDummyAlbumArt.copy(config, mDummyAlbumArt.isMutable())).apply();

					if (isAnyWidgetExists()) {
						MusicAppWidget.updateWidget(this,
								mDummyAlbumArt.copy(config, mDummyAlbumArt.isMutable()),
								getWidgetData());
					}
				} else {
					mRemoteControlClientCompat
							.editMetadata(true)
							.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
									mCurrentTrackArtist + " - " + mCurrentTrackName)
							.putBitmap(
									RemoteControlClientCompat.MetadataEditorCompat.METADATA_KEY_ARTWORK,
									mDummyAlbumArt).apply();

					if (isAnyWidgetExists()) {
						MusicAppWidget.updateWidget(this, mDummyAlbumArt, getWidgetData());
					}
				}
			} catch (Exception e) {
				Logger.error(this, e);
			}
		}
	}

	/**
	 * Searches again for the same artist and title. SearchEventListener stores the new URI and
	 * plays it when the search stops.
	 */
	private void retry() {
		SearchManager searchManager = new SearchManager(getApplicationContext());
		searchManager.setOnSearchEvent(new SearchEventListener(this));
		searchManager.run(new an(mCurrentTrackName, mCurrentTrackArtist));
	}

	/**
	 * Track metadata is attached only for STOP, PLAY and PAUSE; other statuses carry just the
	 * code. The widget is refreshed afterwards.
	 */
	private void sendLocalBroadcast(final int status) {
		Intent i = new Intent("service");
		i.putExtra("status", status);

		if (status == STATUS_STOP || status == STATUS_PLAY || status == STATUS_PAUSE) {

			if (mCurrentTrackName != null) {
				i.putExtra("track_name", mCurrentTrackName);
			}

			if (mCurrentTrackArtist != null) {
				i.putExtra("track_artist", mCurrentTrackArtist);
			}

			if (mCurrentTrackURI != null) {
				i.putExtra("track_uri", mCurrentTrackURI.toString());
			}

			if (mCurrentTrackImageLink != null) {
				i.putExtra("track_image", mCurrentTrackImageLink);
			}

			i.putExtra("track_is_local", mCurrentTrackIsLocal);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

		updateWidget(status);
	}

	/**
	 * Requires mCurrentTrackURI to be non-null.
	 */
	final void sendLocalBroadcastUpdateURI() {

		Intent i = new Intent("update_link");
		i.putExtra("track_uri", mCurrentTrackURI.toString());

		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * Both values are in seconds.
	 */
	final void sendSeekBroadcast(final int position, final int length) {

		Intent intent = new Intent("seek");

		intent.putExtra("position", position);
		intent.putExtra("duration", length);

		this.mBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Scrobbles only when sync is enabled, a session exists, and both artist and name are known.
	 * Errors are only logged.
	 */
	private void updateLastFMTrackSyncState() {

		try {
			MusicApp a = (MusicApp) getApplication();
			if (a != null) {
				if (a.isSyncLastFM()) {
					Session lastFMSession = a.getLastFMSession();
					if (lastFMSession != null) {
						if (mCurrentTrackArtist != null && mCurrentTrackName != null) {
							new LastFMScrobbleTrackTask(lastFMSession).execute(mCurrentTrackArtist,
									mCurrentTrackName);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(this, e);
		}
	}

	/**
	 * The widget is redrawn only for STOP, PLAY, PAUSE and EXIT, and only if one is placed.
	 */
	private void updateWidget(int status) {

		if (isAnyWidgetExists()) {
			if (status == STATUS_STOP || status == STATUS_PLAY || status == STATUS_PAUSE
					|| status == STATUS_EXIT) {
				MusicAppWidget.updateWidget(this, mDummyAlbumArt,
						new WidgetData(getWidgetIntent(status)));
			}
		}
	}

	/**
	 * Makes sure the media player exists and has been reset. This will create the media player if
	 * needed, or reset the existing media player if one already exists.
	 */
	void createMediaPlayerIfNeeded() {

		if (mPlayer == null) {

			mPlayer = new MediaPlayer();

			// Make sure the media player will acquire a wake-lock while
			// playing. If we don't do that, the CPU might go to sleep while the
			// song is playing, causing playback to stop.
			mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);

		} else {
			mPlayer.reset();
		}
	}

	/**
	 * Applies the audio focus state. Without focus the player pauses but mState is kept, so
	 * playback resumes when focus returns. With duck focus the volume is 0.1.
	 */
	void configAndStartMediaPlayer() {

		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {

			// If we don't have audio focus and can't duck, we have to pause,
			// even if mState
			// is State.Playing. But we stay in the Playing state so
			// that we know we have to resume playback once we get the focus
			// back.
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}

			return;
		} else if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
			// we'll be relatively quiet
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
		} else {
			// we can be loud
			mPlayer.setVolume(1.0f, 1.0f);
		}

		if (!mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	/**
	 * The focus state changes only when abandonFocus succeeds.
	 */
	void giveUpAudioFocus() {
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.abandonFocus()) {
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}

	/** Called when MediaPlayer has finished playing the current track. */
	@Override
	public void onCompletion(MediaPlayer player) {
		mSkipCount = 0;
		sendLocalBroadcast(STATUS_COMPLETE);

		clearNotification();
	}

	/** Sets up the service's helpers and registers its receivers. */
	@Override
	public void onCreate() {

		Logger.info(this, "debug: Creating service");

		// Image loader options are built once and reused for every art load.
		mImageLoadOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).cacheInMemory(true).build();

		// Create the Wifi lock (this does not acquire the lock, this just
		// creates it)
		mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(
				WifiManager.WIFI_MODE_FULL, "musicWifiLock");

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Without AudioFocusHelper, focus is treated as permanently held, so
		// configAndStartMediaPlayer never pauses for focus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		} else {
			mAudioFocus = AudioFocus.Focused; // no focus
												// feature, so we
												// always "have"
												// audio focus
		}

		mDummyAlbumArt = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_unknown_album_default);

		mMediaButtonReceiverComponent = new ComponentName(this,
				MusicIntentReceiver.class);

		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		registerReceiver(mDownloadReceiver, filter);

		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		mBroadcastManager.registerReceiver(this.mLocalReceiver, getSeekActionIntent());
	}

	/**
	 * Called on Service destruction, it signals that we're no longer going to be playing music.
	 */
	@Override
	public void onDestroy() {
		// Service is being killed, so make sure to release our resources
		mState = PlaybackState.Stopped;
		relaxResources(true);
		giveUpAudioFocus();

		// Both receivers registered in onCreate are released here.
		unregisterReceiver(mDownloadReceiver);

		mBroadcastManager.unregisterReceiver(this.mLocalReceiver);
	}

	/**
	 * Called when there's an error playing media. When this happens, the media player goes to the
	 * Error state. We warn the user about the error and reset the media player.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// These extra codes take the retry path: up to three fresh searches for the same track,
		// then a skip (at most three in a row), then an error broadcast with the retry counter
		// reset. Other codes only show a toast and log.
		if (MediaPlayer.MEDIA_ERROR_IO == extra || 100 == extra || 1 == extra || Integer.MIN_VALUE == extra) {

			if (mTryCount < 3) {
				retry();
			} else {

				if (mSkipCount < 3) {
					processSkipRequest();
					mSkipCount++;
				} else {
					mSkipCount = 0;
				}

				sendLocalBroadcast(STATUS_ERROR);
				mTryCount = 0;
			}
		} else {

			if (getApplicationContext() != null) {
				Toast.makeText(getApplicationContext(), "Media player error! Resetting.",
						Toast.LENGTH_SHORT).show();
			}

			Logger.error(this, "Error: what=" + String.valueOf(what) + ", extra="
					+ String.valueOf(extra));
		}

		// Every error ends in Stopped with the player released. A retry or skip starts playback
		// again through play().
		mState = PlaybackState.Stopped;
		relaxResources(true);
		giveUpAudioFocus();

		return true; // true indicates we handled the error
	}

	/** Called when we receive an Intent. When we receive an intent sent to us via
	 * startService(), this is the method that gets called. So here we react appropriately depending
	 * on the Intent's action, which specifies what is being requested of us. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();

			// Intents without an action are ignored.
			if (action != null) {

				// Metadata is applied before dispatch, so every action sees this intent's values.
				processBeforeAction(intent);

				if (action.equals(ACTION_TOGGLE_PLAYBACK)) {
					processTogglePlaybackRequest();
				} else if (action.equals(ACTION_PLAY)) {
					processPlayRequest();
				} else if (action.equals(ACTION_PAUSE)) {
					processPauseRequest();
				} else if (action.equals(ACTION_SKIP)) {
					processSkipRequest();
				} else if (action.equals(ACTION_START)) {
					processStartRequest();
				} else if (action.equals(ACTION_STOP)) {
					processStopRequest();
				} else if (action.equals(ACTION_REWIND)) {
					processRewindRequest();
				} else if (action.equals(ACTION_URL)) {
					processAddRequest(intent);
				} else if (action.equals(ACTION_DOWNLOAD)) {
					processDownload(intent);
				} else if (action.equals(ACTION_EXIT)) {
					processExitRequest();
				} else if (action.equals(ACTION_SHOW_PLAYER)) {
					processShowPlayerRequest();
				}
			}
		}

		return START_NOT_STICKY; // Means we started the service, but don't
									// want it to
									// restart in case it's killed.
	}

	/** Called when media player is done preparing. */
	@Override
	public void onPrepared(MediaPlayer player) {
		// The media player is done preparing. That means we can start playing!
		mState = PlaybackState.Playing;

		// Clients are told PLAY before starting, even if missing focus then leaves the player
		// paused.
		sendLocalBroadcast(STATUS_PLAY);

		updateNotification();
		configAndStartMediaPlayer();
		updateLastFMTrackSyncState();
	}

	/**
	 * Called when we gain back audio focus (or when we regain the ability to play sound).
	 */
	@Override
	public void onGainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;

		// restart media player with new focus settings
		if (mState == PlaybackState.Playing) {
			configAndStartMediaPlayer();
		}
	}

	/**
	 * Called when we lose audio focus.
	 * 
	 * @param canDuck
	 *            True if we may still play quietly ("duck"), false if we lost focus altogether
	 */
	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// Reconfigured only while audio is actually playing; a paused player stays paused.
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

		// start/restart/pause media player with new focus settings
		if (mPlayer != null && mPlayer.isPlaying()) {
			configAndStartMediaPlayer();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A null path plays mCurrentTrackURI. A non-null path is used as the data source directly.
	 * With neither, the track is skipped, at most three times in a row. Only IOException is
	 * caught, and it is only logged.
	 */
	void play(String path) {

		mState = PlaybackState.Stopped;

		sendLocalBroadcast(STATUS_STOP);

		// Keeps the MediaPlayer so createMediaPlayerIfNeeded can reset and reuse it.
		relaxResources(false); // release everything except MediaPlayer

		try {
			createMediaPlayerIfNeeded();

			if (path == null) {

				if (mCurrentTrackURI == null) {

					if (mSkipCount < 3) {
						processSkipRequest();
						mSkipCount++;
					} else {
						mSkipCount = 0;
					}

					return;
				} else {
					mIsStreaming = false;

					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(getApplicationContext(), mCurrentTrackURI);
				}
			} else {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(path);
				// Only http: and https: paths hold the Wifi lock.
				mIsStreaming = path.startsWith("http:") || path.startsWith("https:");
			}

			mSongTitle = mCurrentTrackName;
			mState = PlaybackState.Preparing;
			setUpAsForeground(mSongTitle);

			// Use the media button APIs (if available) to register ourselves
			// for media button events

			MediaButtonHelper
					.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);

			// Use the remote control APIs (if available) to set the playback
			// state

			if (mRemoteControlClientCompat == null) {
				// The remote control client is created and registered once, then reused for later
				// tracks.
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				intent.setComponent(mMediaButtonReceiverComponent);
				mRemoteControlClientCompat = new RemoteControlClientCompat(
						PendingIntent.getBroadcast(this, 0, intent, 0));
				RemoteControlHelper.registerRemoteControlClient(mAudioManager,
						mRemoteControlClientCompat);
			}

			if (mRemoteControlClientCompat != null) {

				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

				mRemoteControlClientCompat
						.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
								| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
								| RemoteControlClient.FLAG_KEY_MEDIA_STOP
								| RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
								| RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

				if (mCurrentTrackName != null && mCurrentTrackArtist != null
						&& mDummyAlbumArt != null) {
					mRemoteControlClientCompat
							.editMetadata(true)
							.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
									mCurrentTrackArtist)
							.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
									mCurrentTrackArtist + " - " + mCurrentTrackName)
							.putBitmap(
									RemoteControlClientCompat.MetadataEditorCompat.METADATA_KEY_ARTWORK,
									mDummyAlbumArt).apply();
				}
			}

			if (mPlayer != null) {
				// Playback starts in onPrepared. Until then mState stays Preparing.
				mPlayer.prepareAsync(); // prepare async to not block main
										// thread
			}

			if (mWifiLock != null) {

				// If we're streaming from the internet, we want to hold a Wifi
				// lock, which prevents
				// the Wifi radio from going to sleep while the song is playing.
				// If, on the other hand,
				// we are *not* streaming, we want to release the lock if we
				// were holding it before.
				if (mIsStreaming) {
					mWifiLock.acquire();
				} else if (mWifiLock.isHeld()) {
					mWifiLock.release();
				}
			}

		} catch (IOException ex) {
			Logger.error(this, "IOException playing next song: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Acts in every state. A request made during preparation resets the player and replaces the
	 * track being prepared.
	 */
	void processAddRequest(Intent intent) {
		// user wants to play a URL / path: start playing it immediately
		if (mState == PlaybackState.Playing || mState == PlaybackState.Paused
				|| mState == PlaybackState.Stopped || mState == PlaybackState.Preparing) {

			if (intent.getData() != null) {
				Logger.info(this, "Playing from URL/path: " + intent.getData().toString());
				tryToGetAudioFocus();
				play(intent.getData().toString());
			}
		}
	}

	/** Pauses playback (saves current playback position). Call play to resume from there. */
	void processPauseRequest() {
		// Pauses only from Playing. The remote control state and the notification are updated
		// regardless.
		if (mState == PlaybackState.Playing) {
			// Pause media player and cancel the 'foreground service' state.
			mState = PlaybackState.Paused;
			mPlayer.pause();
			sendLocalBroadcast(STATUS_PAUSE);
			relaxResources(false); // while paused, we always retain the
									// MediaPlayer
		}

		if (mRemoteControlClientCompat != null) {
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}

		updateNotification();
	}

	/** Plays playback (starts playing if we were stopped). */
	void processPlayRequest() {
		// A user play request resets the retry counter.
		mTryCount = 0;
		tryToGetAudioFocus();

		if (mState == PlaybackState.Stopped) {
			// If we're stopped, start playing the current track
			play(null);
		} else if (mState == PlaybackState.Paused) {
			// If we're paused, just continue playback and restore the
			// 'foreground service' state.
			mState = PlaybackState.Playing;
			setUpAsForeground(mSongTitle);
			configAndStartMediaPlayer();
			sendLocalBroadcast(STATUS_PLAY);
		}

		if (mRemoteControlClientCompat != null) {
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}

		updateNotification();
	}

	void processRewindRequest() {
		sendLocalBroadcast(STATUS_PREVIOUS);
	}

	/** Skip to the next song. */
	void processSkipRequest() {
		sendLocalBroadcast(STATUS_NEXT);
	}

	/** Start / restart the current song. */
	void processStartRequest() {
		if (mCurrentTrackURI != null) {

			Logger.info(this, "Playing from URL/path: " + mCurrentTrackURI.toString());
			tryToGetAudioFocus();
			play(null);
		}

		if (mRemoteControlClientCompat != null) {
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}
	}

	/** Stops playback. */
	void processStopRequest() {
		processStopRequest(false);
	}

	/**
	 * force stops even from Stopped or Preparing, which the exit path relies on. stopSelf ends the
	 * service, so onDestroy releases the receivers.
	 */
	void processStopRequest(boolean force) {

		if (mState == PlaybackState.Playing || mState == PlaybackState.Paused || force) {
			mState = PlaybackState.Stopped;

			sendLocalBroadcast(STATUS_STOP);

			// Release resources and give up audio focus
			relaxResources(true);
			giveUpAudioFocus();

			if (mRemoteControlClientCompat != null) {
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
			}

			// Service is no longer necessary. Will be started again if needed.
			this.stopSelf();
		}
	}

	/**
	 * Preparing counts as playing here. Toggling during preparation calls pause, which only
	 * refreshes the notification.
	 */
	void processTogglePlaybackRequest() {
		if (mState == PlaybackState.Paused || mState == PlaybackState.Stopped) {
			processPlayRequest();
		} else {
			processPauseRequest();
		}
	}

	/**
	 * Releases resources used by the service for playback. This includes the "foreground service"
	 * status and notification, the Wifi lock and possibly the MediaPlayer.
	 * 
	 * @param releaseMediaPlayer
	 *            Indicates whether the Media Player should also be released or not
	 */
	void relaxResources(boolean releaseMediaPlayer) {

		// stop being a foreground service
		stopForeground(releaseMediaPlayer);

		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mPlayer != null) {
			// The field is nulled so createMediaPlayerIfNeeded builds a new player next time.
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}

		// we can also release the Wifi lock, if we're holding it
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	/**
	 * Configures service as a foreground service. A foreground service is a service that's doing
	 * something the user is actively aware of (such as playing music), and must appear to the user
	 * as a notification. That's why we create the notification here.
	 */
	void setUpAsForeground(String text) {

		// The notification is created only as a shell. updateNotification fills in its view and
		// content intent before startForeground posts it.
		if (getApplicationContext() != null) {

			// Build the notification object.
			mNotification = new Notification();
			mNotification.tickerText = text;
			mNotification.icon = R.drawable.ic_stat_playing;
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

			updateNotification();

			startForeground(NOTIFICATION_ID, mNotification);
		}
	}

	void tryToGetAudioFocus() {

		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.requestFocus()) {
			mAudioFocus = AudioFocus.Focused;
		}
	}

	void updateNotification() {

		// Transport buttons need API 13; below that they and the spinner are hidden. While
		// Preparing, the toggle button is replaced by an indeterminate spinner. Nothing is posted
		// until setUpAsForeground has created mNotification.
		if (getApplicationContext() != null) {

			RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification);
			PendingIntent piBackward = null;
			PendingIntent piForward = null;
			PendingIntent piToggle = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				piBackward = getActionPendingIntent(ACTION_REWIND);
				piForward = getActionPendingIntent(ACTION_SKIP);
				piToggle = getActionPendingIntent(ACTION_TOGGLE_PLAYBACK);

				view.setOnClickPendingIntent(R.id.imageButtonToggleRewind, piBackward);
				view.setOnClickPendingIntent(R.id.imageButtonSkipForward, piForward);
				view.setOnClickPendingIntent(R.id.imageButtonTogglePlayback, piToggle);

				view.setViewVisibility(R.id.imageButtonToggleRewind, View.VISIBLE);
				view.setViewVisibility(R.id.imageButtonSkipForward, View.VISIBLE);

				if (mState == PlaybackState.Preparing) {
					view.setViewVisibility(R.id.progressBarIndefitite, View.VISIBLE);
					view.setViewVisibility(R.id.imageButtonTogglePlayback, View.INVISIBLE);
					view.setProgressBar(R.id.progressBarIndefitite, 0, 100, true);
				} else {

					if (mState == PlaybackState.Playing) {
						view.setImageViewResource(R.id.imageButtonTogglePlayback,
								android.R.drawable.ic_media_pause);
					} else {
						view.setImageViewResource(R.id.imageButtonTogglePlayback,
								android.R.drawable.ic_media_play);
					}

					view.setViewVisibility(R.id.imageButtonTogglePlayback, View.VISIBLE);
					view.setViewVisibility(R.id.progressBarIndefitite, View.GONE);
				}
			} else {
				view.setViewVisibility(R.id.imageButtonToggleRewind, View.GONE);
				view.setViewVisibility(R.id.imageButtonTogglePlayback, View.GONE);
				view.setViewVisibility(R.id.imageButtonSkipForward, View.GONE);
				view.setViewVisibility(R.id.progressBarIndefitite, View.GONE);
			}

			if (mCurrentTrackArtist == null) {
				view.setTextViewText(R.id.textViewTrackTitle, mCurrentTrackName);
				view.setViewVisibility(R.id.textViewArtist, View.INVISIBLE);
			} else {
				view.setTextViewText(R.id.textViewTrackTitle, mCurrentTrackName);
				view.setTextViewText(R.id.textViewArtist, mCurrentTrackArtist);
				view.setViewVisibility(R.id.textViewArtist, View.VISIBLE);
			}

			if (mNotification != null) {

				mNotification.contentView = view;
				// FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent, so the
				// player opens on the current track.
				mNotification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
						getPlayerIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
			}
		}
	}
}
