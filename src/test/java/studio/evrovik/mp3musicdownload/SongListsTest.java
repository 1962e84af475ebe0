/*
 * Drives the song list screens and the search under Robolectric, on a device that threeSongs seeds
 * with three audio files whose titles, albums and durations the assertions depend on. Each test
 * walks from the home screen into a screen with tap and open, reads rows through row, and checks
 * which file the shared MusicPlayerService media player was given by comparing playing with
 * source. Background tasks run inline, and the main looper moves only when idle, afterTapGuard or
 * waitFor advance it. The static helpers are also used by SongMenuTest through a static import, so
 * changing them changes both test classes.
 */
package studio.evrovik.mp3musicdownload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.function.*;

import studio.evrovik.mp3musicdownload.activity.*;
import studio.evrovik.mp3musicdownload.fragment.*;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 11: the song lists and the search, started from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SongListsTest {

    /**
     * Set by setUp in seed order: morning is index 0, river index 1 and city index 2.
     */
    File morning, river, city;

    @Before
    public void setUp() throws Exception {
        File[] songs = threeSongs();
        morning = songs[0];
        river = songs[1];
        city = songs[2];
    }

    /** A fresh device with three songs: two by Ana Ray on Dawn, one by The Fords on Water. */
    static File[] threeSongs() throws Exception {
        Device.boot(true);
        // Running every AsyncTask on the calling thread makes the app's scans finish before the
        // next line, so assertions need no extra waiting for background work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The durations are in milliseconds; 242000 ms for the second song is what SongMenuTest
        // expects to see as "4:02 min".
        return new File[]{MediaStoreStandIn.addSong("Morning Light", "Ana Ray", "Dawn", 1, 185000),
                MediaStoreStandIn.addSong("River Song", "The Fords", "Water", 2, 242000),
                MediaStoreStandIn.addSong("City Nights", "Ana Ray", "Dawn", 1, 201000)};
    }

    @Test
    public void allSongsTabs() throws Exception {
        AllSongActivity all = allSongs();

        View songs = tab(all, AllSongFragment.class);
        assertEquals("Total 3", text(songs, R.id.total_song));
        // The Songs tab lists by title: row 0 is City Nights, row 1 Morning Light and row 2 River
        // Song, and the clicks below rely on this order.
        assertEquals("City Nights", text(row(songs, 0), R.id.txt_song_name));
        // Without this wait the shuffle tap could fall inside the 500 ms window of the previous
        // tap and be dropped.
        afterTapGuard();
        tap(songs, R.id.shuffle_layout);
        assertEquals(source(city), playing());
        assertStarted(all, PlaySongActivity.class);
        row(songs, 1).performClick();
        assertEquals(source(morning), playing());
        // A row tapped again after the player moved on plays again.
        row(songs, 2).performClick();
        // Trace: row 2 starts River Song, next moves to City Nights, and tapping row 2 again must
        // return to River Song, because the current song is no longer that row.
        tap(all, R.id.image_next);
        // Lets the player's posted work run, so the song started by next is in place before it is
        // checked.
        idle();
        assertEquals(source(city), playing());
        row(songs, 2).performClick();
        assertEquals(source(river), playing());

        View artists = tab(all, ArtistFragment.class);
        assertEquals("Ana Ray", text(row(artists, 0), R.id.txt_artist_name));
        // Row 0 is the artist with two songs, so the count reads "2 Song".
        assertEquals("2 Song", text(row(artists, 0), R.id.txt_total_song));
        row(artists, 0).performClick();
        assertList(open(all, FolderSongActivity.class), "Ana Ray", "Total 2");

        View albums = tab(all, AlbumsFragment.class);
        // Album rows come as Dawn then Water, so row 1 is the one-song album.
        assertEquals("Water", text(row(albums, 1), R.id.txt_artist_name));
        row(albums, 1).performClick();
        assertList(open(all, FolderSongActivity.class), "Water", "Total 1");

        View folders = tab(all, FoldersFragment.class);
        // Checks the folder table directly: exactly one stored row for this song's path.
        assertEquals(1, folderRows(river));
        assertEquals("Dawn", text(row(folders, 0), R.id.txt_artist_name));
        assertEquals("2 Song", text(row(folders, 0), R.id.txt_no_song));
        row(folders, 0).performClick();
        assertList(open(all, FolderSongActivity.class), "Dawn", "Total 2");
    }

    @Test
    public void songList() throws Exception {
        AllSongActivity all = allSongs();
        // Album row 0 is Dawn, which holds Morning Light and City Nights.
        row(tab(all, AlbumsFragment.class), 0).performClick();
        FolderSongActivity list = open(all, FolderSongActivity.class);
        View rows = list.getWindow().getDecorView();
        assertList(list, "Dawn", "Total 2");
        assertEquals("Morning Light", text(row(rows, 0), R.id.txt_song_name));
        afterTapGuard();
        tap(list, R.id.image_play); // the first play shows this list's song
        idle();
        assertEquals(source(morning), playing());
        assertEquals("Morning Light", text(list, R.id.txt_currnt_song_name));

        // Row 1 of this two-song list is City Nights.
        row(rows, 1).performClick();
        idle();
        assertEquals(source(city), playing());
        // From the last of the two songs, next wraps to the first, Morning Light.
        tap(list, R.id.image_next);
        idle();
        assertEquals(source(morning), playing());
        row(rows, 1).performClick(); // the same row plays again
        idle();
        assertEquals(source(city), playing());
        tap(menu(list, rows, 0), R.id.delete_song_file); // the player still shows the playing song
        tap(sheet(list), R.id.btn_delete);
        // The play bar opens the player screen, which must show the song still playing after the
        // delete.
        tap(list, R.id.layout_play);
        assertEquals("City Nights", text(open(list, PlaySongActivity.class), R.id.txt_song_name));
        assertTrue(MusicPlayerService.getInstance().isPlaying());
        assertEquals("City Nights", text(list, R.id.txt_currnt_song_name));
        // The icon matches the player state: pause while playing.
        assertIcon(R.drawable.pause, list);

        // The guard is needed again because the previous play tap was under 500 ms ago.
        afterTapGuard();
        tap(list, R.id.image_play);
        idle();
        assertFalse(MusicPlayerService.getInstance().isPlaying());
        assertIcon(R.drawable.play, list);

        afterTapGuard();
        // Shuffle sets the global flag, starts playback and opens the player screen.
        tap(list, R.id.layout_shuffle);
        idle();
        assertTrue(Constant.shuffle);
        assertTrue(MusicPlayerService.getInstance().isPlaying());
        assertStarted(list, PlaySongActivity.class);
        tap(list, R.id.layout_play);
        assertStarted(list, PlaySongActivity.class);
    }

    /** Also: the menu acts on the shown result. */
    @Test
    public void search() throws Exception {
        Activity home = Device.launch().get();
        tap(home, R.id.image_search);
        SearchActivity search = open(home, SearchActivity.class);
        RecyclerView results = search.findViewById(R.id.recylerview_search);
        EditText field = search.findViewById(R.id.edt_search);

        // Upper case input still finds River Song, so the match ignores case.
        field.setText("RIVER");
        // Results arrive after looper work, so the test polls instead of reading the count at
        // once.
        waitFor(() -> count(results) == 1);
        assertEquals("River Song", text(row(results, 0), R.id.txt_song_name));
        tap(menu(search, results, 0), R.id.share);
        // Share starts a chooser whose wrapped intent carries the song's Uri as its stream extra.
        Intent chooser = shadowOf(search.getApplication()).getNextStartedActivity();
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.getPath().endsWith("/River Song.mp3"));
        tap(menu(search, results, 0), R.id.song_detail);
        assertEquals("River Song", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout), R.id.text));
        tap(menu(search, results, 0), R.id.add_to_playlist);
        // The add-to-playlist flow is driven with SongMenuTest's helpers, so the search menu is
        // held to the same rules as the Songs tab menu.
        SongMenuTest.save(SongMenuTest.pick(search, "Create new Playlist"), "Road");
        assertEquals(SongMenuTest.paths(river), SongMenuTest.songsIn("Road"));

        row(results, 0).performClick();
        assertEquals(source(river), playing());
        field.setText("NIGHTS"); // the same row is now another song
        waitFor(() -> count(results) == 1);
        row(results, 0).performClick();
        assertEquals(source(city), playing());

        // An empty query shows all three songs again.
        field.setText("");
        waitFor(() -> count(results) == 3);
    }

    static void idle() {
        // Runs every task posted to the paused main looper within the next 1100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The screens drop a play or shuffle tap within 500 ms (wall clock) of the one before. */
    static void afterTapGuard() throws InterruptedException {
        // The guard uses wall-clock time, which idling the looper does not advance, so the thread
        // really sleeps a little past 500 ms.
        Thread.sleep(510);
        idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart, about two seconds, draining the looper between
        // checks.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the last round fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** Home, then the All-songs tile. */
    static AllSongActivity allSongs() throws Exception {
        Activity home = Device.launch().get();
        tap(home, R.id.layout_all_song);
        return open(home, AllSongActivity.class);
    }

    /**
     * Takes the next intent the source activity started, which consumes it, so a later open or
     * assertStarted sees the following one.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes its extras to the new screen; setup takes it
        // through create, start and resume.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Also consumes the started intent, like open.
     */
    static void assertStarted(Activity from, Class<?> type) {
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Root must be an Activity or a View; any other type throws ClassCastException.
     */
    static void tap(Object root, int id) {
        (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id)).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void assertList(Activity list, String title, String total) {
        assertEquals(title, text(list, R.id.txt_title));
        assertEquals(total, text(list, R.id.total_song));
    }

    static void assertIcon(int drawable, Activity activity) {
        ImageView icon = activity.findViewById(R.id.image_play);
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Returns the view of the first attached fragment of that type and fails the test if none is
     * attached.
     */
    static View tab(AppCompatActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type + " not shown");
    }

    static RecyclerView list(View view) {
        // A RecyclerView is used as is; otherwise the song list is looked up by id inside the
        // given view.
        return view instanceof RecyclerView ? (RecyclerView) view : view.findViewById(R.id.all_song_recyclerview);
    }

    static int count(View view) {
        return list(view).getAdapter().getItemCount();
    }

    /**
     * A fixed 1080 by 4000 pixel layout binds enough rows for these lists; without it no view
     * holders exist and row finds nothing.
     */
    static void layout(View v) {
        idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    static View row(View view, int position) {
        layout(list(view));
        // A position that was not laid out gives a null holder, and the test then fails with
        // NullPointerException.
        return list(view).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a song row's menu button and returns the sheet it opens. */
    static View menu(AppCompatActivity activity, View list, int position) {
        tap(row(list, position), R.id.menu_image);
        return sheet(activity);
    }

    static View sheet(AppCompatActivity activity) {
        // Idling first lets the bottom sheet's fragment commit run so it can be found by its tag.
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomDialog")).getView();
    }

    /** Column col of each row that the query finds in the app's database. */
    static List<String> column(Function<DBAdapter, Cursor> query, int col) {
        // Opens its own database connection and closes both it and the cursor before returning.
        DBAdapter db = new DBAdapter(Device.app()).open();
        List<String> values = new ArrayList<>();
        Cursor c = query.apply(db);
        // An empty cursor makes moveToFirst false, so the list is empty rather than an error.
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) values.add(c.getString(col));
        c.close();
        db.close();
        return values;
    }

    static int folderRows(File song) {
        // Counts the folder table's rows for the path; 0 means the song has left the folders.
        return column(db -> db.getFolderSong(song.getAbsolutePath()), 6).size();
    }

    static DataSource source(File song) {
        return DataSource.toDataSource(song.getAbsolutePath());
    }

    static DataSource playing() {
        // Reads the data source last given to the service's MediaPlayer through its shadow.
        return shadowOf(MusicPlayerService.getInstance().getMediaPlayer()).getDataSource();
    }
}
