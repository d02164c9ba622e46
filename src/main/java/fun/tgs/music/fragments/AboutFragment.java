/*
 * Shows an about screen whose HTML text is read from a raw resource, filled with the app's version
 * name and made clickable. onCreateView keeps the text view, and onViewCreated then reads the
 * resource, formats it and renders it, so the view must exist before the text is set.
 */
package fun.tgs.music.fragments;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fun.tgs.music.MainActivity;
import fun.tgs.music.R;
import fun.tgs.music.tools.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutFragment extends BaseFragment {
    private TextView textView;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    public AboutFragment() { }

    @Override
    public void onAttach(Activity activity) {
        // Tells the host that section 7 is showing; the cast requires the host to be MainActivity.
        super.onAttach(activity);
        ((MainActivity)activity).onSectionAttached(7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        if (view != null) {
            textView = (TextView)view.findViewById(R.id.textViewAbout);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The raw text acts as a String.format pattern whose first specifier receives versionName,
        // so any literal percent sign in it has to be written as %%.
        String content = readRawTextFile(R.raw.about);
        try {
            PackageManager manager = getActivity().getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                content = String.format(content, info.versionName);
            }
        } catch (Exception e) {
            if (getActivity() != null) { Logger.error(getActivity(), e); }
        }
        textView.setText(Html.fromHtml(content)); Linkify.addLinks(textView, Linkify.ALL);
    }

    /**
     * Reads the resource line by line and joins the lines with no separator between them; returns
     * null when a read fails and closes the reader in every case.
     */
    public String readRawTextFile(int id) {
        InputStream inputStream = getActivity().getResources().openRawResource(id);
        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buf = new BufferedReader(in);
        String line; StringBuilder text = new StringBuilder();
        try { while (( line = buf.readLine()) != null) text.append(line); } catch (IOException e) {
            return null;
        } finally {
            try { buf.close(); } catch (IOException e) { }
        }
        return text.toString();
    }
}
