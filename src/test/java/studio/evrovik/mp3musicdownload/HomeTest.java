/*
 * Drives the launcher activity under Robolectric from a freshly booted device per test and checks
 * what the home shows and starts. It covers counts built from stored preferences, the playlist
 * database and the media store; the play button and its icon against MusicPlayerService; the
 * Favourites and Recents lists opened from their tiles; download requests for promo icons from a
 * local HTTP server; and SupportService's call receiver and restart. Helpers build the activities
 * a screen asked for, read views, tap past a time guard, and poll the main looper while background
 * work finishes.
 */
package studio.evrovik.mp3musicdownload;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.service.MyCallReceiver;
import studio.evrovik.mp3musicdownload.service.SupportService;
import studio.evrovik.mp3musicdownload.util.DBAdapter;
import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: start and permission gate, play/pause, Favourites and Recents tiles, promo icons, support service. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Gson gson = new Gson();
    private Application context;

    /**
     * Runs before each test so process-wide state from an earlier test cannot leak in. A test that
     * needs permissions denied boots a second time.
     */
    @Before
    public void boot() throws Exception {
        Device.boot(true);
        context = Device.app();
    }

    @Test
    public void launcherShowsStoredStateAndScannedSongsAndStartsServices() throws Exception {
        // Three songs are added and the third file is then deleted, so the expected count of 2
        // shows a song whose file is gone is not counted.
        File alpha = MediaStoreStandIn.addSong("Alpha", "Ana", "Dawn", 1, 185000);
        File beta = MediaStoreStandIn.addSong("Beta", "Bo", "Water", 2, 242000);
        MediaStoreStandIn.addSong("Gamma", "Ana", "Dawn", 1, 201000).delete();
        // The same one-song JSON list serves as both favourites and recents, so both tiles expect
        // 1.
        String favourites = gson.toJson(Arrays.asList(song("Alpha", "Ana", alpha)));
        SharedPreferencesUtil.setFavouriteMusicData(context, favourites);
        SharedPreferencesUtil.setRecentMusicData(context, favourites);
        // The last-played song, not the first scanned, is what the home shows as current.
        SharedPreferencesUtil.setLastPlay(context, gson.toJson(song("Beta", "Bo", beta)));
        // One playlist name in the database gives the playlist count of 1.
        new DBAdapter(context).open().insertPlaylisname("Road");

        // start rather than launch: the services are only recorded as started, not created, so the
        // started intents can be compared in order.
        Activity home = Device.start().get();

        assertEquals("2 Songs", text(home, R.id.total_all_song));
        assertEquals("1 Songs", text(home, R.id.total_favourite));
        assertEquals("1 playlists", text(home, R.id.total_playlist));
        assertEquals("1 Songs", text(home, R.id.total_recent));
        assertEquals("Beta", text(home, R.id.txt_song_name));
        assertEquals("Bo", text(home, R.id.txt_singer));
        assertEquals(Arrays.asList(MusicPlayerService.class.getName(), SupportService.class.getName()), startedServices());

        // Another permission answer runs init again; no song is listed twice.
        home.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[1]);
        assertEquals("2 Songs", text(home, R.id.total_all_song));
    }

    @Test
    public void withoutPermissionsAsksAndWaitsThenStartsWhenGranted() throws Exception {
        // Boots again with the permissions denied, replacing the granted state from the boot
        // before each test.
        Device.boot(false);
        MediaStoreStandIn.addSong("Beta", "Bo", "Water", 2, 242000);
        // Beta is added first, yet Alpha is later shown as current, so with no last-played song
        // the current one is not simply the first added.
        MediaStoreStandIn.addSong("Alpha", "Ana", "Dawn", 1, 185000);
        Activity home = Device.start().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Three permissions are asked for. READ_EXTERNAL_STORAGE, though handled at boot, is not
        // among them.
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, READ_PHONE_STATE),
                Arrays.asList(asked.requestedPermissions));
        assertTrue(startedServices().isEmpty());
        // Nothing is scanned until access is given, so the count is still empty text.
        assertEquals("", text(home, R.id.total_all_song));

        // Grants on the shadow application before answering, so checks made after the callback
        // find the permissions held. The zero-filled results array means each one was granted.
        shadowOf(context).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);

        assertEquals("2 Songs", text(home, R.id.total_all_song));
        assertEquals("Alpha", text(home, R.id.txt_song_name));
        // Both services are started once access arrives.
        assertEquals(2, startedServices().size());
    }

    @Test
    public void homePlayButtonPlaysShownSongAndItsIconFollows() throws Exception {
        MediaStoreStandIn.addSong("Alpha", "Ana", "Dawn", 1, 185000);
        File beta = MediaStoreStandIn.addSong("Beta", "Bo", "Water", 2, 242000);
        // Makes Beta the shown song, so the play button has to play Beta rather than the first
        // scanned song.
        SharedPreferencesUtil.setLastPlay(context, gson.toJson(song("Beta", "Bo", beta)));
        // launch creates the started services, so getInstance returns the running player service.
        Activity home = Device.launch().get();
        MusicPlayerService service = MusicPlayerService.getInstance();

        tap(home, R.id.image_play);
        waitFor(service::isPlaying);
        // The media player's data source is compared with the file path in the form Robolectric
        // records it.
        assertEquals(DataSource.toDataSource(beta.getAbsolutePath()),
                shadowOf(service.getMediaPlayer()).getDataSource());
        assertEquals(R.drawable.ic_notifi_pause, icon(home, R.id.image_play));

        // A second tap pauses, and the icon goes back to play. It needs its own tap call so the
        // guard does not swallow it.
        tap(home, R.id.image_play);
        waitFor(() -> !service.isPlaying());
        assertEquals(R.drawable.ic_notifi_play, icon(home, R.id.image_play));
        // Robolectric's media controller never reaches the session's onPlay: read the notification the pause posts.
        View shown = shadowOf(service).getLastForegroundNotification().contentView.apply(context, new FrameLayout(context));
        // Beta in the notification shows the pause acted on the song the home displayed.
        assertEquals("Beta", ((TextView) shown.findViewById(R.id.status_bar_track_name)).getText().toString());
    }

    @Test
    public void favouritesTileListsSongFavouritedInPlayerSinceStart() throws Exception {
        MediaStoreStandIn.addSong("Alpha", "Ana", "Dawn", 1, 185000);
        MediaStoreStandIn.addSong("Beta", "Bo", "Water", 2, 242000);
        Activity home = Device.launch().get();
        // The top area opens the player screen for the current song with nothing played before it.
        home.findViewById(R.id.top_layout).performClick();
        // open builds the player that the home asked for, and its favourite button marks the
        // current song, Alpha.
        Activity player = open(home);
        player.findViewById(R.id.image_fav).performClick();

        home.findViewById(R.id.layout_favourite).performClick();
        // The player's intent was already consumed, so the next started activity is the Favourites
        // list.
        Activity list = open(home);
        assertEquals("Favourites", text(list, R.id.txt_title));
        assertEquals(Arrays.asList("Alpha"), rows(list));
    }

    @Test
    public void songChangesAreRecordedOnceThenListedAndCountedByTheHome() throws Exception {
        File alpha = MediaStoreStandIn.addSong("Alpha", "Ana", "Dawn", 1, 185000);
        MediaStoreStandIn.addSong("Beta", "Bo", "Water", 2, 242000);
        ActivityController<Activity> controller = Device.launch();
        Activity home = controller.get();

        // Starts playback. The next and previous broadcasts below move the player, and the home's
        // title follows each change.
        tap(home, R.id.image_play);
        context.sendBroadcast(new Intent("volume_booster_next"));
        waitFor(() -> text(home, R.id.txt_song_name).equals("Beta"));
        context.sendBroadcast(new Intent("volume_booster_pre"));
        waitFor(() -> text(home, R.id.txt_song_name).equals("Alpha"));
        // After next then previous, the last-played record points back at Alpha's file.
        assertEquals(alpha.getAbsolutePath(),
                gson.fromJson(SharedPreferencesUtil.getLastPlay(context), SongData.class).getPath());

        // Pausing and resuming makes the home read its counts again. Recents holds two songs
        // although Alpha played twice.
        controller.pause().resume();
        assertEquals("2 Songs", text(home, R.id.total_recent));
        home.findViewById(R.id.layout_recent).performClick();
        Activity list = open(home);
        assertEquals("Recents", text(list, R.id.txt_title));
        // Alpha is listed once though it played twice.
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(list));
    }

    @Test
    @Config(shadows = HomeTest.LegacyStorageRequest.class)
    public void promoIconsAreQueuedOnlyForListedAppsNotInstalled() throws Exception {
        // Each title joins a package name and an app name with an underscore. Only the first
        // package gets a launcher activity below.
        byte[] list = ("{\"photoset\":{\"photo\":[" + photo("com.example.installed_Installed", "11")
                + "," + photo("com.example.missing_Missing", "22") + "]}}").getBytes("UTF-8");
        // Port 0 lets the system pick a free port, read back below to build the photo service
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        // The server is stopped in finally so a failed assertion does not leave it bound.
        try {
            ComponentName launcher = new ComponentName("com.example.installed", "com.example.installed.Main");
            ShadowPackageManager packages = shadowOf(context.getPackageManager());
            // Registers a launcher activity for the first package so the app finds that app
            // installed.
            packages.addActivityIfNotPresent(launcher);
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(launcher, main);
            MediaStoreStandIn.addSong("Alpha", "Ana", "Dawn", 1, 185000);
            // Device.start writes this address into the activity's url field before the activity
            // is created.
            Device.photoService = "http://127.0.0.1:" + server.getAddress().getPort() + "/photos";

            Device.launch();
            ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
            // The photo list is fetched in the background, so the test polls until a download is
            // queued.
            waitFor(() -> downloads.getRequestCount() > 0);
            // Exactly one request: the icon of the installed app is skipped.
            assertEquals(1, downloads.getRequestCount());
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
            // The icon address is built from the second photo's farm, server, id and secret.
            assertEquals("https://farm1.staticflickr.com/s22/22_x22_s.jpg", request.getUri().toString());
            // The download is titled with the app name taken after the underscore.
            assertEquals("Missing.jpg", request.getTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void supportServiceKeepsCallReceiverAndIsStartedAgainWhenDestroyed() throws Exception {
        MediaStoreStandIn.addSong("Alpha", "Ana", "Dawn", 1, 185000);
        // start only records the started services. The second is SupportService, as the first test
        // shows, and its intent is reused to build the service by hand.
        Device.start();
        Intent start = shadowOf(context).getAllStartedServices().get(1);
        // Cleared so that the only service start recorded after destroy is the restart.
        shadowOf(context).clearStartedServices();
        // Receivers the home registered are counted first, so the check isolates the one the
        // service adds.
        int homeReceivers = callReceivers();
        ServiceController<SupportService> support = Robolectric.buildService(SupportService.class, start).create();
        assertEquals(homeReceivers + 1, callReceivers());

        // After destroy, the receiver count has to drop back, and SupportService has to be asked
        // to start again on the broadcast the service sends.
        support.destroy();
        // Runs the main looper's pending work, which delivers that broadcast.
        idle(0);
        assertEquals(homeReceivers, callReceivers());
        assertEquals(SupportService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    private int callReceivers() {
        int count = 0;
        // Counts only MyCallReceiver instances registered for the phone-state action.
        for (BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(new Intent("android.intent.action.PHONE_STATE"))) {
            count += receiver instanceof MyCallReceiver ? 1 : 0;
        }
        return count;
    }

    /**
     * Server and secret are derived from the id, so the expected icon address follows from it
     * alone: id 22 gives server s22 and secret x22.
     */
    private static String photo(String title, String id) {
        return "{\"title\":\"" + title + "\",\"farm\":\"1\",\"id\":\"" + id + "\",\"server\":\"s" + id
                + "\",\"secret\":\"x" + id + "\"}";
    }

    private static SongData song(String title, String artist, File file) {
        SongData song = new SongData();
        song.setTitle(title);
        song.setArtist(artist);
        song.setPath(file.getAbsolutePath());
        return song;
    }

    /**
     * Class names of every service start recorded since boot, in order, whether or not the service
     * was created.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(context).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the drawable was created from, so icons are compared by resource rather than
     * by bitmap.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a view past the screens' 500 ms guard (app code reads the real clock). */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // 600 ms clears the 500 ms guard with margin. idle then runs pending main-thread work
        // before the click.
        Thread.sleep(600);
        idle(0);
        activity.findViewById(id).performClick();
    }

    /** Builds the activity that the screen asked to start. */
    private static Activity open(Activity from) throws Exception {
        // Consumes the next started activity, so successive calls return screens in the order they
        // were asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through creation to resumed and visible, so its views can be
        // read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> rows(Activity list) {
        RecyclerView recycler = list.findViewById(R.id.all_song_recyclerview);
        // Nothing attaches the recycler to a window, so it is measured and laid out by hand at
        // 1000 by 2000 pixels. The height has to fit every row.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.txt_song_name)).getText().toString());
        }
        // Fails if the layout left rows unbound, so the returned titles are the whole list.
        assertEquals(recycler.getAdapter().getItemCount(), titles.size());
        return titles;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs what falls due. 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's background work (fades, Volley) finish and its results reach the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 20 ms real sleep and 100 ms of looper time, about two seconds of
        // real time, before the final check.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        // Checked once more so a condition met in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The device's download request for this app (targetSdk 27, so legacy external storage): any public
     * folder is made, as the framework does for such apps; Robolectric refuses all but the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolves the public folder under the current external storage and makes it if
            // absent.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + dir);
            }
            // Records the folder and sub-path through the parent shadow's helper and returns the
            // real request for chaining.
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
}
