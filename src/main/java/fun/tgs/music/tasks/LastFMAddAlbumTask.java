package fun.tgs.music.tasks;

import de.umass.lastfm.Result;
import de.umass.lastfm.Session;
import a.a.a.w;


import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;

/**
 * Adds an album to the signed-in user's Last.fm library (library.addAlbum). Errors are only
 * logged.
 */
public class LastFMAddAlbumTask extends AsyncTask<String, Void, Void> {

    private final Session mSession;

    public LastFMAddAlbumTask(Session session) {
        mSession = session;
    }

    /**
     * @param params artist and album name
     */
    @Override
    protected Void doInBackground(String... params) {
        try {
            Result response = w.addAlbum(params[0], params[1], mSession);
            // A refusal is logged with its message; String.valueOf turns a missing message into
            // "null" rather than throwing.
            if (!response.isSuccessful()) {
                Logger.error(this, String.valueOf(response.getErrorMessage()));
            }
        } catch (Exception e) {
            Logger.error(this, e);
        }
        // Nothing is reported back; callers cannot tell success from failure.
        return null;
    }
}
