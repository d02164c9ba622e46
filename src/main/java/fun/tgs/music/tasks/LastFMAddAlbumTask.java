package fun.tgs.music.tasks;

import a.a.a.ae;
import a.a.a.ag;
import a.a.a.w;

import android.util.Log;

import fun.tgs.music.tools.AsyncTask;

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
                Log.e("LastFMAddAlbumTask", String.valueOf(response.f()));
            }
        } catch (Exception e) {
            Log.e("LastFMAddAlbumTask", e.toString(), e);
        }
        return null;
    }
}
