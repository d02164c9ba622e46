package fun.tgs.music.tasks;

import de.umass.lastfm.Result;
import de.umass.lastfm.Session;
import a.a.a.an;

import fun.tgs.music.tools.AsyncTask;

/**
 * Loves a track on Last.fm (track.love) for the signed-in user.
 */
public class LastFMLoveTrackTask extends AsyncTask<String, Void, String> {

    /**
     * Outcome of a love, reported on the UI thread. onSuccess gets "artist - track".
     */
    public interface LoveEvent {
        void onSuccess(String lovedTrack);

        void onFail(Exception e);
    }

    private final Session mSession;
    private LoveEvent mListener;
    private Exception mError;

    public LastFMLoveTrackTask(Session session) {
        mSession = session;
    }

    public void setOnLoveListener(LoveEvent listener) {
        mListener = listener;
    }

    /**
     * @param params artist and track name
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            Result response = an.love(params[0], params[1], mSession);
            // This text is what onSuccess gets, e.g. artist "A" and track "B" give "A - B".
            if (response.isSuccessful()) {
                return params[0] + " - " + params[1];
            }
            // A refusal becomes an exception carrying the service's message, so onFail always gets
            // an error.
            mError = new Exception(response.getErrorMessage());
        } catch (Exception e) {
            mError = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String lovedTrack) {
        if (mListener == null) {
            return;
        }
        // Null here means failure; mError is set on every path that returns null.
        if (lovedTrack != null) {
            mListener.onSuccess(lovedTrack);
        } else {
            mListener.onFail(mError);
        }
    }
}
