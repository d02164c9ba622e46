/*
 * Shows search results for one query on three swipeable tabbed pages: tracks, albums and artists.
 * onCreate sets mQuery before building the pager, because SectionsPagerAdapter reads
 * activity.mQuery whenever it creates a page fragment. The query comes from a shared plain-text
 * intent or, failing that, from the "query" extra. updateActionList stores the selected item's
 * share text, URI and object and rebuilds the menu. onCreateOptionsMenu then shows or hides the
 * share, download and Last.fm love items from those fields.
 */
package fun.tgs.music;

import a.a.a.an;
import de.umass.lastfm.Session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;

import fun.tgs.music.fragments.BaseFragment;
import fun.tgs.music.fragments.SearchAlbumsResultFragment;
import fun.tgs.music.fragments.SearchArtistResultFragment;
import fun.tgs.music.fragments.SearchTracksResultFragment;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.LastFMLoveTrackTask;
import fun.tgs.music.tools.Logger;

import java.io.File;
import java.util.Locale;

/**
 * Activity, выполняет поиск результатов
 */
public class SearchResult extends BaseActivity implements ActionBar.TabListener {
    /**
     * Адаптер для разделов страниц
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * коммманда поиска
     */
    String mQuery;
    /**
     * Приложение
     */
    MusicApp app;
    /**
     * Если есть поддержка публикации ConTent из SEND intent
     */
    private boolean mIsSharedContentFound;
    /**
     * Публикуемый текст
     */
    private String mSharedText;
    /**
     * Для скачивания
     */
    private String mDownloadURI;

    /**
     * Last object passed to updateActionList; set together with mDownloadURI. Its getArtist() and
     * getName() build the download file name and the Last.fm love request.
     */
    an mDownloadTrack;

    /**
     * Для осуществления перелистывания страниц  @{@link #mSectionsPagerAdapter}.
     */
    ViewPager mViewPager;

    /**
     * Only null and the empty string count as missing; a string of spaces such as " " is accepted
     * as present.
     */
    private boolean checkExtraString(String value) {
        /*
         * Анализируем полученное значение
         */
        return value != null && value.length() > 0;
    }

