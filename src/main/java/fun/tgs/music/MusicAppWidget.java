/*
 * Home-screen widget that mirrors playback state and routes its buttons. The static updateWidget
 * takes a WidgetData snapshot and album art, rebuilds the views and pushes them to every placed
 * instance of this provider. With a title, the buttons send playback actions to MusicService;
 * without one, every tap opens MainActivity. onUpdate resets each widget to that open-only state
 * and then sends UPDATE_WIDGET as a local broadcast. mDownloadURI is static because updateWidget
 * is static, and it carries the last playing URI into the download button.
 */
package fun.tgs.music;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;

import fun.tgs.music.player.MusicService;
import fun.tgs.music.tools.WidgetData;

public class MusicAppWidget extends AppWidgetProvider {
    private LocalBroadcastManager mBroadcastManager;
    private static String mDownloadURI;

    private static PendingIntent buildButtonPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(action);
        // All button intents share request code 0. They stay separate PendingIntents because their
        // actions differ, and flags 0 reuse an existing PendingIntent that has the same action.
        return PendingIntent.getService(context, 0, intent, 0);
    }

    private static PendingIntent buildDownloadIntent(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("fun.tgs.music.player.action.DOWNLOAD");
        if(mDownloadURI!=null) {
            intent.putExtra("track_uri", mDownloadURI);
            // PendingIntent matching ignores extras but compares data, so setting the URI as data
            // gives each track its own PendingIntent. With only the extra, flags 0 would return
            // the earlier PendingIntent carrying the old track's extra. Before any URI is seen,
            // the intent has neither data nor extra.
            intent.setData(Uri.parse(mDownloadURI));
        }
        return PendingIntent.getService(context, 0, intent, 0);
    }

    private static PendingIntent buildOpenIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher-style MAIN intent aimed explicitly at MainActivity in MusicApp's package, so
        // a tap opens the app as its launcher icon would.
        intent.setClassName(MusicApp.class.getPackage().getName(),MainActivity.class.getName());
        return PendingIntent.getActivity(context,0,intent,0);
    }

    private void sendBroadcast(Context context, String action) {
        // The manager is fetched once per provider instance and reused for later broadcasts.
        if (mBroadcastManager == null) {
            mBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        mBroadcastManager.sendBroadcast(new Intent(action));
    }

    /**
     * data must not be null, since its status and title are read without a check.
     */
    public static void updateWidget(Context context, Bitmap art, WidgetData data) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager != null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget);

            remoteViews.setImageViewBitmap(R.id.iv_album_art, art);
            // The download URI is captured only in MusicService.STATUS_PLAY, before the download intent is built.
            if (data.getStatus() == MusicService.STATUS_PLAY) {
                mDownloadURI = data.getURI();
            }
            if (data.isTitleExists()) {
                remoteViews.setTextViewText(R.id.tv_widget_body, data.getTitle());
                remoteViews.setOnClickPendingIntent(R.id.btn_toggle, buildButtonPendingIntent(context,
                        "fun.tgs.music.player.action.TOGGLE_PLAYBACK"));
                remoteViews.setOnClickPendingIntent(R.id.btn_prev, buildButtonPendingIntent(context, "fun.tgs.music.player.action.REWIND"));
                remoteViews.setOnClickPendingIntent(R.id.btn_next, buildButtonPendingIntent(context, "fun.tgs.music.player.action.SKIP"));
                remoteViews.setOnClickPendingIntent(R.id.btn_download, buildDownloadIntent(context));

            } else {
                remoteViews.setOnClickPendingIntent(R.id.btn_toggle, buildOpenIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.btn_prev, buildOpenIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.btn_next, buildOpenIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.btn_download, buildOpenIntent(context));
            }
            remoteViews.setOnClickPendingIntent(R.id.iv_album_art, buildOpenIntent(context));
            remoteViews.setViewVisibility(R.id.tv_widget_body, data.isTitleExists() ? View.VISIBLE : View.INVISIBLE);
            // For pause and play, only the toggle icon depends on status; the other statuses keep
            // the layout's icon. STATUS_EXIT replaces every click handler and the art set above,
            // so after exit the widget shows the alert icon and every tap opens the app.
            switch (data.getStatus()) {
                case MusicService.STATUS_PAUSE:
                    remoteViews.setImageViewResource(R.id.btn_toggle,android.R.drawable.ic_media_play);
                    break;
                case MusicService.STATUS_PLAY:
                    remoteViews.setImageViewResource(R.id.btn_toggle,android.R.drawable.ic_media_pause);
                    break;
                case MusicService.STATUS_STOP:
                    // On stop the title text is set again even when isTitleExists was false; its
                    // visibility stays as set above.
                    remoteViews.setTextViewText(R.id.tv_widget_body, data.getTitle());
                    break;
                case MusicService.STATUS_EXIT:
                    remoteViews.setViewVisibility(R.id.tv_widget_body,View.INVISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.btn_toggle, buildOpenIntent(context));
                    remoteViews.setOnClickPendingIntent(R.id.btn_prev, buildOpenIntent(context));
                    remoteViews.setOnClickPendingIntent(R.id.btn_next, buildOpenIntent(context));
                    remoteViews.setOnClickPendingIntent(R.id.btn_download, buildOpenIntent(context));
                    remoteViews.setOnClickPendingIntent(R.id.iv_album_art, buildOpenIntent(context));
                    remoteViews.setImageViewBitmap(R.id.iv_album_art,BitmapFactory.decodeResource(context.getResources(), R.drawable.alert_icon));
                    break;
            }
            final ComponentName serviceName = new ComponentName(context, MusicAppWidget.class);
            // getAppWidgetIds returns every placed instance of this provider, so all of them get
            // the same views; when none are placed the array is empty.
            appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(serviceName), remoteViews);
        }

    }

    /**
     * Sets click handlers only, leaving the text and art at the layout defaults.
     */
    void clearAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget);
        remoteViews.setOnClickPendingIntent(R.id.btn_toggle, buildOpenIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.btn_prev, buildOpenIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.btn_next, buildOpenIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.btn_download, buildOpenIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.iv_album_art, buildOpenIntent(context));
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            clearAppWidget(context, appWidgetManager, appWidgetId);
        }

        // A LocalBroadcastManager broadcast reaches only receivers registered in this app's
        // process, and it is sent after the reset.
        sendBroadcast(context, "fun.tgs.music.player.action.UPDATE_WIDGET");
    }

}
