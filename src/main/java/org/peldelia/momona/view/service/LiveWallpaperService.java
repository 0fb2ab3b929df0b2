/*
 * Runs the GL live wallpaper as a foreground service and keeps a reference to the engine it
 * created most recently. The broadcast receiver uses that reference to apply setting changes.
 * onCreate moves the service to the foreground; each onCreateEngine replaces the stored engine and
 * re-registers the receiver for four custom actions. onDestroy unregisters the receiver and leaves
 * the foreground state.
 */
package org.peldelia.momona.view.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.peldelia.momona.view.activity.MainActivity;
import org.sorce.momona.R;

public class LiveWallpaperService extends GLWallpaperService
{
        
    /**
     * This is public and non-static because WallpaperActionReceiver logs with service.TAG.
     */
    public String TAG = "LiveWallpaperService ";
    private static final int NOTIFY_MOMONA_ID = 1990;

    private WallpaperActionReceiver reciever;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the latest engine is reloaded, and onCreateEngine must have run before this.
        live2DEngine.reloadModel();
    }

    Live2DEngine live2DEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundCompat();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each call overwrites the reference, so an earlier engine no longer receives broadcasts
        // or configuration reloads.
        live2DEngine = new Live2DEngine(this, getApplicationContext());
        registerReceivers();
        return live2DEngine;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "destroy");
        unregisterReceiver(reciever);

        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        return super.onStartCommand(paramIntent, 1, startId);
    }

    public void registerReceivers() {
        // The previous receiver is removed first, so a second engine does not make every broadcast
        // get handled twice.
        if (reciever != null) {
            unregisterReceiver(reciever);
        }
        reciever = new WallpaperActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.peldelia.action.changemodel");
        filter.addAction("org.peldelia.action.changetouch");
        filter.addAction("org.peldelia.action.changebg");
        filter.addAction("org.peldelia.action.resetpos");
        registerReceiver(reciever, filter);
    }



    private void startForegroundCompat() {
        try {
            // Below API 18 an empty Notification is used. From API 18 the notification has a title
            // and text and opens MainActivity when tapped. Any exception is only logged, so the
            // service keeps running without foreground state.
            if (Build.VERSION.SDK_INT < 18) {
                startForeground(NOTIFY_MOMONA_ID, new Notification());
            } else { // Android 4.3及以上
                Intent notifyIntent = new Intent(this, MainActivity.class);
                PendingIntent pi = PendingIntent.getActivity(this, 0, notifyIntent, 0);
                notification = new Notification.Builder(this)
                        .setTicker(getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pi)
                        .setContentTitle(getString(R.string.ongoing_title))
                        .setContentText(getString(R.string.ongoing_content)).build();
                startForeground(NOTIFY_MOMONA_ID, notification);
            }
        } catch (Exception e) {
            Log.e(TAG, "startForeground failed", e);
        }

    }

    private Notification notification;
}
