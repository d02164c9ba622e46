package fun.tgs.music.player;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes a receiver the one that gets the media buttons.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
                                                              ComponentName receiver) {
        // The receiver is given by component name, so it must be declared in the manifest.
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
