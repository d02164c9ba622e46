package fun.tgs.music.tasks;

import a.a.a.ae;
import a.a.a.ag;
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

    private final ag mSession;
    private UnloveEvent mListener;
    private Exception mError;

    public LastFMUnloveTrackTask(ag session) {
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
            ae response = an.unlove(params[0], params[1], mSession);
            if (response.a()) {
                return true;
            }
            mError = new Exception(response.f());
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
