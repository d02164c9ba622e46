/*
 * Takes the image loader's result for the current art link. When a bitmap arrives, it becomes the
 * service's album art and is republished through reloadArtCompat. The other callbacks do nothing.
 */
package fun.tgs.music.player;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ArtLoadingListener implements ImageLoadingListener {

	final MusicService service;

	ArtLoadingListener(MusicService service) {
		this.service = service;
	}

	@Override
	public void onLoadingCancelled(String s, View view) {
	}

	@Override
	public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {

		if (loadedImage != null) {

			Bitmap.Config config = loadedImage.getConfig();

			if (config == null) {
				config = Bitmap.Config.RGB_565;
			}

			service.cleanArt();

			// Copied so that a later cleanArt recycles the service's own bitmap, not the one
			// passed in by the loader.
			service.mDummyAlbumArt = loadedImage.copy(config, loadedImage.isMutable());
			service.reloadArtCompat();

		}
	}

	@Override
	public void onLoadingFailed(String url, View view, FailReason e) {
	}

	@Override
	public void onLoadingStarted(String url, View view) {
	}

}
