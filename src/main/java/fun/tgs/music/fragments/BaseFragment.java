/*
 * Base class that reports each created view to Logger.screen under the class's simple name, and
 * switches the host activity's indeterminate progress indicator on or off on the UI thread.
 */
package fun.tgs.music.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import fun.tgs.music.tools.Logger;

public class BaseFragment extends Fragment {

    /**
     * @return fragment name
     */
    private String getFragmentName() {
        final String result = Logger.getSimpleTypeName(this);
        // Falls back to "unknown" when the simple name is null or empty.
        return (result == null || result.length() <= 0) ? "unknown" : result;
    }

    protected void hideActionBarProgress() {
        // Posted via runOnUiThread so callers may use it from any thread. The activity is checked
        // before posting and the same one is used inside run.
        final Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.setProgressBarIndeterminateVisibility(Boolean.FALSE);
                }
            });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped when the fragment has no activity, since Logger.screen receives the activity.
        if (this.getActivity() != null) {
            Logger.screen(this.getActivity(), this.getFragmentName());
        }
    }

    /**
     * Follows the same threading and null-activity rules as hideActionBarProgress.
     */
    protected void showActionBarProgress() {
        final Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.setProgressBarIndeterminateVisibility(Boolean.TRUE);
                }
            });
    }
}
