package fun.tgs.music.player;

/**
 * Only equality checks are made against these values; their order is not relied on.
 */
enum AudioFocus {
	NoFocusNoDuck, // we don't have audio focus, and can't duck
	NoFocusCanDuck, // we don't have focus, but can play at a low volume
					// ("ducking")
	Focused// we have full audio focus
}
