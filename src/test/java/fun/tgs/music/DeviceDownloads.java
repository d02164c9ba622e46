package fun.tgs.music;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's download manager on top of Robolectric's: like the system's download provider it
 * writes only to external storage, so it refuses a destination in the app's own data folder, and
 * a row names its local file.
 */
@Implements(DownloadManager.class)
public class DeviceDownloads extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // The destination file of the request; only its path is checked.
        String path = ((ShadowRequest) Shadow.extract(request)).getDestination().getPath();
        // Any destination under the app's data folder is refused with SecurityException, as the
        // system provider does.
        if (path.startsWith(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir)) {
            throw new SecurityException("Destination must be on external storage: " + path);
        }
        return super.enqueue(request);
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public String getString(int column) {
                return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                        ? Uri.parse(getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()
                        : super.getString(column);
            }
        };
    }
}
