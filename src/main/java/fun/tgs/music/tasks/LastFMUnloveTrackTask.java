/*
 * doInBackground calls Last.fm off the UI thread and keeps any failure in mError, and
 * onPostExecute then reports on the UI thread from the Boolean result. Both paths that return
 * false set mError first, so onFail always gets a non-null exception. Without a listener the
 * result is dropped.
 */
package fun.tgs.music.tasks;

import de.umass.lastfm.Result;
import de.umass.lastfm.Session;
import a.a.a.an;

import fun.tgs.music.tools.AsyncTask;

/**
 * Takes a track off the signed-in user's loved tracks on Last.fm (track.unlove).
 */
public class LastFMUnloveTrackTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Outcome of an unlove, reported on the UI thread.
     */
    public interface UnloveEvent {
        void onSuccess();

        void onFail(Exception e);
    }

    private final Session mSession;
    private UnloveEvent mListener;
    private Exception mError;

    public LastFMUnloveTrackTask(Session session) {
        mSession = session;
    }

    public void setOnUnloveListener(UnloveEvent listener) {
        mListener = listener;
    }

    /**
     * @param params artist and track name
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Result response = an.unlove(params[0], params[1], mSession);
            if (response.isSuccessful()) {
                return true;
            }
            // A refusal from Last.fm becomes an exception carrying its error message, so service
            // errors and thrown errors reach onFail the same way.
            mError = new Exception(response.getErrorMessage());
        } catch (Exception e) {
            mError = e;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean unloved) {
        if (mListener == null) {
            return;
        }
        if (unloved) {
            mListener.onSuccess();
        } else {
            mListener.onFail(mError);
        }
    }
}
