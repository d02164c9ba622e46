/*
 * Lists the playlists in a PlaylistAdapter that loadPlaylists rebuilds on each resume and after
 * every create or delete. Taps go first to the shared PlaylistDeleteMode. Only when no selection
 * is running does a tap open the playlist's screen, chosen by the entry's kind: VK, remote album
 * or local file. Deleting, whether of the checked rows or of all rows, removes the playlist files
 * from disk and then rebuilds the list from the folder. mApp is set in onResume, which has to run
 * before the loading, creating or deleting methods.
 */
package fun.tgs.music.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import fun.tgs.music.AlbumInside;
import fun.tgs.music.MainActivity;
import fun.tgs.music.MusicApp;
import fun.tgs.music.Playlist;
import fun.tgs.music.R;
import fun.tgs.music.VKMyMusic;
import fun.tgs.music.adapters.PlaylistAdapter;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.PlaylistItem;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The playlists: VK music when VK sync is on, then the files in the playlist folder, album
 * playlists (".remote") and lists of local files (".local"). The menu creates a local playlist
 * or deletes all files; a long press selects playlists to delete.
 */
public class PlaylistFragment extends BaseFragment {
    ListView lv;
    PlaylistAdapter mAdapter;
    MusicApp mApp;
    PlaylistDeleteMode mDeleteMode;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    /**
     * Reports section 6 to the host activity. The cast needs the host to be MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        if (view != null) {
            lv = (ListView) view.findViewById(R.id.lv);
            mAdapter = new PlaylistAdapter(getActivity(), R.layout.row_playlist);
            lv.setAdapter(mAdapter);
            mDeleteMode = new PlaylistDeleteMode(lv) {
                @Override
                void delete(SparseBooleanArray checked) {
                    for (int i = 0; i < checked.size(); i++) {
                        deletePlaylist(mAdapter.getItem(checked.keyAt(i)));
                    }
                    loadPlaylists();
                }
            };
            mAdapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, PlaylistItem item) {
                    // While a selection runs, onTap toggles the row and returns true, so the same
                    // tap never also opens the playlist.
                    if (!mDeleteMode.onTap(position)) {
                        openPlaylist(item);
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    // The cast needs an ActionBarActivity. A long press while a selection already
                    // runs does nothing, because start only acts when no mode exists.
                    mDeleteMode.start((ActionBarActivity) getActivity(), position);
                }
            });
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, as other screens add playlists.
        mApp = (MusicApp) getActivity().getApplication();
        loadPlaylists();
    }

    final void loadPlaylists() {
        mAdapter.clear();
        // The VK entry is added first and only while VK sync is on, so when present it is always
        // at position 0.
        if (mApp.isSyncVK()) {
            mAdapter.add(PlaylistItem.createVK(getString(R.string.my_music)));
        }
        File[] files = new File(mApp.getPlaylistHome()).listFiles();
        // listFiles returns null when the folder is missing or cannot be read. The list then holds
        // only the VK entry, if there is one.
        if (files != null) {
            // Sorting File objects compares their path names, and all the files share one folder,
            // so the playlists appear in file-name order.
            Arrays.sort(files);
            for (File file : files) {
                // Other files in the folder are skipped. The extension decides which kind each
                // entry is.
                if (file.getName().endsWith(".local") || file.getName().endsWith(".remote")) {
                    mAdapter.add(new PlaylistItem(file));
                }
            }
        }
    }

    final void openPlaylist(PlaylistItem item) {
        Intent intent;
        if (item.isVK()) {
            intent = new Intent(getActivity(), VKMyMusic.class);
        } else if (item.isRemote()) {
            intent = new Intent(getActivity(), AlbumInside.class);
            intent.putExtra("album", item.getTitle());
            intent.putExtra("artist", item.getArtist());
        } else {
            intent = new Intent(getActivity(), Playlist.class);
            intent.putExtra("playlist_name", item.getFile().getName());
            intent.putExtra("playlist_title", item.getTitle());
        }
        startActivity(intent);
    }

    final void createPlaylist(String name) {
        File file = new File(mApp.getPlaylistHome() + name + ".local");
        try {
            // StoreList writes nothing for an empty list, so the file is made here.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            Logger.error(getActivity(), e);
        }
        // createNewFile returns false and leaves an existing file of that name untouched. Since
        // the check uses exists, a name already taken still gets the toast and keeps that
        // playlist's tracks. After an IOException that left no file, nothing is shown.
        if (file.exists()) {
            Toast.makeText(getActivity(), getString(R.string.playlist_created, name), Toast.LENGTH_SHORT).show();
            loadPlaylists();
        }
    }

    final void deletePlaylist(PlaylistItem item) {
        File file = item.getFile();
        // The VK entry has no file.
        if (file != null && !file.delete()) {
            // A file that cannot be deleted is only logged, so the reload afterwards still lists
            // it.
            Logger.error(getActivity(), file + " was not deleted");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.playlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_playlist:
                final EditText text = new EditText(getActivity());
                new AlertDialog.Builder(getActivity()).setTitle(R.string.new_playlist_title)
                        .setMessage(R.string.new_playlist_message).setView(text)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = text.getText().toString().trim();
                                // A name that is empty after trimming is ignored, and the dialog
                                // closes without creating anything.
                                if (name.length() > 0) {
                                    createPlaylist(name);
                                }
                            }
                        }).setNegativeButton(R.string.CANCEL, null).show();
                return true;
            case R.id.action_del_all_playlist:
                // Goes through every row, including the VK entry, which deletePlaylist passes over
                // because it has no file. The list is reloaded once at the end.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    deletePlaylist(mAdapter.getItem(i));
                }
                loadPlaylists();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
