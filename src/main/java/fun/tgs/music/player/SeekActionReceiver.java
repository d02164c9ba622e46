/*
 * Receives the local broadcasts the service registers in onCreate and routes each action to the
 * matching service method. These seek to a position, report state, start or stop the once-a-second
 * position updates, or refresh the widget. Other actions are ignored.
 */
package fun.tgs.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SeekActionReceiver extends BroadcastReceiver {

	final MusicService service;

	SeekActionReceiver(final MusicService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();

		if (action != null) {

			if (action.equals(MusicService.ACTION_SET_SEEK)) {
				this.service.processSetSeek(intent);
			} else if (action.equals(MusicService.ACTION_GET_STATE)) {
				this.service.processGetState();
			} else if (action.equals(MusicService.ACTION_SEEK_ON)) {
				this.service.processSeekOn();
			} else if (action.equals(MusicService.ACTION_SEEK_OFF)) {
				this.service.processSeekOff();
			} else if (action.equals(MusicService.ACTION_UPDATE_WIDGET)) {
				this.service.processUpdateWidget();
			}

		}
	}
}
