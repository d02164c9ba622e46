/*
 * Main screen activity that hosts the VK track playlist fragment and builds its action bar menu
 * from the last track passed to updateActionList. That method stores the track's share text, URL
 * and object in fields and invalidates the menu, so onCreateOptionsMenu re-runs and shows or hides
 * the share, download and love items from them. The search view restarts a Last.fm suggestion
 * loader on each text change and sends submitted queries to VKSearch, whose OK result makes this
 * activity finish and relaunch itself. Downloads go to a service by intent, with an overwrite
 * confirmation first when the target file already exists inside the public Music directory.
 */
package fun.tgs.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.model.VKApiAudio;

import de.umass.lastfm.Session;

import fun.tgs.music.adapters.SuggestionsAdapter;
import fun.tgs.music.fragments.VKTrackPlaylistFragment;
import fun.tgs.music.loaders.LastFMSuggestionLoader;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.LastFMLoveTrackTask;
import fun.tgs.music.tasks.LastFMLoveTrackTask.LoveEvent;
import fun.tgs.music.tools.Logger;

import java.io.File;
import java.io.IOException;

public class VKMyMusic extends BaseActivity {

	MusicApp app;

	/**
	 * Created in onCreate with no cursor; filled by the suggestion loader's results and emptied
	 * when that loader resets.
	 */
	SuggestionsAdapter mSuggestionsAdapter;
	/**
	 * Text shared as "artist - title"; while null the share item is hidden. restoreTitle clears
	 * it.
	 */
	private String mSharedText;
	/**
	 * URL of the selected track, sent as the track_uri extra; while null both the download and
	 * love items are hidden.
	 */
	private String mDownloadURI;

	/**
	 * Selected track whose artist and title name the downloaded file and the Last.fm love request.
	 */
	VKApiAudio mDownloadTrack;

	/* restore search menu status */
	private void restoreSearchMenu(final Menu menu) {
		/* get the SearchView */
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		
		// The SearchView is the action view of the search item, so the menu must be inflated
		// before this runs.
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		
		ComponentName componentName = getComponentName();
        if (componentName != null) {
        
			searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
			searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				// Restarting the loader under this one id replaces any earlier suggestion load, so
				// only the newest text's results reach onLoadFinished.
				public static final int SUGGESTION_LOADER = 0;

				@Override
				public boolean onQueryTextChange(final String s) {
					
					getSupportLoaderManager().restartLoader(SUGGESTION_LOADER, null, new LoaderManager.LoaderCallbacks<Cursor>() {
						
						@Override
						public Loader<Cursor> onCreateLoader(int id, Bundle args) {
							LastFMSuggestionLoader loader = new LastFMSuggestionLoader(getApplicationContext());
							loader.setSuggestion(s);
							return loader;
						}

						@Override
						public void onLoadFinished(Loader<Cursor> loader,
								Cursor data) {
							// A null or empty cursor leaves the previous suggestions and listener
							// in place.
							if (null != data && data.getCount() > 0) {
								mSuggestionsAdapter.swapCursor(data);
								searchView.setSuggestionsAdapter(mSuggestionsAdapter);
								
								searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
									
									@Override
									public boolean onSuggestionSelect(int position) {
										return false;
									}
									
									@Override
									public boolean onSuggestionClick(int position) {
										Cursor item = (Cursor) mSuggestionsAdapter.getItem(position);
										// Reads the row's suggest_text_1 column; setQuery with
										// submit true goes through onQueryTextSubmit and so opens
										// VKSearch with that text.
										int columnIndex = item.getColumnIndex("suggest_text_1");
										String value = item.getString(columnIndex);
										searchView.setQuery(value, true);
										return true;
									}
								});
							}
						}

						@Override
						public void onLoaderReset(Loader<Cursor> loader) {
							mSuggestionsAdapter.swapCursor(null);
						}

					});
					
					return true;
				}


