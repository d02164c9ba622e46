/*
 * Runs a VK audio search screen: the query comes from a shared plain-text intent or from a "query"
 * extra, and a results fragment is built from it. updateActionList stores a chosen track in
 * mSharedText, mDownloadURI and mDownloadTrack, then rebuilds the options menu.
 * onCreateOptionsMenu reads those fields to show share, download and add-to-VK items. Download
 * starts a service action, asking first whether to overwrite an existing file, and adding runs
 * VKAddAudioTask. A successful result in onActivityResult restarts the activity with the current
 * query.
 */
package fun.tgs.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.Window;
import android.widget.Toast;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest.VKRequestListener;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.util.VKUtil;

import fun.tgs.music.fragments.VKSearchTrackPlaylistFragment;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;

import java.io.File;
import java.util.Locale;

public class VKSearch extends BaseActivity {
	public static final int REQUEST_UPDATE = 1000;

	/**
	 * Both stay null until updateActionList gets a track, and the menu hides share, download and
	 * add while they are null; restoreTitle clears only mSharedText.
	 */
	private String mSharedText, mDownloadURI;
	/**
	 * True only when a shared intent gave a non-empty query; this alone controls whether the close
	 * item is shown.
	 */
	private boolean mIsSharedContentFound;
	private MusicApp app;

	VKApiAudio mDownloadTrack;
	String mQuery;

	/**
	 * A whitespace-only string such as " " still counts as found, because only null and length 0
	 * are rejected.
	 */
	private boolean checkExtraString(String str) {
		return (str != null && str.length() > 0);
	}

