package fun.tgs.music.tools;

/**
 * The app's background task base. It keeps the framework contract as is: doInBackground runs off
 * the UI thread, the callbacks run on it, getStatus() is FINISHED after onPostExecute, and a
 * cancelled task skips onPostExecute. Status and THREAD_POOL_EXECUTOR are the framework's.
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
