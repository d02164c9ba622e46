/*
 * Lists every genre from the genres string array through GenreListAdapter, with a check box on
 * each row. The adapter's genre callback opens the GenreInfo activity and passes the genre name as
 * the "genre" extra. onPause asks the application object to save the favourite genre list, so the
 * choices are written each time the page goes to the background, not only when it is destroyed.
 */
package fun.tgs.music.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fun.tgs.music.GenreInfo;
import fun.tgs.music.MainActivity;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.GenreListAdapter;

/**
 * The genres with a check box each: checked genres are the favourites the albums page offers.
 * The info button opens the genre's page. Favourites are saved when the page is left.
 */
public class GenreListFragment extends BaseFragment {

    public static GenreListFragment newInstance() {
        return new GenreListFragment();
    }

    /**
     * Reports section 3 to the host activity. The cast needs the host to be MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_listview, container, false);
        if (view != null) {
            // A new adapter is built each time the view is created. Its rows come straight from
            // the string array, so the genre order is the array's order.
            GenreListAdapter adapter = new GenreListAdapter(getActivity(),
                    R.layout.row_genre_list_item_multiple_choice,
                    getResources().getStringArray(R.array.genres));
            adapter.setOnGenreSelectedListener(new GenreListAdapter.OnGenreSelectedListener() {
                @Override
                public void onGenreSelected(String genre) {
                    Intent intent = new Intent(getActivity(), GenreInfo.class);
                    intent.putExtra("genre", genre);
                    startActivity(intent);
                }
            });
            ((ListView) view.findViewById(R.id.ListView_Content)).setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MusicApp) getActivity().getApplication()).saveFavoriteGenreList();
    }
}
