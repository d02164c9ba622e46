/*
 * Once posted, runs every second and sends position and duration in whole seconds while playing;
 * for example, 125400 ms becomes 125. It keeps rescheduling itself until processSeekOff removes
 * it.
 */
package fun.tgs.music.player;

class SeekUpdateRunnable implements Runnable {

	final MusicService service;

	SeekUpdateRunnable(final MusicService service) {
		this.service = service;
	}

	@Override
	public void run() {

		if (this.service.mPlayer != null && this.service.mPlayer.isPlaying()) {
			this.service.sendSeekBroadcast(this.service.mPlayer.getCurrentPosition() / 1000,
					this.service.mPlayer.getDuration() / 1000);
		}

		this.service.mSeekHandler.postDelayed(this, 1000);
	}
}
