/*
 * Started, unbound service that keeps a MyCallReceiver registered for phone-state changes while it
 * runs. START_STICKY asks the system to recreate it after its process is killed. When destroyed,
 * or when its task is removed, it unregisters the receiver and sends a broadcast with the action
 * "YouWillNeverKillMe".
 */
package studio.evrovik.mp3musicdownload.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

public class SupportService extends Service {

    /**
     * Holds only the most recently registered receiver; each registration replaces this reference.
     */
    private BroadcastReceiver mReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new MyCallReceiver();
        registerReceiver(mReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        mReceiver = new MyCallReceiver();
        registerReceiver(mReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {


        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example after onTaskRemoved has already unregistered it; the catch keeps teardown
        // going so the broadcast below is still sent.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent restartService = new Intent("YouWillNeverKillMe");
        sendBroadcast(restartService);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            // Same guard as in onDestroy, since either callback may run first.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent restartService = new Intent("YouWillNeverKillMe");
        sendBroadcast(restartService);

    }
}
