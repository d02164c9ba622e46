/*
 * Narrows each broadcast down to one media button key press and maps its key code to one of
 * MusicService's action strings. It then starts the service with an intent carrying that action,
 * and the service's handling of the intent decides what happens.
 */
package fun.tgs.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns the media buttons (headset, lock screen) into the player service's actions. Only key
 * presses count, not releases.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A missing key event or a release ends here, so each press and release pair gives one
        // action, not two.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            // The headset's single button and the play/pause key both map to toggle.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = MusicService.ACTION_TOGGLE_PLAYBACK;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = MusicService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = MusicService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = MusicService.ACTION_STOP;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = MusicService.ACTION_SKIP;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = MusicService.ACTION_REWIND;
                break;
            // Any other key, such as volume, starts nothing.
            default:
                return;
        }
        // Kept to this app's package, so the action finds MusicService on any system.
        context.startService(new Intent(action)
                .setPackage(context.getPackageName()));
    }
}
