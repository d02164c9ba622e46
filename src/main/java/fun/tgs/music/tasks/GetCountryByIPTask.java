package fun.tgs.music.tasks;

import fun.tgs.music.tools.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asks an IP-to-country lookup for this device's country. The lookup answers the country code as
 * plain text (e.g. "US"); the listener gets it trimmed and lower-cased, or "" on any failure. The
 * system property "country.url", when set, replaces the lookup address given to execute.
 */
public class GetCountryByIPTask extends AsyncTask<String, Void, String> {

    /**
     * Gets the country code on the UI thread; never null.
     */
    public interface OnResultListener {
        void onComplete(String countryCode);
    }

    private OnResultListener mListener;

    public void setOnResultListener(OnResultListener listener) {
        mListener = listener;
    }

    /**
     * @param params the lookup address
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            // The property wins over the given address, but params[0] is still read, so with no
            // argument the task gives "".
            URL url = new URL(System.getProperty("country.url", params[0]));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // Any status but 200 gives "", the same as a network error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "";
                }
                // Only the first line is read; an empty body gives "".
                String code = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                        "UTF-8")).readLine();
                // Locale.US keeps lower-casing the same on every device, e.g. "TR" becomes "tr"
                // and never a dotless i.
                return code == null ? "" : code.trim().toLowerCase(Locale.US);
            } finally {
                // Also runs on the early return, so the connection is released on every path.
                connection.disconnect();
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String countryCode) {
        if (mListener != null) {
            mListener.onComplete(countryCode);
        }
    }
}
