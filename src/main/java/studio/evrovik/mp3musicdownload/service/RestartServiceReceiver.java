package studio.evrovik.mp3musicdownload.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "YouWillNeverKillMe", which SupportService sends when it is destroyed or its task is
 * removed, and starts SupportService again.
 */
public class RestartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SupportService.class));
    }
}
