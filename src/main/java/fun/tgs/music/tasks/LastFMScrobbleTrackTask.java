package fun.tgs.music.tasks;

import de.umass.lastfm.Result;
import de.umass.lastfm.Session;
import a.a.a.an;


import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;

/**
 * Scrobbles a track that starts playing, at the current time, for the signed-in user
 * (track.scrobble). Errors are only logged.
 */
public class LastFMScrobbleTrackTask extends AsyncTask<String, Void, Void> {

    private final Session mSession;

    public LastFMScrobbleTrackTask(Session session) {
        mSession = session;
    }

    /**
     * @param params artist and track name
     */
    @Override
    protected Void doInBackground(String... params) {
        try {
            // The timestamp is Unix time in seconds, taken when the task runs, so it should run as
            // the track starts.
            Result response = an.scrobble(params[0], params[1],
                    (int) (System.currentTimeMillis() / 1000), mSession);
            if (!response.isSuccessful()) {
                // Refusals are only logged; String.valueOf keeps a missing message from throwing.
                Logger.error(this, String.valueOf(response.getErrorMessage()));
            }
        } catch (Exception e) {
            Logger.error(this, e);
        }
        return null;
    }
}
