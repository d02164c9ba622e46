/*
 * Finds an image link for the current artist off the main thread and stores it in
 * mCurrentTrackImageLink. On completion, a non-empty link is loaded as album art through
 * loadArtByLink. An empty link instead swaps in the default drawable and clears the link.
 */
package fun.tgs.music.player;

import a.a.a.d;
import de.umass.lastfm.ImageSize;

import android.graphics.BitmapFactory;

import fun.tgs.music.R;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;

class LoadImageByArtistTask extends AsyncTask<Void, Void, Void> {

	final MusicService service;

	LoadImageByArtistTask(MusicService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {

		d artistInfo = null;

		try {
			artistInfo = d.getInfo(service.mCurrentTrackArtist,
					"YOUR_LASTFM_API_KEY");
		} catch (Exception e) {
			Logger.debug(this, e);
		}

		// A lookup that throws or returns null leaves an empty link, which onPostExecute treats as
		// no image.
		if (artistInfo == null) {
			service.mCurrentTrackImageLink = "";
		} else {
			service.mCurrentTrackImageLink = artistInfo
					.getImageURL(ImageSize.EXTRALARGE);

			if (service.mCurrentTrackImageLink == null) {
				service.mCurrentTrackImageLink = getExistImage(artistInfo);
			}
		}

		return null;
	}

	/**
	 * Tries LARGE, MEDIUM, ORIGINAL, then SMALL. If none has a URL it returns "", never null.
	 */
	public String getExistImage(d artistInfo) {

		String imageLink = artistInfo.getImageURL(ImageSize.LARGE);

		if (imageLink == null) {
			imageLink = artistInfo.getImageURL(ImageSize.MEDIUM);

			if (imageLink == null) {
				imageLink = artistInfo.getImageURL(ImageSize.ORIGINAL);

				if (imageLink == null) {
					imageLink = artistInfo.getImageURL(ImageSize.SMALL);

					if (imageLink == null) {
						imageLink = "";
					}
				}
			}
		}

		return imageLink;
	}

	@Override
	protected void onPostExecute(Void unused) {

		if (service.mCurrentTrackImageLink != null
				&& service.mCurrentTrackImageLink.length() > 0) {
			service.loadArtByLink();
		} else {
			service.cleanArt();
			service.mDummyAlbumArt = BitmapFactory.decodeResource(
					service.getResources(),
					R.drawable.ic_unknown_album_default);
			// Cleared so that the player, widget and broadcast intents leave out the track_image
			// extra.
			service.mCurrentTrackImageLink = null;
			service.reloadArtCompat();
		}
		super.onPostExecute(null);
	}
}
