/*
 * Drives the player screen: shows the current track's title, artist, progress and artwork, and
 * turns taps and seek-bar drags into service intents or local broadcasts. Track data comes first
 * from the arguments built by newInstance, read in onViewCreated, and later from 'service'
 * broadcasts whose STATUS_STOP case calls updateInfo. 'seek' broadcasts update the bar and the
 * time labels. Artwork goes through refreshBackgroundImage: for local tracks it starts
 * LoadInternalImageTask, otherwise it loads mTrackImage with ImageLoader. The two loader tasks
 * share mTrackImage, mTrackArtist, ivImage and mApp with this fragment. Views are bound in
 * onCreateView, then listeners and the receiver in onActivityCreated; the receiver is released in
 * onDestroyView.
 */
package fun.tgs.music.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import fun.tgs.music.ArtistInfo;
import fun.tgs.music.MusicApp;
import fun.tgs.music.Player;
import fun.tgs.music.R;
import fun.tgs.music.SimilarArtistInfo;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tasks.GetCountryByIPTask.OnResultListener;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.ImageEffects;
import fun.tgs.music.tools.Tools;

import java.io.File;

public class PlayerFragment extends BaseFragment
{
	SeekBar seek;

	TextView tvCurrentTime;

	TextView tvTotalTime;

	ImageView btnPlay;

	ImageView btnPause;

	private TextView tvTitle;

	private TextView tvArtist;

	private BroadcastReceiver mMessageReceiver;

	private LocalBroadcastManager mBroadcastManager;

	/**
	 * Remote artwork URL, where null or empty means none; it is written here and by
	 * LoadImageByArtistTask, and read by refreshRemoteArt.
	 */
	String mTrackImage;

	/**
	 * Set only from the arguments; it chooses the embedded-picture path over the URL path and
	 * decides whether ivImage is hidden on track changes.
	 */
	boolean mTrackIsLocal;

	ImageView ivImage;

	/**
	 * Last URL passed to ImageLoader, so isPreviousImageSame can skip reloading an unchanged
	 * image.
	 */
	private String mTrackPreviousImage = "";

	/**
	 * For local tracks, the last artist seen by isPreviousImageSame.
	 */
	private String mTrackPreviousArtist;

	/**
	 * Kept so that a load still running can be cancelled when the next one starts.
	 */
	private LoadInternalImageTask localImageTrackLoadTask;

	private DisplayImageOptions mImageLoadOptions;

	/**
	 * Also read by LoadImageByArtistTask as the lookup name.
	 */
	String mTrackArtist;

	/**
	 * Set in onActivityCreated; the loader tasks read the blur and download settings through it.
	 */
	MusicApp mApp;

	private String mTrackName;

	private String mTrackURI;

	private ImageView btnPrev;
	private ImageView btnNext;

	/**
	 * Returns the filter for player service and seek broadcasts.
	 */
	public IntentFilter getFilter()
	{
		// 'service' carries status changes and 'seek' carries position and duration; onReceive
		// handles exactly these two actions.
		IntentFilter intentFilter = new IntentFilter("service");
		intentFilter.addAction("seek");
		return intentFilter;
	}

