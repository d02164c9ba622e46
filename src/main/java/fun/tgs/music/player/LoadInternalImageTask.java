/*
 * Reads the picture embedded in a local audio file off the main thread. When one is found and no
 * home-screen widget exists, it decodes the picture as the service's album art. Otherwise it falls
 * back to the artist image lookup.
 */
package fun.tgs.music.player;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;

class LoadInternalImageTask extends AsyncTask<String, Void, byte[]> {

	final MusicService service;

	LoadInternalImageTask(MusicService service) {
		this.service = service;
	}

	protected byte[] doInBackground(String... mp3File) {

		byte[] embeddedPicture = null;

		try {
			final String filePath = mp3File[0];
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(filePath);
				embeddedPicture = retriever.getEmbeddedPicture();
			} finally {
				// Released in finally so the retriever is freed even when setDataSource throws.
				// That error is then logged and null is returned.
				retriever.release();
			}
		} catch (Exception e) {
			Logger.debug(this, e);
		}

		return embeddedPicture;
	}

	protected void onPostExecute(byte[] imageBytes) {

		super.onPostExecute(imageBytes);

		if (imageBytes != null && !service.isAnyWidgetExists()) {
			service.cleanArt();
			service.mDummyAlbumArt = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			service.reloadArtCompat();
		} else {
			new LoadImageByArtistTask(service).execute();
		}
	}
}
