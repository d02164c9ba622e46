package fun.tgs.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import fun.tgs.music.tools.Tools;

import java.util.List;

/**
 * Settings screen that uses a single list on small screens or pre-Honeycomb devices and headers
 * with fragments on extra-large screens.
 */
public class PlayerSettings extends PreferenceActivity {

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true if the device doesn't have newer APIs like PreferenceFragment, or
     * the device doesn't have an extra-large screen. In these cases, a single-
     * pane "simplified" settings UI should be shown.
     */
    private static boolean isSimplePreferences(final Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !Tools.isXLargeTablet(context);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(final List<Header> target) {
        // Headers are loaded only in fragment mode; in simple mode the preferences are added
        // directly in onPostCreate.
        if (!isSimplePreferences(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * Determines whether multiple-pane mode is available
     * (simplified settings should be the only available choice)
     */
    @Override
    public boolean onIsMultiPane() {
        // Both conditions reduce to an extra-large screen on Honeycomb or later.
        return Tools.isXLargeTablet(this) && !isSimplePreferences(this);
    }

    /**
     * The headers open only the general settings fragment.
     */
    @Override
    protected boolean isValidFragment(final String fragmentName) {
        return GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after creation so that the simple preferences load once the activity's list view
        // exists.
        setupSimplePreferencesScreen();
    }

    /**
     * Shows the simplified settings UI if the device configuration calls for it.
     */
    private void setupSimplePreferencesScreen() {
        if (!isSimplePreferences(this)) return;

        // In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.

        addPreferencesFromResource(R.xml.pref_general);
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
        }
    }
}