	/**
	 * Activity create.
	 */
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Set before the refreshBackgroundImage call at the end of this method, because
		// refreshRemoteArt reads mApp.
		mApp = (MusicApp) getActivity().getApplication();
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// For a local track the old picture is hidden at once, and a later refresh shows
				// the new one.
				if (mTrackIsLocal)
				{
					ivImage.setVisibility(View.INVISIBLE);
				}
				getActivity().startService(new Intent("fun.tgs.music.player.action.SKIP"));
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (mTrackIsLocal)
				{
					ivImage.setVisibility(View.INVISIBLE);
				}
				getActivity().startService(new Intent("fun.tgs.music.player.action.REWIND"));
			}
		});

		btnPlay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				getActivity().startService(new Intent("fun.tgs.music.player.action.PLAY"));
			}
		});

		btnPause.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				getActivity().startService(new Intent("fun.tgs.music.player.action.PAUSE"));
			}
		});
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// setProgress calls from 'seek' broadcasts also fire this listener, with fromUser
				// false. Sending only user drags keeps service positions from being echoed back.
				if (fromUser)
				{
					sendSeekBroadcast(progress);
				}
			}
		});

		mMessageReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (action == null)
				{
					return;
				}

				if (action.compareTo("seek") == 0)
				{
					int position = intent.getIntExtra("position", -1);
					int duration = intent.getIntExtra("duration", -1);

					// -1 is the default for a missing extra, so a broadcast lacking either value
					// leaves the bar and labels untouched.
					if (position != -1 && duration != -1)
					{
						// Max is set before progress so that a position past the old max is not
						// clamped by the SeekBar.
						seek.setMax(duration);
						seek.setProgress(position);
						tvCurrentTime.setText(Tools.toHumanStringDuration(position));
						tvTotalTime.setText(Tools.toHumanStringDuration(duration));
					}
					return;
				}

				if (action.compareTo("service") != 0)
				{
					return;
				}

				// A missing status gives STATUS_UNKNOWN, which matches no case and does nothing.
				switch (intent.getIntExtra("status", MusicService.STATUS_UNKNOWN))
				{
					// new track
					case MusicService.STATUS_STOP:
						// New track fields are stored here, so the refresh in the PLAY case uses
						// the right URI, image and artist.
						updateInfo(intent);
						tvCurrentTime.setText("");
						tvTotalTime.setText("");
						seek.setProgress(0);
						stopSeek();
						break;
					// playing
					case MusicService.STATUS_PLAY:
						btnPlay.setVisibility(View.GONE);
						btnPause.setVisibility(View.VISIBLE);
						startSeek();

						// Runs on every PLAY. For remote images, isPreviousImageSame stops a
						// reload when the URL is unchanged.
						refreshBackgroundImage();
						break;
					// paused
					case MusicService.STATUS_PAUSE:
						btnPause.setVisibility(View.GONE);
						btnPlay.setVisibility(View.VISIBLE);
						stopSeek();
						break;
					// the player service exited
					case MusicService.STATUS_EXIT:
						if (getActivity() != null)
						{
							getActivity().finish();
						}
						break;
					// playback not granted
					case MusicService.STATUS_ERROR:
						// The lookup runs only while the fragment has a view. The toast appears
						// only when the device is online and the result is 'us'.
						if (getView() != null && isAdded())
						{
							GetCountryByIPTask getCountry = new GetCountryByIPTask();
							getCountry.setOnResultListener(new GetCountryByIPTask.OnResultListener()
							{
								@Override
								public void onComplete(String countryCode)
								{
									if (Tools.isOnline(getActivity())
											&& countryCode.compareTo("us") == 0)
									{
										Toast.makeText(getActivity(),
												getString(R.string.playback_not_granted_us),
												Toast.LENGTH_LONG).show();
									}
								}
							});
							getCountry.execute(getString(R.string.country_lookup_url));
						}
						break;
				}
			}
		};

		// Created before onResume, whose startSeek and getState send through it.
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// The receiver is registered here and unregistered in onDestroyView.
		mBroadcastManager.registerReceiver(mMessageReceiver, getFilter());
		// Loads the initial artwork from the argument values read in onViewCreated.
		refreshBackgroundImage();
	}

	/**
	 * Request player state.
	 */
	private void getState()
	{
		mBroadcastManager.sendBroadcast(new Intent("fun.tgs.music.player.action.STATE"));
	}

	/**
	 * Fragment create.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Check is previous image is same.
	 */
	private boolean isPreviousImageSame()
	{
		// Returns true only when the art about to load matches the last one, and records the new
		// key when it does not. For a non-empty URL or artist, two calls in a row give false and
		// then true.
		boolean isSame = false;

		// Local tracks are keyed by artist, since their picture comes from the file or an artist
		// lookup, not from a stored URL.
		if (mTrackIsLocal)
		{
			isSame =
					((mTrackArtist != null &&
							mTrackArtist.length() > 0) &&
							mTrackPreviousArtist != null) &&
							mTrackArtist.compareTo(mTrackPreviousArtist) == 0;
			if (!isSame)
			{
				mTrackPreviousArtist = mTrackArtist;
			}
		}
		else
		{
			isSame = mTrackImage != null;
			if (isSame)
			{
				if (mTrackImage.length() > 0)
				{
					isSame = mTrackPreviousImage != null &&
							mTrackImage.compareTo(mTrackPreviousImage) == 0;
				}
				else
				{
					(new LoadImageByArtistTask(this)).execute(new Void[0]);
					// An empty URL starts an artist lookup, whose onPostExecute calls
					// refreshRemoteArt again with the found URL; this call still reports a change.
					isSame = false;
				}
			}
			if (!isSame)
			{
				mTrackPreviousImage = mTrackImage;
			}
		}
		return isSame;
	}

	/**
	 * Create new fragment instance.
	 */
	public static Fragment newInstance(String trackName,
			String trackArtist, String trackImage, String trackURI, boolean isLocal)
	{
		// These keys must match the ones read back in onViewCreated.
		Fragment fragment = new PlayerFragment();
		Bundle args = new Bundle();
		args.putString("track_name", trackName);
		args.putString("track_artist", trackArtist);
		args.putString("track_uri", trackURI);
		args.putString("track_image", trackImage);
		args.putBoolean("track_is_local", isLocal);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Create options menu.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.player, menu);

		MenuItem mi = menu.findItem(R.id.item_download);
		// The download item is shown only for a URI containing 'http'; a null URI or a missing
		// item leaves the layout's default.
		if (mTrackURI != null && mi != null && mTrackURI.contains("http"))
		{
			mi.setVisible(true);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Create view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_player, container, false);
		if (view != null)
		{
			ivImage = (ImageView) view.findViewById(R.id.ivImage);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvArtist = (TextView) view.findViewById(R.id.tvArtist);

			btnPrev = (ImageView) view.findViewById(R.id.btnPrev);
			btnNext = (ImageView) view.findViewById(R.id.btnNext);
			btnPlay = (ImageView) view.findViewById(R.id.btnPlay);
			btnPause = (ImageView) view.findViewById(R.id.btnPause);
			seek = (SeekBar) view.findViewById(R.id.seek);
			tvTotalTime = (TextView) view.findViewById(R.id.tvTotalTime);
			tvCurrentTime = (TextView) view.findViewById(R.id.tvCurrentTime);
		}
		return view;
	}

	void refreshBackgroundImage()
	{
		// Both branches touch ivImage and the activity, so a broadcast arriving after detach or
		// before the view exists does nothing.
		if (!isAdded() || getView() == null || getActivity() == null)
		{
			return;
		}

		if (mTrackIsLocal)
		{
			refreshLocalArt();
		}
		else
		{
			refreshRemoteArt();
		}
	}

	private void refreshLocalArt()
	{
		String path = Uri.parse(mTrackURI).getPath();
		// Only MP3 files are searched for an embedded picture; other local files get no artwork
		// here.
		if (Tools.getIsMP3File(new File(path)))
		{
			if (localImageTrackLoadTask != null)
			{
				// An earlier load still running is cancelled before the next one starts, and only
				// the newest task is kept in the field.
				if (localImageTrackLoadTask.getStatus() != AsyncTask.Status.FINISHED)
				{
					localImageTrackLoadTask.cancel(true);
				}
			}
			localImageTrackLoadTask = new LoadInternalImageTask(this);
			localImageTrackLoadTask.execute(path);
		}
	}

	void refreshRemoteArt()
	{
		// Skips the load when the URL, or the artist for a local track, matches the previous one.
		if (!isPreviousImageSame())
		{
			if (mApp.getIsBlurEnabled())
			{
				// Every load shares the decoding options in mImageLoadOptions, so each call sets
				// inSampleSize itself. With blur on, 2 decodes an 800x800 image as 400x400. With
				// blur off it takes the default from a fresh Options.
				mImageLoadOptions.getDecodingOptions().inSampleSize = 2;
			}
			else
			{
				BitmapFactory.Options op = new BitmapFactory.Options();
				mImageLoadOptions.getDecodingOptions().inSampleSize = op.inSampleSize;
			}

			ImageLoader.getInstance().loadImage(mTrackImage, mImageLoadOptions,
					new ImageLoadingListener()
			{
				public void onLoadingCancelled(String imageUri,
						View view)
				{
				}

				public void onLoadingComplete(String imageUri,
						View view, final Bitmap loadedImage)
				{
					// Failed and cancelled loads do nothing, so ivImage keeps its previous picture
					// and visibility.
					if (loadedImage != null)
					{
						if (mApp.getIsBlurEnabled())
						{
							Bitmap blurBitmap = ImageEffects.blur(loadedImage, 3);
							ivImage.setImageBitmap(blurBitmap);
						}
						else
						{
							ivImage.setImageBitmap(loadedImage);
						}
						ivImage.setVisibility(View.VISIBLE);
						ivImage.refreshDrawableState();
					}
				}

				public void onLoadingFailed(String imageUri,
						View view, FailReason failReason)
				{
				}

				public void onLoadingStarted(String imageUri,
						View view)
				{
				}
			});
		}
	}

	/**
	 * On option item selected.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.item_info:
				showArtist();
				return true;
			case R.id.item_similar:
				showSimilar();
				return true;
			case R.id.item_download:
				if (getActivity() == null)
				{
					return true;
				}

				// The existence check uses '<artist> - <name>.mp3' passed through
				// MusicService.toFileName, inside the public Music directory.
				String strMusicName = mTrackArtist + " - " + mTrackName;
				String nameMP3 = File.separatorChar + MusicService.toFileName(strMusicName + ".mp3");

				File path = Environment.getExternalStoragePublicDirectory(Environment
						.DIRECTORY_MUSIC);

				final File check = new File(path.getAbsolutePath().concat(nameMP3));
				// An existing file leads to a confirm dialog; otherwise the service download
				// starts at once.
				if (check.exists())
				{
					confirmDownload(strMusicName, check);
				}
				else
				{
					startDownload();
				}
				// The item is hidden even if the dialog is later cancelled, and it can reappear
				// only when onCreateOptionsMenu rebuilds the menu.
				item.setVisible(false);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fragment pause.
	 */
	public void onPause()
	{
		super.onPause();
		// Progress updates stop while the fragment is paused; onResume turns them back on.
		stopSeek();
	}

	/**
	 * Fragment resume.
	 */
	public void onResume()
	{
		super.onResume();
		startSeek();

		// Asks the service for its current state after progress updates are switched back on.
		getState();
	}

	/**
	 * Fragment view destroy.
	 */
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated, so broadcasts stop reaching a receiver
		// whose views are gone.
		mBroadcastManager.unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Send seek broadcast.
	 */
	void sendSeekBroadcast(int seekTo)
	{
		// The position is SeekBar progress, on the same scale as the duration used as the bar's
		// max in the 'seek' handler.
		Intent intent = new Intent("fun.tgs.music.player.action.SET_SEEK");
		intent.putExtra("position", seekTo);
		mBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Show artist.
	 */
	private void showArtist()
	{
		if (getActivity() != null)
		{
			Intent intent = new Intent(getActivity(), ArtistInfo.class);
			intent.putExtra("artist", mTrackArtist);
			startActivity(intent);
		}
	}

	/**
	 * Show similar artist.
	 */
	private void showSimilar()
	{
		if (getActivity() != null)
		{
			Intent intent = new Intent(getActivity(), SimilarArtistInfo.class);
			intent.putExtra("artist", mTrackArtist);
			startActivity(intent);
		}
	}

	/**
	 * Start downloading.
	 */
	void startDownload()
	{
		// Only the URI is sent with the DOWNLOAD action; the file name checked in
		// onOptionsItemSelected is not passed on.
		Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
		intent.putExtra("track_uri", mTrackURI);
		getActivity().startService(intent);
	}

	/**
	 * Start seeking.
	 */
	void startSeek()
	{
		mBroadcastManager.sendBroadcast(
				new Intent("fun.tgs.music.player.action.SEEK_ON"));
	}

	/**
	 * Stop seeking.
	 */
	final void stopSeek()
	{

		mBroadcastManager.sendBroadcast(
				new Intent("fun.tgs.music.player.action.SEEK_OFF"));
	}

	/**
	 * Update actionbar text.
	 */
	private void updateActionbarText()
	{
		if (getActivity() != null)
		{

			// The host activity must be Player, otherwise this cast throws ClassCastException.
			ActionBar actionBar = ((Player) getActivity()).getSupportActionBar();
			if (actionBar != null)
			{
				actionBar.setTitle(mTrackName);
				actionBar.setSubtitle(mTrackArtist);
			}
		}
	}

	/**
	 * Update track information.
	 */
	void updateInfo(Intent intent)
	{
		if (!isAdded())
		{
			return;
		}

		// Only extras present in the intent replace fields, so a broadcast without track data
		// keeps the current values.
		if (intent.hasExtra("track_name"))
		{
			mTrackName = intent.getStringExtra("track_name");
		}

		if (intent.hasExtra("track_artist"))
		{
			mTrackArtist = intent.getStringExtra("track_artist");
		}

		if (intent.hasExtra("track_uri"))
		{
			mTrackURI = intent.getStringExtra("track_uri");
		}

		if (intent.hasExtra("track_image"))
		{
			mTrackImage = intent.getStringExtra("track_image");
		}

		// For local tracks the old embedded picture stays hidden until the next PLAY refresh shows
		// the new one.
		if (mTrackIsLocal)
		{
			ivImage.setVisibility(View.INVISIBLE);
		}

		tvTitle.setText(mTrackName);
		tvArtist.setText(mTrackArtist);
		updateActionbarText();
	}

	protected void confirmDownload(String strMusicName, final File file)
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_action_warning);
		builder.setTitle(getString(R.string.file_is_exists));
		builder.setMessage(String.format(getString(R.string.file_is_exists_redownload),
				strMusicName));
		builder.setPositiveButton(getString(R.string.download), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The existing file is deleted first; if the delete fails, no download starts and
				// no message is shown.
				if (file.delete())
				{
					startDownload();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}

	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// onViewCreated runs before onActivityCreated, so these fields are set before that
		// method's refreshBackgroundImage call.
		this.mTrackName = getArguments().getString("track_name");
		this.mTrackArtist = getArguments().getString("track_artist");
		this.mTrackURI = getArguments().getString("track_uri");
		this.mTrackImage = getArguments().getString("track_image");
		this.mTrackIsLocal = getArguments().getBoolean("track_is_local");
		// Images are cached in memory and on disk; refreshRemoteArt later changes this object's
		// decoding options on each load.
		this.mImageLoadOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true).build();

		tvTitle.setText(this.mTrackName);
		tvArtist.setText(this.mTrackArtist);
	}
}
