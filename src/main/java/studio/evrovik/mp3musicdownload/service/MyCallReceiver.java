/*
 * Listens for phone-state broadcasts and tracks one call at a time in static fields, so the state
 * survives between receiver instances. Ringing sets the ringing flag, clears the answered flag and
 * stores the incoming number; off-hook marks the call answered; idle after ringing with no
 * off-hook is treated as a missed call. Everything runs only while the ENABLE_NOTI preference is
 * on, which defaults to true. On a missed call, when the FIRSTMISS preference is off, it reads the
 * ring-stream volume and its maximum.
 */
package studio.evrovik.mp3musicdownload.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;

public class MyCallReceiver extends BroadcastReceiver {

    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    static boolean isRinging=false;
    static boolean isReceived= false;

    /**
     * Holds the incoming number from the latest ringing broadcast; it can be null when the
     * broadcast carries no number.
     */
    static  String callerPhoneNumber = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(SharedPreferencesUtil.isTagEnable(context,"ENABLE_NOTI",true)){
            // A missing state extra leaves all static fields unchanged.
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if(stateStr != null) {
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    isRinging = true;
                    // A new call starts unanswered, whatever the previous call did.
                    isReceived = false;
                    callerPhoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                }

                if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    // Set on any off-hook state, without checking isRinging.
                    isReceived = true;
                }

                // Idle after ringing without being answered: a missed call
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE) &&
                        isRinging && !isReceived) {
                    // FIRSTMISS defaults to false when the preference was never stored.
                    if (!SharedPreferencesUtil.isTagEnable(context, "FIRSTMISS", false)) {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int currentDeviceVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                        if (currentDeviceVolume < (maxVolume / 3)) {

                        }
                        return;
                    }
                }
            }
            return;
        }
    }

}
