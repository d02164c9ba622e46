/*
 * Hands the wrapped client to the AudioManager. Below API 14 the wrapper holds null, so
 * registration is skipped.
 */
package fun.tgs.music.player;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat with the system.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager,
                                                   RemoteControlClientCompat client) {
        if (client.mActualRemoteControlClient != null) {
            audioManager.registerRemoteControlClient(client.mActualRemoteControlClient);
        }
    }
}