	/**
	 * Only ACTION_SEND with a type exactly equal to "text/plain" is handled, so a type with
	 * parameters, such as a charset, leaves mQuery null.
	 */
	private boolean checkShareContent() {
		boolean processNormalRoutine = true;
		final Intent intent = getIntent();
		final String action = intent.getAction();
		final String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				processNormalRoutine = false;
				handleSendText(intent);
			}
		}

		return processNormalRoutine;
	}

	/**
	 * The query is taken from the subject, then from the text, then from the title, each step only
	 * if the one before gave nothing; a subject containing "trackid" in any case is replaced by a
	 * query parsed from the text.
	 */
	private void handleSendText(Intent intent) {
		mQuery = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		mIsSharedContentFound = checkExtraString(mQuery);

		if (!mIsSharedContentFound) {
			mQuery = intent.getStringExtra(Intent.EXTRA_TEXT);
			mIsSharedContentFound = checkExtraString(mQuery);
		} else if (mQuery.toLowerCase(Locale.getDefault()).indexOf("trackid") >= 0) {
			// subject carries a track id; artist and title are parsed from the text instead
			mQuery = intent.getStringExtra(Intent.EXTRA_TEXT);
			String artist = null, track = null;

			try {
				if (mQuery != null)
					artist = mQuery.substring(mQuery.indexOf(":") + 1, mQuery.indexOf("!")).trim();
				if (mQuery != null)
					track = mQuery.substring(mQuery.indexOf(" ") + 1).trim();

				int pos = 0;
				
				// Continuing the example, track is "Adele! Hello, album", pos is 7, and the
				// substring up to the comma gives "Hello", so the query becomes "Adele Hello";
				// with no comma the substring throws and the raw text is kept.
				if (track != null)
					pos = track.indexOf(" ") + 1;
				
				if (track != null)
					track = track.substring(pos, track.indexOf(","));

				
				if (mQuery != null)
					mQuery = String.format("%s %s", artist, track);
			} catch (Exception e) {
				Logger.debug(this, e);
			}
			
			// If the text extra was absent, mQuery is null here, so the title extra is tried next.
			mIsSharedContentFound = checkExtraString(mQuery);
		}

		if (!mIsSharedContentFound) {
			mQuery = intent.getStringExtra(Intent.EXTRA_TITLE);
			mIsSharedContentFound = checkExtraString(mQuery);
		}
	}
	
	final void log(Exception err) {
		Logger.error(this, err);
	}

	/**
	 * The menu is rebuilt so that the share item hides once mSharedText is null.
	 */
	private void restoreTitle() {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle(getString(R.string.title_search));
		actionBar.setSubtitle(mQuery);

		mSharedText = null;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Besides the title, the track is recorded in the app's history each time it is shown.
	 */
	private void setActionBarTitle(VKApiAudio src) {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle(src.artist);
		actionBar.setSubtitle(src.title);
		app.putTrackToHistory(src);
	}

	final void show(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Adds a track to the user's VK audio by its audio_id and owner_id. mSuccess is written by the
	 * request listener and read in onPostExecute.
	 */
	class VKAddAudioTask extends AsyncTask<VKApiAudio, Void, Void> {
		private VKApiAudio mAudio;
		public boolean mSuccess;

		@Override
		protected Void doInBackground(VKApiAudio... params) {
			try {
				mAudio = params[0];
				VKParameters parameters = VKUtil.paramsFrom("audio_id", mAudio.id);
				parameters.put("owner_id", mAudio.owner_id);

				// The answer can arrive after doInBackground has returned, so onPostExecute may
				// first see mSuccess false and be called again from onComplete.
				VKApi.audios().add(parameters).executeWithListener(new VKRequestListener() {
					private void parse(VKError err) {
						String message = String.format("Error %d: %s",
								err.errorCode, err.errorMessage);

						// For this error code, authorization is requested again with
						// Const.VK_SCOPE and the task is cancelled; the error text is shown in
						// every case.
						if (err.errorCode == 5) {
							// need access to audios
							VKSdk.authorize(Const.VK_SCOPE, true, false);
							cancel(true);
						}

						show(message);
					}

					@Override
					public void onComplete(VKResponse response) {
						super.onComplete(response);
						mSuccess = true;
						// An answer that comes after the task has finished (a captcha was asked)
						// is reported here.
						if (getStatus() == Status.FINISHED)
							onPostExecute(null);
					}

					@Override
					public void onError(VKError error) {
						super.onError(error);
						mSuccess = false;

						// The nested API error is reported when present, otherwise the outer
						// error.
						if (error.apiError == null) {
							parse(error);
						} else {
							parse(error.apiError);
						}
					}
				});
			} catch (Exception err) {
				// Failures while building or sending the request are only logged, with no message
				// to the user.
				mSuccess = false;
				log(err);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Sets RESULT_OK for the caller and tells the user only once the track was added.
			if (!mSuccess)
				return;
			setResult(RESULT_OK, new Intent());

			if (mAudio != null) {
				String message = getString(R.string.title_added_to_playlist,
						mAudio.artist + " - " + mAudio.title);

				show(message);
			}
		}

	}
	

	/**
	 * Relies on mDownloadURI having been set by updateActionList; the download itself runs in the
	 * service that handles this action.
	 */
	final void startDownload() {
		Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
		intent.putExtra("track_uri", mDownloadURI);
		startService(intent);
	}

	/**
	 * Overwrite deletes the file and starts the download only if deletion succeeds; if it fails,
	 * nothing happens and no message is shown.
	 */
	protected void confirmDownload(final String trackName, final File file) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setIcon(R.drawable.ic_material_twotone_warning_multicolor_24dp);
		dialog.setTitle(getString(R.string.title_confirm));
		String message = String.format(getString(R.string.confirm_track_already_exists), trackName);
		dialog.setMessage(message);

		dialog.setPositiveButton(getString(R.string.action_overwrite), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (file.delete()) {
					startDownload();
				}
			}
		});

		dialog.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data are ignored entirely, including the VK helper.
		if (data != null) {
			try {
				VKUIHelper.onActivityResult(this, requestCode, resultCode, data);

				if (resultCode == RESULT_OK) {
					// Restarts the same intent with the current query as an extra, so the new
					// instance searches again; a shared intent will still be parsed first in
					// onCreate.
					finish();

					Intent intent = getIntent();
					intent.putExtra("query", mQuery);
					startActivity(intent);
				}
			} catch (Exception err) {
				log(err);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);

		app = (MusicApp)getApplication();
		// When the VK SDK has no instance, VK sync is switched on before VK is initialized.
		if(VKSdk.instance() == null) {
			if(!app.isSyncVK()) {
				app.setVKSync(true);
			}
			app.processVKInit();
		}
		// Last.fm authentication starts only when Last.fm sync is on and no session exists yet.
		if(app.isSyncLastFM()) {
			if(app.getLastFMSession() == null) {
				app.runLastFMAuth();
			}			
		}
		checkShareContent();

		// mQuery is still null when there was no usable shared text, so the "query" extra is used.
		if (mQuery == null) {
			Intent intent = getIntent();

			if (intent != null) {
				mQuery = intent.getStringExtra("query");
				restoreTitle(); // title and subtitle are "Search" and <query>, respectively
			}
		}

		// Needed on the shared path, where restoreTitle did not run.
		getSupportActionBar().setSubtitle(mQuery);

		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would make a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, VKSearchTrackPlaylistFragment.newInstance(mQuery)).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs again after every supportInvalidateOptionsMenu, so each item's visibility is
		// derived from the current fields.
		getMenuInflater().inflate(R.menu.vk_search, menu);

		MenuItem closeItem = menu.findItem(R.id.action_close);

		if (closeItem != null) {
			if (mIsSharedContentFound) {
				closeItem.setVisible(true);
				closeItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Sends the player service its exit action before closing this screen.
						startService(new Intent("fun.tgs.music.player.action.EXIT"));
						finish();
						return true;
					}
				});
			} else {
				closeItem.setVisible(false);
			}
		}

		MenuItem shareItem = menu.findItem(R.id.action_share);

		if (shareItem != null) {
			if (mSharedText == null) {
				shareItem.setVisible(false);
			} else {
				ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

				Intent sendIntent = new Intent("android.intent.action.SEND");

				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, mSharedText);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, mSharedText); // add message header
				sendIntent.setType("text/plain");
				shareActionProvider.setShareIntent(sendIntent);

				shareItem.setVisible(true);
			}
		}

		MenuItem downloadItem = menu.findItem(R.id.action_download);

		if (downloadItem != null) {
			if (mDownloadURI == null) {
				downloadItem.setVisible(false);
			} else {
				downloadItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The file checked is the public Music folder plus the name "artist -
						// title.mp3" passed through MusicService.toFileName; the item hides after
						// a click and returns on the next menu rebuild.
						if (mDownloadTrack != null) {
							String trackName = mDownloadTrack.artist + " - " + mDownloadTrack.title;
							String previewPath = File.separatorChar + MusicService.toFileName(trackName + ".mp3");
							File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
							File file = new File(musicDir.getAbsolutePath().concat(previewPath));

							if (file.exists()) {
								confirmDownload(trackName, file);
							} else {
								startDownload();
							}

							if (item != null) {
								item.setVisible(false);
							}
						}

						return true;
					}
				});

				downloadItem.setVisible(true);
			}
		}

		final MenuItem addItem = menu.findItem(R.id.action_copy_to_upstream);

		if (addItem != null) {
			// Adding to VK is offered only when VK sync is on and a track has been chosen.
			if (app.isSyncVK()) {
				if (mDownloadURI == null) {
					addItem.setVisible(false);
				} else {
					addItem.setVisible(true);
					addItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							new VKAddAudioTask().execute(mDownloadTrack);
							addItem.setVisible(false);
							return true;
						}
					});
				}
			} else {
				addItem.setVisible(false);
			}
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// VKUIHelper is told about each lifecycle step this screen goes through.
		VKUIHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VKUIHelper.onResume(this);
	}

	/**
	 * A null track resets the title; otherwise the title, share text, download URI and track are
	 * updated, and the menu is rebuilt in both cases.
	 */
	public void updateActionList(VKApiAudio audio) {
		if (audio == null) {
			restoreTitle();
		} else {
			setActionBarTitle(audio);
			// For artist "Adele" and title "Hello" the shared text is "Adele - Hello".
			mSharedText = audio.artist + " - " + audio.title;
			mDownloadURI = audio.url;
			mDownloadTrack = audio;
		}

		supportInvalidateOptionsMenu();
	}

}
