package fun.tgs.music.tasks;

import de.umass.lastfm.Session;
import a.a.a.g;

import fun.tgs.music.tools.AsyncTask;

/**
 * Signs in to Last.fm with user name and password (auth.getMobileSession). Refused credentials
 * give onLoginSuccess(null); an error, such as no connection, gives onLoginFail.
 */
public class LastFMAuthTask extends AsyncTask<String, Void, Session> {

    /**
     * Outcome of a login, reported on the UI thread.
     */
    public interface LastFMLoginEvent {
        void onLoginFail(Exception e);

        void onLoginSuccess(Session session);
    }

    private LastFMLoginEvent mListener;
    private Exception mError;

    public void setOnLoginEventListener(LastFMLoginEvent listener) {
        mListener = listener;
    }

    /**
     * @param params user name and password
     */
    @Override
    protected Session doInBackground(String... params) {
        try {
            return g.getMobileSession(params[0], params[1], "YOUR_LASTFM_API_KEY",
                    "YOUR_LASTFM_API_SECRET");
        } catch (Exception e) {
            // Only thrown errors land here. Refused credentials return null without one, and
            // onPostExecute passes that null to onLoginSuccess.
            mError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Session session) {
        if (mListener == null) {
            return;
        }
        // mError decides the outcome, not whether the session is null.
        if (mError != null) {
            mListener.onLoginFail(mError);
        } else {
            mListener.onLoginSuccess(session);
        }
    }
}
