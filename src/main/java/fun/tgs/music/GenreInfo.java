/*
 * Shows the info fragment for the genre named in the "genre" extra, with that name as the subtitle
 * and the home button enabled in the action bar.
 */
package fun.tgs.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import fun.tgs.music.fragments.GenreInfoFragment;

public class GenreInfo extends BaseActivity {

    private String mGenre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre_info);
        Intent i = getIntent();
        if (i != null) {
            mGenre = i.getStringExtra("genre");
        }

        ActionBar bar = getSupportActionBar();
        // BaseActivity treats the home button as back, so this up arrow closes the screen.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setSubtitle(mGenre);

        // The fragment is added only on a fresh start, so recreation does not stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, GenreInfoFragment.newInstance(mGenre)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.genre_info, menu);
        return true;
    }
}
