package fun.tgs.music.tasks;

import a.a.a.ae;
import a.a.a.ag;
import a.a.a.w;


import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;

/**
 * Adds an album to the signed-in user's Last.fm library (library.addAlbum). Errors are only
 * logged.
 */
public class LastFMAddAlbumTask extends AsyncTask<String, Void, Void> {

    private final ag mSession;

    public LastFMAddAlbumTask(ag session) {
        mSession = session;
    }

    /**
     * @param params artist and album name
     */
    @Override
    protected Void doInBackground(String... params) {
        try {
            ae response = w.addAlbum(params[0], params[1], mSession);
            if (!response.a()) {
                Logger.error(this, String.valueOf(response.f()));
            }
        } catch (Exception e) {
            Logger.error(this, e);
        }
        return null;
    }
}
