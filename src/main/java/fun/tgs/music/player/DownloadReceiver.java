/*
 * Handles the system download broadcasts the service registers for. When a download finishes, it
 * looks up that download's row by id. On success it finds the local file in one of two ways. For a
 * cache download it moves the file into the app's downloads folder under the row's title.
 * Otherwise it takes the download manager's local filename. It then shows the path in a toast and
 * appends it to the downloads playlist. A notification click only shows a hint toast, and any
 * exception is logged.
 */
package fun.tgs.music.player;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.StoreList;
import fun.tgs.music.tools.Tools;

import java.io.File;

class DownloadReceiver extends BroadcastReceiver {

	final MusicService service;

	DownloadReceiver(MusicService service) {
		this.service = service;
	}

	private void showCompletePath(final String localFileName) {

		final MusicApp application = (MusicApp) service.getApplication();

		if (application != null && localFileName != null) {

			Toast.makeText(application, service.getString(R.string.download_complete) + " " + localFileName,
					Toast.LENGTH_LONG).show();

			// The toast appears for any non-null name, but only an existing, non-empty path is
			// added to the playlist. The list is loaded from that path first, so the new entry
			// joins what is already stored.
			if (localFileName.length() > 0 && new File(localFileName).exists()) {
				final String downloadsPlaylistPath = application.getDownloadsPlaylistPath();
				final StoreList list = new StoreList();
				list.load(downloadsPlaylistPath);
				list.put(localFileName);
				list.flush(downloadsPlaylistPath, application);
			}
		}
	}

	private void showDownloadComplete(final Intent intent) {

		final Bundle extras = intent.getExtras();
		final DownloadManager.Query q = new DownloadManager.Query();

		if (extras != null) {

			q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));

			if (service.mDownloadManager != null) {

				Cursor c = service.mDownloadManager.query(q);

				if (c != null && c.moveToFirst()) {

					final int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

					if (columnIndex != -1 && c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {

						// Set by the service's download code. It is true when a SecurityException
						// sent the request to the public Downloads folder instead.
						if (service.mIsDownloadToCache) {

							final String outPath = ((MusicApp) service.getApplication())
									.getDownloadsPath();
							final int titleIndex = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
							final String title = titleIndex != -1 ? c.getString(titleIndex) : null;

							if (title != null) {
								// The title is the file name that prepareRequest built, so a title
								// of "A - B.mp3" becomes downloadsPath/A - B.mp3.
								final String localFile = outPath + File.separator + title;
								String originalFile = null;

								final int fileNameIndex = c
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);

								if (fileNameIndex != -1) {
									originalFile = c.getString(fileNameIndex);
								}

								if (originalFile != null) {
									Tools.moveFile(originalFile, localFile);
								}

								showCompletePath(localFile);
							}
						} else {
							final int fileNameIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);

							if (fileNameIndex != -1) {
								showCompletePath(c.getString(fileNameIndex));
							}
						}
					}
				}

				// Closed whether or not a row matched.
				if (c != null) {
					c.close();
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			final String action = intent.getAction();

			if (action != null) {

				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					showDownloadComplete(intent);
				} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
					Toast.makeText(
							context,
							service.getString(R.string.download_state_click,
									service.getString(R.string.download_button_title)),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			Logger.error(context, e);
		}
	}
}