    /**
     * Only an ACTION_SEND intent whose type is exactly "text/plain" is parsed. Then the result is
     * false; any other action or type returns true and leaves mQuery untouched.
     */
    private boolean checkShareContent() {
        Intent shareIntent = getIntent();
        String action = shareIntent.getAction();
        String type = shareIntent.getType();
        boolean result = true;

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(shareIntent);
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns the text after the first hyphen, trimmed, when the hyphen is not the first
     * character. For example, "Foo - Bar" gives "Bar", while "-Bar", text with no hyphen and null
     * come back unchanged. The album and artist tabs use this value instead of the full query.
     */
    final String getArtistName(String query) {
        /**
         * Попробуем провести анализ поиска изначально на имя исполнителя
         */
        String result = query;

        if (result != null) {
            final int sepPos = result.indexOf("-");
            if (sepPos > 0)
                result = result.substring(sepPos + 1, result.length()).trim();
        }
        return result;
    }

    /**
     * Fallback order: the subject extra, then the text extra if the subject is empty. A subject
     * containing "trackid" (case-insensitive) is replaced by a query parsed from the text extra.
     * Last comes the title extra if all of these gave nothing.
     */
    private void handleSendText(Intent intent) {
        /**
         * Для поддержки общего доступа

         * Присположительном результате @{mQuery} будет содержать в себе запрос на поиск
         */
        mQuery = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        mIsSharedContentFound = checkExtraString(mQuery);
        if (!mIsSharedContentFound) {
            mQuery = intent.getStringExtra(Intent.EXTRA_TEXT);
            mIsSharedContentFound = checkExtraString(mQuery);
        } else {
            /*
             * Если тема содержит trackid, запрос собирается из текста сообщения
             */
            String query = mQuery;

            // Trace for the text "Now: Foo! Bar, 3:20": artist is the text between the first ':'
            // and the first '!', trimmed, giving "Foo". Track drops everything up to the first
            // space ("Foo! Bar, 3:20"), then keeps what lies between the next space and the first
            // comma ("Bar"). The query becomes "Foo Bar".
            if (query.toLowerCase(Locale.getDefault()).indexOf("trackid") >= 0) {
                /*
                 * Возьмем в качестве основы тестовую часть
                 */
                query = intent.getStringExtra(Intent.EXTRA_TEXT);

                /*
                 * Попробуем выцепить имеющуюся исполнителя
                 */
                try {
                    String artist = query != null ?
                            query.substring(query.indexOf(":") + 1, query.indexOf("!"))
                                    .trim() : null;
                    /*
                     * Теперь пропускаем имя вк
                     */
                    String track = query != null ?
                            query.substring(query.indexOf(" ") + 1).trim() : null;
                    /*
                     * Вычленяем время
                     */
                    track = track != null ? track.substring(track.indexOf(" ") + 1,
                            track.indexOf(",")) : null;

                    // If query was null it stays null, and the title extra is tried next.
                    if (query != null)
                        query = String.format("%s %s",
                                artist,
                                track
                        );
                } catch (Exception ignored) {
                    // When any substring bound is missing, indexOf returns -1 and substring
                    // throws. Control lands here with query still holding the raw text extra, and
                    // that raw text then becomes mQuery.
                    Logger.debug(this, ignored);
                }
                mQuery = query;
                mIsSharedContentFound = checkExtraString(mQuery);
            }
        }
        // Reached when the subject and text extras were both empty, or when the "trackid" path
        // ended with an empty or null query.
        if (!mIsSharedContentFound) {
            mQuery = intent.getStringExtra(Intent.EXTRA_TITLE);
            mIsSharedContentFound = checkExtraString(mQuery);
        }
    }

    /**
     * Clearing mSharedText hides the share item on the rebuilt menu. mDownloadURI is left as it
     * was, so the download and love items keep their state.
     */
    private void restoreTitle() {
        /**
         * Вернем главный текст
         */
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setSubtitle(mQuery);
        mSharedText = null;
        supportInvalidateOptionsMenu();
    }

    /**
     * Also records the object in the app's history list, which onPause saves.
     */
    private void setActionBarTitle(an track) {
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(track.getArtist());
        ab.setSubtitle(track.getName());
        app.putTrackToHistory(track);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to VKUIHelper; nothing else in this class reads it.
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before content is added, so this must run before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);
        app = (MusicApp) getApplication();
		/*
		 * Если разрешено проведение авторизации в VK, то инициализируем его
		 */
        if (app.isSyncVK()) {
            // VK is set up only when sync is enabled and no SDK instance exists yet, so recreating
            // the activity does not repeat initialisation.
            if (VKSdk.instance() == null)
                app.processVKInit();
        }

		/*
         * Настройка доступа к LastFM
		 */
        if (app.isSyncLastFM()) {
            // Last.fm authentication starts only when sync is enabled and the app holds no
            // session.
            if (app.getLastFMSession() == null)
                app.runLastFMAuth();
        }
		/*
		 * Попробуем получить исходни текст из запроса
		 */
        checkShareContent();
        /*
         * это если запросили еще раз
         */
        if (mQuery == null) {
            // Used when share parsing left mQuery null: a normal launch, a non-text share, or a
            // share whose extras were all empty. restoreTitle also resets the title and clears the
            // share text.
            final Intent intent = getIntent();
            if (intent != null) {
                mQuery = intent.getStringExtra("query");
                restoreTitle();
            }
        }
        /*
         * Набор вкладок
         */
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        supportActionBar.setSubtitle(mQuery);

        /*
         * Создадим адаптор, который вернет фрагмент по позиции вкладки, и отображает вкладку.
         */
        mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        /*
         * Настроим ViewPager с адаптером, объединить вкладки и viewpager вместе.
         */
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter must be attached before tabs are added, since the tab loop reads its count
        // and page titles.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Keeps the tab bar in step with swipes; onTabSelected does the opposite, moving the pager
        // when a tab is tapped.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Когда смахнули вкладку, на action bar она тоже отобразится
                supportActionBar.setSelectedNavigationItem(position);
            }
        });
        // The limit equals the page count (3), so every page fragment stays alive. Each is created
        // once with the query and is not rebuilt when the user swipes away and back.
        mViewPager.setOffscreenPageLimit(mSectionsPagerAdapter.getCount());

        /*
         * Набор фрагментов, заносим заголовки и вкладки
         */
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            // Tabs are added in adapter order, so a tab's position equals its pager page index,
            // which both listeners rely on.
            supportActionBar.addTab(
                    supportActionBar.newTab()
                            .setText(mSectionsPagerAdapter.getPageTitle(i))
                            .setTabListener(this)
            );

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_result, menu);
        /*
         * Выход из приложения
        */
        final MenuItem exitItem = menu.findItem(R.id.action_exit);
        // The exit item is shown only when the activity was opened from shared content. Tapping it
        // sends the EXIT action to the player service and then closes this screen.
        if (exitItem != null) {
            if (mIsSharedContentFound) {
                exitItem.setVisible(true);
                exitItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startService(new Intent("fun.tgs.music.player.action.EXIT"));
                        finish();
                        return true;
                    }
                });
            } else {
                exitItem.setVisible(false);
            }
        }
		/*
		 * Пробуем разместить поддержку общего доступа
		 */
        final MenuItem shareItem = menu.findItem(R.id.action_share);
        if (shareItem != null) {
            final ShareActionProvider actionProvider;
            // Hidden until updateActionList supplies "artist - name"; restoreTitle sets it back to
            // null.
            if (mSharedText == null) {
                shareItem.setVisible(false);
            } else {
                // The share intent puts the same "artist - name" text in both the subject and the
                // body.
                actionProvider = (ShareActionProvider)
                        MenuItemCompat.getActionProvider(shareItem);
                // Create the share Intent
                final Intent shareIntent = new Intent(Intent.ACTION_SEND)
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_TEXT, mSharedText)
                        .putExtra(Intent.EXTRA_SUBJECT, mSharedText)
                        .setType("text/plain");

                // Set the share Intent
                actionProvider.setShareIntent(shareIntent);
                shareItem.setVisible(true);
            }
        }
        final MenuItem downloadItem = menu.findItem(R.id.action_download);
        if (downloadItem != null) {
            // Download depends only on mDownloadURI; the click handler additionally needs
            // mDownloadTrack to be non-null.
            if (mDownloadURI == null) {
                downloadItem.setVisible(false);
            } else {
                downloadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (mDownloadTrack != null) {
                            // The file name here must match the one the download service writes,
                            // or the existing-file check will never find it. It is built as "<artist> -
                            // <name>.mp3" inside the public Music directory.
                            final String tName = mDownloadTrack.getArtist() + " - " + mDownloadTrack.getName();

                            // The separator is prepended because the name is joined to the
                            // directory path by plain string concat. For "Foo - Bar" the full path
                            // is the public Music directory path, then "/", then toFileName("Foo -
                            // Bar.mp3").
                            String fileName = File.separatorChar + MusicService.toFileName(tName + ".mp3");
                            final File musicDir = Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

                            final File destFile = new File(musicDir.getAbsolutePath().concat(fileName));
                            // If the file exists the user is asked first; otherwise the download
                            // starts straight away. In both cases the item hides until the next
                            // menu rebuild.
                            if (destFile.exists()) {
                                confirmDownload(tName, destFile);
                            } else {
                                startDownload();
                            }
                            if (item != null)
                                item.setVisible(false);
                        }
                        return true;
                    }
                });
                downloadItem.setVisible(true);
            }
        }
        final MenuItem loveTrackItem = menu.findItem(R.id.action_love_track);
        if (loveTrackItem != null) {
            // The love item needs Last.fm sync enabled and a selected item, tested through
            // mDownloadURI.
            if (app.isSyncLastFM()) {
                if (mDownloadURI == null) {
                    loveTrackItem.setVisible(false);
                } else {
                    loveTrackItem.setVisible(true);
                    loveTrackItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            boolean result = true;
                            final Session session =
                                    app.getLastFMSession();
                            // Without a session the handler returns false and the item stays
                            // visible, so the user can try again once a session exists.
                            if (session != null) {
                                final LastFMLoveTrackTask task
                                        = new LastFMLoveTrackTask(session);
                                task.setOnLoveListener(new LastFMLoveTrackTask.LoveEvent() {
                                    @Override
                                    public void onFail(Exception e) {
                                        // Failures whose exception has no message show no toast.
                                        if (getApplicationContext() != null) {
                                            final String message = e.getMessage();
                                            if (message != null)
                                                Toast.makeText(getApplicationContext(),
                                                        message, Toast.LENGTH_LONG)
                                                        .show();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String msg) {
                                        Toast.makeText(app,
                                                getString(R.string.lf_task_loved_track_success_banner, msg), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // The task gets the artist first and the name second.
                                task.execute(mDownloadTrack.getArtist(), mDownloadTrack.getName());
                                if (item != null)
                                    item.setVisible(false);
                            } else {
                                result = false;
                            }
                            return result;
                        }
                    });
                }
            } else {
                loveTrackItem.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Отображаем подтверждение повторной загрузки
     */
    protected void confirmDownload(String trackName, final File file) {
        // The positive button deletes the existing file and starts the download only if the delete
        // succeeds; if it fails, nothing starts and nothing is shown. Cancel just dismisses the
        // dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_start);
        builder.setTitle(getString(R.string.dialog_download_lbl));
        builder.setMessage(String.format(getString(R.string.dialog_confirm_download_frm), trackName));
        builder.setPositiveButton(getString(R.string.item_download_lbl), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                if (file.delete())
                    startDownload();
            }
        });
        builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    final void startDownload() {
        // Only the URI is sent, in the "track_uri" extra, through an implicit service intent with
        // the DOWNLOAD action.
        Intent dataIntent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
        dataIntent.putExtra("track_uri", mDownloadURI);
        startService(dataIntent);
    }

    @Override
    protected void onDestroy() {
        VKUIHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the history that setActionBarTitle adds to. The null check covers a pause before
        // onCreate has assigned app.
        if (app != null)
            app.saveHistoryList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with VKUIHelper.onDestroy in onDestroy; the VK helper is told about resume and
        // destroy but not about pause.
        VKUIHelper.onResume(this);
    }

    /**
     * Reselecting the current tab needs no action.
     */
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Moves the pager to the chosen tab's page. This works because tab positions and page indexes
     * match.
     */
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        /*
         * Когда пользователь выбрал вкладку, обновляем эту позицию
         * перехода viewPager, который вызывает подменю
         */
        mViewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * No cleanup is needed when a tab loses focus.
     */
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * A null argument resets the title but leaves the previous share text cleared and the URI and
     * object unchanged. A non-null argument fills all three fields. Both paths end by rebuilding
     * the menu so item visibility follows the new state.
     */
    public void updateActionList(an track) {
        /*
         * Если пуст, то выкинем название приложения
         */
        if (track == null) {
            restoreTitle();
        } else {
            setActionBarTitle(track);

            mSharedText = track.getArtist() + " - " + track.getName();
            mDownloadURI = track.getUri();
            mDownloadTrack = track;
        }
        supportInvalidateOptionsMenu();
    }

    /**
    * Поехали... навигация
    */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Used to read the query, split with getArtistName, and to load tab title strings.
         */
        final SearchResult activity;

        public SectionsPagerAdapter(SearchResult activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
    		/*
    		 * getItem вызывается для создания фрагмента для позиции
    		 */
            BaseFragment fragment;
            // Page 0 gets the full query. Page 1 and every other position get the getArtistName
            // result, for the albums and artists fragments. FragmentPagerAdapter calls this only
            // when it has no fragment stored for a position.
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
         * The count must match the three cases in getItem and getPageTitle; onCreate also uses it
         * for the offscreen limit and the tab loop.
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
            // Positions outside 0–2 return null. Titles are upper-cased in the default locale.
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
}
