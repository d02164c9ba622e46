/*
 * Opens the connection, takes the normal stream for statuses below 400 and the error stream
 * otherwise, copies it into memory in 8 KB chunks and decodes the bytes as UTF-8. The disconnect
 * sits in finally, so the connection is released even when the status check or a read throws.
 */
package fun.tgs.music.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) GET.
 */
public class HttpTools {

    /**
     * @return the body as UTF-8 text; for an HTTP error, the error body if there is one
     */
    public static String getContent(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            // getErrorStream can return null when an error answer has no body; that case becomes
            // an IOException naming the status and the URL.
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