				@Override
				public boolean onQueryTextSubmit(String query) {
					showSearch(query);
					return true;
				}
			});
		}
	}

	/**
	 * Resets the bar to the app name and clears the share text; invalidating the menu then hides
	 * the share item.
	 */
	private void restoreTitle() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.app_name));
		actionBar.setSubtitle(null);
		mSharedText=null;
		supportInvalidateOptionsMenu();
	}

	private void setActionBarTitle(VKApiAudio item) {
		// Update ActionBar title and subtitle
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(item.artist);
		actionBar.setSubtitle(item.title);
		// Each title update also records the track in the app's history.
		app.putTrackToHistory(item);
	}


	/**
	 * Canonical paths resolve ".." and links before comparing, so Music/../a.mp3 counts as
	 * outside. The trailing separator keeps "/sdcard/Music2/a.mp3" from matching base
	 * "/sdcard/Music". Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	final void showFriends() {
		Intent showPeopleIntent = new Intent(VKMyMusic.this, Friends.class);
		startActivity(showPeopleIntent);
	}

	final void showSearch(String query) {
		Intent showSearch = new Intent(VKMyMusic.this, VKSearch.class);
		showSearch.putExtra("query", query);
		// The request code is matched in onActivityResult to relaunch this activity.
		startActivityForResult(showSearch,VKSearch.REQUEST_UPDATE);
	}

	final void startDownload() {
		// The extra carries mDownloadURI; this is only reached from the download item, which is
		// shown only when that URI is set.
		Intent downloadIntent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
		downloadIntent.putExtra("track_uri", mDownloadURI);
		startService(downloadIntent);
	}

	protected void confirmDownload(String title, final File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_menu_download);
		builder.setTitle(getString(R.string.act_download_confirm_title));
		builder.setMessage(String.format(getString(R.string.act_download_confirm_message), title));

		builder.setPositiveButton(getString(R.string.act_download_confirm_ok),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download starts only after the existing file is deleted; if delete fails
				// nothing happens and no message is shown.
				if (file.delete()) {
					startDownload();
				}
			}
		});

		builder.setNegativeButton(getString(R.string.act_download_confirm_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code VKSearch.REQUEST_UPDATE matches showSearch. A successful search result restarts this activity
		// with its original intent so it rebuilds fresh.
		if (requestCode==VKSearch.REQUEST_UPDATE && resultCode==Activity.RESULT_OK) {
			try {
				finish();
				startActivity(getIntent());
			} catch (Exception e) {
				Logger.error(this, e);
			}
		} else {
			try {
				// Other results go to the VK SDK only when they carry an intent.
				if (data!=null){
					VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
				}
			} catch (Exception e) {
				Logger.error(this, e);
			}

		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tgs_main_activity);
		app = (MusicApp) getApplication();

		// With no VK SDK instance, VK sync is switched on if it was off and VK initialisation
		// runs.
		if (VKSdk.instance() == null) {
			if (!app.isSyncVK()) {
				app.setVKSync(true);
			} 
			app.processVKInit();
		}

		// Last.fm authorisation runs only when sync is on and no session is stored.
		if ( (app.isSyncLastFM()) && (app.getLastFMSession() == null) ) {
			app.runLastFMAuth();
		}
		// The action bar's themed context lets suggestion rows match the bar's theme.
		mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar().getThemedContext(), null, false);

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would duplicate it.
		if (savedInstanceState == null) {

			// start fragment here
			getSupportFragmentManager().beginTransaction().add(R.id.tgs_root_container, VKTrackPlaylistFragment.newInstance()).commit();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vk_main, menu);
		
		restoreSearchMenu(menu);
		
		MenuItem menuItem = menu.findItem(R.id.menu_item_share);
		if (menuItem != null) {
			if (mSharedText==null) {
				menuItem.setVisible(false);
			} else {
				ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
				// The same text serves as message body and subject.
				shareActionProvider.setShareIntent((new Intent(Intent.ACTION_SEND)).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, mSharedText).putExtra(Intent.EXTRA_SUBJECT, mSharedText).setType("text/plain"));
				menuItem.setVisible(true);
			}
		}
		
		MenuItem menuFriends = menu.findItem(R.id.action_friends);
		if (menuFriends!=null) {
			// Friends is shown only while VK sync is on.
			menuFriends.setVisible(app.isSyncVK());
			menuFriends.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					showFriends();
					return true;
				}
			});
		}

		MenuItem menuDownload = menu.findItem(R.id.action_download);
		if (menuDownload!=null) {
			if (mDownloadURI==null) {
				menuDownload.setVisible(false);
			} else {				
				menuDownload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (mDownloadTrack!=null) {
							String title = mDownloadTrack.artist+" - "+ mDownloadTrack.title;
							// Artist and title come straight from the track; a '/' becomes '_' as
							// in the service's file name, and the path is checked before any
							// delete.
							String fileName = File.separatorChar + MusicService.toFileName(title + ".mp3");
							File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
							// Path is the Music directory's absolute path plus the
							// separator-prefixed name, e.g. ".../Music" + "/Artist - Song.mp3".
							File f = new File(musicDir.getAbsolutePath().concat(fileName));
							// An existing file inside Music asks before overwriting; a missing
							// file, or one resolving outside Music, downloads directly with
							// nothing deleted.
							if (f.exists() && isInsideDirectory(musicDir, f)){
								confirmDownload(title, f);
							} else {
								startDownload();
							}
							// The item stays hidden until the menu is rebuilt, such as by the next
							// updateActionList.
							if (item!=null){
								item.setVisible(false);
							}
						}
						return true;
					}
				});
				menuDownload.setVisible(true);
			}
		}

		MenuItem menuLove = menu.findItem(R.id.action_love);
		if (menuLove!=null) {
			// Love needs both Last.fm sync and a selected track URL; otherwise the item is hidden.
			if (app.isSyncLastFM()) {
				if (mDownloadURI==null) {
					menuLove.setVisible(false);
				} else {
					menuLove.setVisible(true);
					menuLove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							boolean result = false;
							Session lastFMSession = app.getLastFMSession();
							// Without a session the click returns false and the item stays
							// visible.
							if (lastFMSession!=null) {
								LastFMLoveTrackTask lastFMLoveTrack = new LastFMLoveTrackTask(lastFMSession);
								
								lastFMLoveTrack.setOnLoveListener(new LoveEvent() {
									
									@Override
									public void onSuccess(String track) {
										Toast.makeText(app, getString(R.string.act_love_ok, track) , Toast.LENGTH_SHORT).show();
									}
									
									@Override
									public void onFail(Exception e) {
										if (getApplicationContext()!=null) {
											String message = e.getMessage();
											// Failures whose exception has no message show no
											// toast.
											if (message!=null)
												Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();					
										}
									}
								});

								lastFMLoveTrack.execute(mDownloadTrack.artist, mDownloadTrack.title);
								if (item!=null){
									item.setVisible(false);
								}

								result=true;
							}
							return result;
						}
					});
				}
			} else {
				menuLove.setVisible(false);
			}
		}
		return true;
	}


	@Override
	protected void onDestroy() {
		// VKUIHelper gets this activity's resume and destroy events, paired with onResume below.
		VKUIHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VKUIHelper.onResume(this);
	}

	/**
	 * Called with the selected track, or null to reset the bar. A null item leaves the download
	 * URI and track fields as they were.
	 */
	public void updateActionList(VKApiAudio item) {
		if (item==null) {
			restoreTitle();
		} else {
			setActionBarTitle(item);
			mSharedText = item.artist+ " - "+ item.title;
			mDownloadURI = item.url;
			mDownloadTrack = item;
		}

		// Rebuilding the menu applies the new fields to the share, download and love items.
		supportInvalidateOptionsMenu();
	}

}
