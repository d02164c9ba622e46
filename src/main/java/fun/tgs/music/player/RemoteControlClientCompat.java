package fun.tgs.music.player;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.os.Build;

/**
 * The lock screen's controls and track details, through RemoteControlClient where the system has
 * it (API 14 up); below that every call does nothing.
 */
public class RemoteControlClientCompat {

    /**
     * The client, null before API 14.
     */
    final RemoteControlClient mActualRemoteControlClient;

    /**
     * @param pendingIntent the media button broadcast the controls send
     */
    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        // The version check guards the only construction of the client; every method below tests
        // this field for null.
        mActualRemoteControlClient = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? new RemoteControlClient(pendingIntent) : null;
    }

    /**
     * @param startEmpty whether the details shown so far are dropped
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        // Below API 14 this wraps a null editor, so callers chain puts and call apply() as usual
        // and nothing happens.
        return new MetadataEditorCompat(mActualRemoteControlClient == null ? null
                : mActualRemoteControlClient.editMetadata(startEmpty));
    }

    /**
     * @param state one of RemoteControlClient.PLAYSTATE_*
     */
    public void setPlaybackState(int state) {
        // With no client the state is dropped, not kept for later.
        if (mActualRemoteControlClient != null) {
            mActualRemoteControlClient.setPlaybackState(state);
        }
    }

    /**
     * @param transportControlFlags RemoteControlClient.FLAG_KEY_MEDIA_* for the buttons shown
     */
    public void setTransportControlFlags(int transportControlFlags) {
        if (mActualRemoteControlClient != null) {
            mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
        }
    }

    /**
     * Collects track details; apply() shows them.
     */
    public static class MetadataEditorCompat {

        /**
         * Key of the artwork bitmap.
         */
        public static final int METADATA_KEY_ARTWORK = RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK;

        private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

        MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            mActualMetadataEditor = actualMetadataEditor;
        }

        /**
         * Nothing shows on the lock screen until this runs; without an editor it does nothing.
         */
        public void apply() {
            if (mActualMetadataEditor != null) {
                mActualMetadataEditor.apply();
            }
        }

        /**
         * Returns this so several puts chain before apply().
         */
        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            if (mActualMetadataEditor != null) {
                mActualMetadataEditor.putBitmap(key, bitmap);
            }
            return this;
        }

        /**
         * @param key one of MediaMetadataRetriever.METADATA_KEY_*
         */
        public MetadataEditorCompat putString(int key, String value) {
            // Returns this for chaining; without an editor the value is dropped.
            if (mActualMetadataEditor != null) {
                mActualMetadataEditor.putString(key, value);
            }
            return this;
        }
    }
}
