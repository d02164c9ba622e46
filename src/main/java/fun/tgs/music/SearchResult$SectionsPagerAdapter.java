package fun.tgs.music;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fun.tgs.music.fragments.BaseFragment;
import fun.tgs.music.fragments.SearchAlbumsResultFragment;
import fun.tgs.music.fragments.SearchArtistResultFragment;
import fun.tgs.music.fragments.SearchTracksResultFragment;

import java.util.Locale;

/**
* Поехали... навигация
*/
public class SearchResult$SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fragments read the query from this activity when they are created, not when the adapter is
     * built.
     */
    final SearchResult activity;

    public SearchResult$SectionsPagerAdapter(SearchResult activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    /**
     * Position 0 searches tracks with the full query. Positions 1 and 2, and any higher one, use
     * the part after the hyphen for albums and artists.
     */
    @Override
    public Fragment getItem(int position) {
		/*
		 * getItem вызывается для создания фрагмента для позиции
		 */
        BaseFragment fragment;
        switch (position) {
            case 0:
                fragment = SearchTracksResultFragment.newInstance(activity.mQuery);
                break;
            case 1:
                fragment = SearchAlbumsResultFragment.newInstance(activity.getArtistName(activity.mQuery));
                break;
            default:
                fragment = SearchArtistResultFragment.newInstance(activity.getArtistName(activity.mQuery));
                break;
        }
        return fragment;
    }

    /**
     * Must match the title cases in getPageTitle. SearchResult also uses this count for the tabs
     * and the offscreen limit.
     */
    @Override
    public int getCount() {
		/*
		 * Показано 3 страницы
		 */
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions beyond 2 get a null title.
        String title = null;
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                title = activity.getString(R.string.title_search_tab1).toUpperCase(l);
                break;
            case 1:
                title = activity.getString(R.string.title_search_tab2).toUpperCase(l);
                break;
            case 2:
                title = activity.getString(R.string.title_search_tab3).toUpperCase(l);
                break;
        }
        return title;
    }
	
}
