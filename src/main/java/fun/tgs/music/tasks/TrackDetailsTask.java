package fun.tgs.music.tasks;

import a.a.a.an;


import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Fills in the size (Mb) and bitrate (Kb) of a track's stream from the length of the file at its
 * link and the track's duration. The listener gets the track once, on the UI thread, also when
 * the details could not be had.
 */
public class TrackDetailsTask extends AsyncTask<an, Void, an> {

    /**
     * Gets the track, with or without its details, on the UI thread.
     */
    public interface OnResultListener {
        void onComplete(an track);
    }

    private final String mLink;
    private OnResultListener mListener;

    /**
     * @param link the stream URL of the track
     */
    public TrackDetailsTask(String link) {
        mLink = link;
    }

    public void setOnResultListener(OnResultListener listener) {
        mListener = listener;
    }

    @Override
    protected an doInBackground(an... params) {
        an track = params[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mLink).openConnection();
            // HEAD asks only for headers, so the length is read without downloading the stream.
            connection.setRequestMethod("HEAD");
            // A status other than 200 and an unknown length (-1) both leave the details unset.
            long bytes = connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    ? connection.getContentLength() : -1;
            connection.disconnect();
            if (bytes > 0) {
                // 1048576 bytes per Mb, one decimal: 5,242,880 bytes gives "5.0".
                track.setSize(String.format(Locale.US, "%.1f", bytes / 1048576f));
                if (track.getDuration() > 0) {
                    // Bits over 1000 over the duration, in whole numbers: 5,000,000 bytes and a
                    // duration of 250 give 160.
                    track.setBitrate(String.valueOf(bytes * 8 / 1000 / track.getDuration()));
                }
            }
        } catch (Exception e) {
            Logger.error(this, e);
        }
        // The same track object goes back with or without its details.
        return track;
    }

    @Override
    protected void onPostExecute(an track) {
        if (mListener != null) {
            mListener.onComplete(track);
        }
    }
}
