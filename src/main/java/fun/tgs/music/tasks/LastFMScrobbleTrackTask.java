package fun.tgs.music.tasks;

import a.a.a.ae;
import a.a.a.ag;
import a.a.a.an;


import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;

/**
 * Scrobbles a track that starts playing, at the current time, for the signed-in user
 * (track.scrobble). Errors are only logged.
 */
public class LastFMScrobbleTrackTask extends AsyncTask<String, Void, Void> {

    private final ag mSession;

    public LastFMScrobbleTrackTask(ag session) {
        mSession = session;
    }

    /**
     * @param params artist and track name
     */
    @Override
    protected Void doInBackground(String... params) {
        try {
            ae response = an.scrobble(params[0], params[1],
                    (int) (System.currentTimeMillis() / 1000), mSession);
            if (!response.a()) {
                Logger.error(this, String.valueOf(response.f()));
            }
        } catch (Exception e) {
            Logger.error(this, e);
        }
        return null;
    }
}
