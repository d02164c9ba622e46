package fun.tgs.music.tasks;

import a.a.a.ae;
import a.a.a.ag;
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

    private final ag mSession;
    private LoveEvent mListener;
    private Exception mError;

    public LastFMLoveTrackTask(ag session) {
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
            ae response = an.love(params[0], params[1], mSession);
            if (response.a()) {
                return params[0] + " - " + params[1];
            }
            mError = new Exception(response.f());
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
        if (lovedTrack != null) {
            mListener.onSuccess(lovedTrack);
        } else {
            mListener.onFail(mError);
        }
    }
}
