package fun.tgs.music.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error answer of the zaycev.net API, {"error":{"code":n,"text":"..."}}. Code 4 means the access
 * token is invalid or expired.
 */
public class ZException extends Exception {

    private final int mErrorCode;

    public ZException(int code, String message) {
        super(message);
        mErrorCode = code;
    }

    /**
     * Throws when the answer is empty, is not JSON, or holds an error; code 0 for the first two.
     */
    public static void check(String jsonResponse) throws ZException {
        // Code 0 separates these local failures from errors the server reports.
        if (jsonResponse == null || jsonResponse.length() == 0) {
            throw new ZException(0, "Empty response");
        }
        JSONObject error;
        try {
            // optJSONObject gives null for a missing "error" key or one that is not an object, so
            // either answer passes. A top-level array throws JSONException.
            error = new JSONObject(jsonResponse).optJSONObject("error");
        } catch (JSONException e) {
            throw new ZException(0, e.getMessage());
        }
        if (error != null) {
            // A missing code gives 0 and a missing text gives "".
            throw new ZException(error.optInt("code"), error.optString("text"));
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
