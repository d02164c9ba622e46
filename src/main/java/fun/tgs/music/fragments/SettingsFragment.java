/*
 * Shows the app's settings screen and keeps it in step with the MusicApp object. onCreateView
 * binds the widgets, then onActivityCreated fetches the MusicApp and calls initSettings.
 * initSettings first copies each stored value into its widget and then attaches listeners that
 * write each change straight back. The VK and Last.fm sections can also clear stored credentials,
 * and for Last.fm it runs LastFMAuthTask with the typed username and password, storing them with
 * the returned session only when login succeeds. The downloads folder is picked through
 * SelectFSItemDialog, opened from either the path icon or its label.
 */
package fun.tgs.music.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import de.umass.lastfm.Session;

import fun.tgs.music.MainActivity;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.tasks.LastFMAuthTask;
import fun.tgs.music.tools.SelectFSItemDialog;

public class SettingsFragment extends BaseFragment {

    private CheckBox chByArtist;
    private CheckBox chByTracks;
    private CheckBox chByAlbum;
    private CheckBox chReportOn;
    private CheckBox chDownloadImageLocalTrack;// сразу закачивать картинку для локального трека
    private CheckBox chShowProfileServices;
    private Button btnVKClean;
    EditText etLastFMUsername;
    EditText etLastFMPassword;
    TextView tvPath;
    private ImageView ivPath;
    CheckBox chSyncVK;
    CheckBox chSyncLastFM;
    ImageView ivLastFMSessionOK;
    private Button btnLastFMRegistration;
    private Button btnLastFMTry;
    private Button btnLastFMClean;
    /**
     * Assigned in onActivityCreated just before initSettings runs; every listener and the folder
     * chooser read and write settings through it.
     */
    MusicApp mApp;


    public static SettingsFragment newInstance() {
        return new SettingsFragment();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before initSettings, which dereferences mApp on its first line.
        mApp = (MusicApp) getActivity().getApplication();
        initSettings();
    }

    @Override
    public void onAttach(Activity activity) {
        // Tells the hosting MainActivity which section is showing and refreshes its action bar;
        // the casts assume the host is always a MainActivity.
        super.onAttach(activity);
        // settings section
        ((MainActivity) activity).onSectionAttached(8);
        ((MainActivity) activity).restoreActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        v = inflater.inflate(R.layout.fragment_settings, container, false);
        if(v != null) {
            ivPath = (ImageView) v.findViewById(R.id.iv_path);
            tvPath = (TextView) v.findViewById(R.id.txt_path);
            chByArtist = (CheckBox) v.findViewById(R.id.checkbox_suggestion_artist);
            chByTracks = (CheckBox) v.findViewById(R.id.checkbox_suggestion_tracks);
            chByAlbum = (CheckBox) v.findViewById(R.id.checkbox_suggestion_albums);
            chReportOn = (CheckBox) v.findViewById(R.id.checkbox_reportOn);
            chDownloadImageLocalTrack = (CheckBox) v.findViewById(R.id.checkbox_DownloadImageLocalTrack);
            chSyncVK = (CheckBox) v.findViewById(R.id.chSyncVK);
            btnVKClean = (Button) v.findViewById(R.id.btn_vk_clean);
            chSyncLastFM = (CheckBox) v.findViewById(R.id.chSyncLastFM);
            etLastFMUsername = (EditText) v.findViewById(R.id.et_lastfm_login);
            etLastFMPassword = (EditText) v.findViewById(R.id.et_lastfm_password);

            btnLastFMRegistration = (Button) v.findViewById(R.id.btn_lastfm_registration);
            btnLastFMTry = (Button) v.findViewById(R.id.btn_lastfm_try);
            btnLastFMClean = (Button) v.findViewById(R.id.btn_lastfm_cleaning);
            ivLastFMSessionOK = (ImageView) v.findViewById(R.id.iv_lastfm_session_ok);
            chShowProfileServices = (CheckBox) v.findViewById(R.id.chShowProfileServices);
        }
        return v;
    }

    /**
     * Opens the dialog in directory mode with single selection, so the listener receives one
     * folder path.
     */
    protected void showChooseFolder() {
        SelectFSItemDialog selectFileDialog = new SelectFSItemDialog();
        selectFileDialog.setIsDirChooseMode();
        selectFileDialog.setIsMultipleSelect(false);
        selectFileDialog.setOnChoseListener(new SelectFSItemDialog.ChosenListener() {
            @Override
            public void onChoseOK(String itName) {
                mApp.setDownloadsPath(itName);
                // The label shows the path read back from mApp rather than itName itself.
                tvPath.setText(mApp.getDownloadsPath());
            }
        });
        // The dialog is shown only while a fragment manager is available; otherwise the click does
        // nothing.
        if(getFragmentManager() != null)
            selectFileDialog.show(getFragmentManager(), "downloads_path");
    }

