package fun.tgs.music.tasks;

import de.umass.util.StringUtilities;

import android.content.Context;

import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.HttpTools;
import fun.tgs.music.tools.ZException;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Gets a zaycev.net API access token: "hello" gives a token, and "auth" with that token and the
 * MD5 of token and app key gives the access token that searches and downloads send.
 */
public class ZaycevAuthTask extends AsyncTask<Void, Void, String> {

    /**
     * Outcome of a login, reported on the UI thread.
     */
    public interface ZaycevLoginEvent {
        void onLoginFail(ZException e);

        void onLoginSuccess(String accessToken);
    }

    private ZaycevLoginEvent mListener;
    private ZException mError;

    /**
     * @param context the caller's context; the login does not need it
     */
    public ZaycevAuthTask(Context context) {
    }

    public void setOnLoginEventListener(ZaycevLoginEvent listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String response = HttpTools.getContent(Const.ZAYCEV_ROOT + "hello");
            // Each answer is checked for an API error before its token is read, so a refusal
            // surfaces as that ZException.
            ZException.check(response);
            String token = new JSONObject(response).getString("token");
            // The token is URL-encoded for the query, but the hash covers the raw token joined
            // with the app key.
            response = HttpTools.getContent(Const.ZAYCEV_ROOT + "auth?code="
                    + URLEncoder.encode(token, "UTF-8") + "&hash=" + StringUtilities.md5(token + "YOUR_ZAYCEV_APP_KEY"));
            ZException.check(response);
            return new JSONObject(response).getString("token");
        } catch (ZException e) {
            mError = e;
        } catch (Exception e) {
            // Other errors, such as network or JSON failures, are wrapped with code 0, so the
            // listener only ever gets a ZException.
            mError = new ZException(0, e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String accessToken) {
        if (mListener == null) {
            return;
        }
        // mError decides the outcome; success is reported only when no error was stored.
        if (mError != null) {
            mListener.onLoginFail(mError);
        } else {
            mListener.onLoginSuccess(accessToken);
        }
    }
}
