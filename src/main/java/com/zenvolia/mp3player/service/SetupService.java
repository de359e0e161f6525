/*
 * Does all its work in onStartCommand and returns null from onBind, so it can only be started,
 * never bound.
 */
package com.zenvolia.mp3player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvolia.mp3player.util.AppUtils;

/**
 * Started at launch and after a recording: it announces that the folders may have changed, keeping
 * the flag for a folders page that is not listening yet, and stops.
 */
public class SetupService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.sendAction(this, "com.tricode.mp3_player.ACTION_UPDATE_FOLDERS", true);
        // stopSelf(startId) stops the service only if no newer start has arrived since.
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