    /**
     * Relies on the views bound in onCreateView. Each widget gets its stored value before its
     * change listener is attached, so these initial setChecked calls do not write the same values
     * back to mApp.
     */
    private void initSettings() {
        tvPath.setText(mApp.getDownloadsPath());
        chByAlbum.setChecked(mApp.getSuggestionByAlbum());
        chByTracks.setChecked(mApp.getSuggestionByTrack());
        chByArtist.setChecked(mApp.getSuggestionByArtist());
        chReportOn.setChecked(mApp.getIsReportOn());
        chDownloadImageLocalTrack.setChecked(mApp.getIsDownloadImageLocalTrack());

        chSyncVK.setChecked(mApp.isSyncVK());
        btnVKClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    // Logs out of the SDK only when an instance exists and is logged in, but the
                    // saved token is removed in every case.
                    if(VKSdk.instance() != null && VKSdk.isLoggedIn())
                        VKSdk.logout();
                    VKAccessToken.removeTokenAtKey(getActivity(), "VK_ACCESS_TOKEN");
                    // By the time this click runs, the chSyncVK listener below is attached. If the
                    // box was checked, this change therefore also stores setVKSync(false); if it
                    // was already unchecked, no change event fires.
                    chSyncVK.setChecked(false);
                }
            }
        });

        chSyncLastFM.setChecked(mApp.isSyncLastFM());
        etLastFMUsername.setText(mApp.getLastFMUsername());
        etLastFMPassword.setText(mApp.getLastFMPassword());

        // The icon and the path label both open the same folder chooser.
        ivPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseFolder();
            }
        });

        tvPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseFolder();
            }
        });

        chShowProfileServices.setChecked(mApp.isShowProfileServices());

        chByAlbum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.setSuggestionByAlbum(isChecked);
            }
        });

        chByArtist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.setSuggestionByArtist(isChecked);
            }
        });

        chByTracks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.setSuggestionByTrack(isChecked);
            }
        });

        chReportOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.setIsReportOn(isChecked);
            }
        });

        chDownloadImageLocalTrack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.setIsDownloadImageLocalTrack(isChecked);
            }
        });

        chSyncVK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.setVKSync(isChecked);
                // VK initialisation is started only when sync is switched on; switching it off
                // just stores the flag.
                if(isChecked) {
                    if(getActivity() != null)
                        ((MainActivity) getActivity()).runVKInit();
                }
            }
        });

        chSyncLastFM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.setLastFMSync(isChecked);
            }
        });

        chShowProfileServices.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.setShowProfileServices(isChecked);
            }
        });

        btnLastFMRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://last.fm/join")));
            }
        });

        btnLastFMTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null Editable counts as an empty string, so the length check below covers both
                // cases.
                final String username = etLastFMUsername.getText() == null ? "" : etLastFMUsername.getText().toString();
                final String password = etLastFMPassword.getText() == null ? "" : etLastFMPassword.getText().toString();

                // Both fields must be non-empty. For example, username "bob" with an empty
                // password shows the need-username-and-password toast and starts no task.
                if(password.length() > 0 && username.length() > 0) {
                    LastFMAuthTask lastFMAuthTask = new LastFMAuthTask();
                    lastFMAuthTask.setOnLoginEventListener(new LastFMAuthTask.LastFMLoginEvent() {
                        @Override
                        public void onLoginFail(Exception e) {
                            // A failure whose exception has no message shows nothing.
                            if (e.getMessage() != null && getActivity() != null)
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onLoginSuccess(Session session) {
                            // A null session is reported as an authentication error and nothing is
                            // stored.
                            if (session == null) {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), getString(R.string.error_lastfm_auth), Toast.LENGTH_LONG).show();
                            } else {
                                ivLastFMSessionOK.setVisibility(View.VISIBLE);
                                mApp.setLastFMSession(session);
                                // Stores the values captured when the button was clicked, not
                                // whatever the fields hold when the task finishes.
                                mApp.setLastFMUsername(username);
                                mApp.setLastFMPassword(password);
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), getString(R.string.msg_lastfm_auth_success), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // The listener is set before execute so the login result is delivered to it.
                    lastFMAuthTask.execute(username, password);
                }
                else {
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), getString(R.string.error_lastfm_need_username_password), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnLastFMClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the fields, the stored credentials and session, and hides the success
                // mark.
                etLastFMUsername.setText("");
                etLastFMPassword.setText("");
                mApp.setLastFMUsername("");
                mApp.setLastFMPassword("");
                mApp.setLastFMSession(null);
                ivLastFMSessionOK.setVisibility(View.GONE);
                // Like the VK clear button, this fires the chSyncLastFM listener when the box was
                // checked, which stores setLastFMSync(false).
                chSyncLastFM.setChecked(false);
            }
        });
    }
}
