package studio.evrovik.mp3musicdownload;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.support.v4.content.FileProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import studio.evrovik.mp3musicdownload.activity.MainActivity;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.Constant;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's parts that Robolectric lacks, supplied as the device would: permissions, the media
 * store, the launcher and the services that the app starts.
 */
public class Device {

    public static MediaStoreStandIn media;
    /** The photo service the home asks for promo icons: a closed local port unless a test serves one. */
    public static String photoService;

    /** A fresh device: the app's process-wide state cleared, the media store empty, permissions (write-settings too) given or not. */
    public static void boot(boolean grantPermissions) throws Exception {
        Constant.mListSongPlaylist.clear();
        Constant.PLAY_LIST.clear();
        Constant.positionInAlbum = 0;
        Constant.isPlayingFirst = false;
        Constant.isplay = false;
        Constant.shuffle = false;
        Constant.repeate = false;
        MusicPlayerService.mPlayListControlService = null;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // FileProvider keeps each authority's roots, among them the previous test's storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        media = MediaStoreStandIn.install();
        photoService = "http://127.0.0.1:9/";
        // The icon folder is fixed when MainActivity loads, under the first test's storage folder.
        MainActivity.APP_PURCHASEICON_PATH = Environment.getExternalStorageDirectory() + "/img_purchase";
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE};
        if (grantPermissions) {
            shadowOf(app()).grantPermissions(permissions);
        } else {
            shadowOf(app()).denyPermissions(permissions);
        }
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(),
                grantPermissions ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, then creates the services it started. */
    public static ActivityController<Activity> launch() throws Exception {
        ActivityController<Activity> controller = start();
        createStartedServices();
        return controller;
    }

    /** Starts the manifest's launcher activity, its photo service pointed at {@link #photoService}. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<Activity> type = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(type, launch);
        Field url = type.getDeclaredField("url");
        url.setAccessible(true);
        url.set(controller.get(), photoService);
        return controller.setup();
    }

    /** Creates each service that the app asked to start, as the system would. */
    @SuppressWarnings("unchecked")
    public static void createStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<Service> type = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            if (MusicPlayerService.class.equals(type) && MusicPlayerService.getInstance() != null) {
                continue;
            }
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
