package fun.tgs.music.player;

/**
 * Told by AudioFocusHelper when audio focus comes back or goes.
 */
public interface MusicFocusable {

    /**
     * Also called when focus comes back after a passing loss.
     */
    void onGainedAudioFocus();

    /**
     * @param canDuck whether playing on at a low volume is allowed
     */
    void onLostAudioFocus(boolean canDuck);
}
