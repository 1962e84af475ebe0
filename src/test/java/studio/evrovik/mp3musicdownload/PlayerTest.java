/*
 * Opens PlaySongActivity the way the home's top bar does. It checks what the player shows and what
 * its controls do to the service's player and to Constant's queue state. Before each test three
 * songs are listed. openPlayer plays the first song from the home, captures the intent the top bar
 * starts, and builds the activity from that intent. reopen rebuilds the activity from the same
 * intent, so it shows state stored in between. Bottom sheets and pager pages are found by their
 * fragment tags, and idle and source are shared with PlayerServiceTest.
 */
package studio.evrovik.mp3musicdownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import studio.evrovik.mp3musicdownload.activity.PlaySongActivity;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the player opened from the home's top bar, and its two pages. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private File alpha, beta;
    private PlaySongActivity player;
    /**
     * The intent the top bar started, kept so that reopen can build a fresh player from it any
     * number of times.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        Device.boot(true);
        // The service's fades run at once; their ends are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        alpha = MediaStoreStandIn.addSong("Alpha", "Ana Ray", "Dawn", 1, 185000);
        beta = MediaStoreStandIn.addSong("Beta", "The Fords", "Water", 2, 242000);
        MediaStoreStandIn.addSong("Gamma", "Ana Ray", "Dawn", 1, 201000);
    }

    /** Launches the home, plays its top-bar song with its play button and opens the player from the top bar. */
    private void openPlayer() throws Exception {
        Activity home = Device.launch().get();
        Thread.sleep(600); // the home's 500 ms tap guard reads the host's clock
        home.findViewById(R.id.image_play).performClick();
        idle(100);
        home.findViewById(R.id.top_layout).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it is stored here
        // for reopen.
        opened = shadowOf(home).getNextStartedActivity();
        reopen();
    }

    private void reopen() {
        // Each build is a new activity attached to the same running service and queue.
        player = Robolectric.buildActivity(PlaySongActivity.class, opened).setup().get();
        idle(600);
    }

    static void idle(long ms) {
        // Runs the main looper's tasks that fall due within ms and advances its clock. Callers
        // pick a length that passes a delay they wait for, such as 1100 ms for a one-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int icon(View image) {
        // Returns the resource id the drawable was created from, so icons are compared with
        // R.drawable values.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private int icon(int id) {
        return icon(player.findViewById(id));
    }

    private static DataSource playing() {
        return shadowOf(MusicPlayerService.mMediaPlayer).getDataSource();
    }

    static DataSource source(File song) {
        return DataSource.toDataSource(song.getAbsolutePath());
    }

    /** The newest bottom sheet's content. */
    private View sheet() {
        // The idle lets a sheet that was just shown be added to the fragment manager before the
        // lookup.
        idle(10);
        // Every sheet uses the tag BottomDialog, and the lookup returns the most recently added
        // one.
        return ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("BottomDialog"))
                .getDialog().findViewById(android.R.id.content);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle(10);
    }

    private void tap(int id) {
        tap(player.getWindow().getDecorView(), id);
    }

    /** The pager's page: 0 the queue, 1 the visualizer. */
    private View page(int position) {
        return player.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.play_song_viepager + ":" + position).getView();
    }

    @Test
    public void playerShowsTheSongAndItsControlsWork() throws Exception {
        openPlayer();
        // A normal open sets the play icon, the song's info and the opening page.
        assertEquals("Alpha", text(R.id.txt_song_name));
        assertEquals("Ana Ray", text(R.id.txt_artist_name));
        // Alpha's 185000 ms shows as 3:05.
        assertEquals("3:05", text(R.id.txt_total_duration));
        // The pause icon means the song is playing.
        assertEquals(R.drawable.pause, icon(R.id.image_play));
        assertEquals(R.drawable.favorite, icon(R.id.image_fav));
        assertEquals(R.drawable.all, icon(R.id.image_repeat));
        // The pager opens on page 1, the visualizer.
        assertEquals(1, ((ViewPager) player.findViewById(R.id.play_song_viepager)).getCurrentItem());

        idle(3000);
        // After 3000 ms of playback, the timer task shows 0:03.
        assertEquals("0:03", text(R.id.txt_current_duration));
        SeekBar seek = player.findViewById(R.id.seekbar_song_duration);
        // 50 % of 185000 ms seeks to 92000 ms (185 s × 50 / 100, truncated), which is checked as
        // 92 s.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(10);
        assertEquals(92, MusicPlayerService.mMediaPlayer.getCurrentPosition() / 1000);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The stream volume is set before reopen so that the new activity reads it into its volume
        // bar.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        reopen();
        SeekBar volume = player.findViewById(R.id.seekbar_volume);
        assertEquals(5, volume.getProgress());
        // Each volume key is consumed and moves both the bar and the stream by one step: 5 up to
        // 6, then two downs to 4.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertEquals(6, volume.getProgress());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Starting from all, taps cycle the icon through shuffle and repeat and back to all; at
        // all, neither flag is set.
        for (int mode : new int[]{R.drawable.shuffle, R.drawable.repeat, R.drawable.all}) {
            tap(R.id.image_repeat);
            assertEquals(mode, icon(R.id.image_repeat));
        }
        assertFalse(Constant.shuffle || Constant.repeate);

        tap(R.id.image_next);
        idle(10);
        assertEquals("Beta", text(R.id.txt_song_name));
        // Beta's 242000 ms shows as 4:02.
        assertEquals("4:02", text(R.id.txt_total_duration));
        assertEquals("Beta plays", source(beta), playing());
        tap(R.id.image_pre);
        idle(10);
        assertEquals("Alpha", text(R.id.txt_song_name));
        assertEquals("Alpha plays", source(alpha), playing());
    }

    @Test
    public void storedFavouriteShowsTheFilledHeartAndTheFirstTapRemovesIt() throws Exception {
        openPlayer();
        tap(R.id.image_fav);
        // The favourites come back as a string that holds each path and reads "[]" when it is
        // empty.
        assertTrue(SharedPreferencesUtil.getFavouriteMusicData(player).contains(alpha.getAbsolutePath()));
        // The stored copy is found by path (SongData equality).
        reopen();
        assertEquals(R.drawable.favorite_fill, icon(R.id.image_fav));
        tap(R.id.image_fav);
        assertEquals(R.drawable.favorite, icon(R.id.image_fav));
        assertEquals("[]", SharedPreferencesUtil.getFavouriteMusicData(player));
    }

    @Test
    public void visualizerPageShowsArtAndBarsAndItsMenuDeletesTheSong() throws Exception {
        openPlayer();
        tap(R.id.image_fav);
        View page = page(1);
        assertEquals(R.drawable.disk_player, icon(page.findViewById(R.id.circle_imageview)));
        View bars = page.findViewById(R.id.circle_visualizer);
        // The visualizer view's private field, read by its name.
        Field capture = bars.getClass().getDeclaredField("visualizer");
        capture.setAccessible(true);
        assertTrue(((Visualizer) capture.get(bars)).getEnabled());

        tap(page, R.id.create_playlist);
        assertEquals("Create new Playlist", ((TextView) sheet().findViewById(R.id.txt_playlist_name)).getText().toString());

        tap(page, R.id.menu_image);
        // For the song shown by the player, the menu hides its add-to-playlist row.
        assertEquals(View.GONE, sheet().findViewById(R.id.add_to_playlist).getVisibility());
        tap(sheet(), R.id.song_detail);
        assertEquals("Alpha", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        tap(page, R.id.menu_image);
        // The menu's delete row opens the confirm sheet, whose button deletes.
        tap(sheet(), R.id.delete_song_file);
        tap(sheet(), R.id.btn_delete);
        // The delete removes the file, shrinks the queue from 3 songs to 2, and drops the song
        // from the favourites added at the start of this test.
        assertFalse(alpha.exists());
        assertEquals(2, Constant.mListSongPlaylist.size());
        assertEquals("[]", SharedPreferencesUtil.getFavouriteMusicData(player));
    }

    @Test
    public void queuePageRowPlaysAndItsMenuDeletesTheSong() throws Exception {
        openPlayer();
        RecyclerView queue = page(0).findViewById(R.id.all_song_recyclerview);
        assertEquals(3, queue.getAdapter().getItemCount());
        // Row 1 is Beta, so tapping it switches both the player screen and the data source to
        // Beta.
        queue.getChildAt(1).performClick();
        idle(10);
        assertEquals("Beta", text(R.id.txt_song_name));
        assertEquals("Beta plays", source(beta), playing());
        tap(R.id.image_next);
        idle(400);
        assertEquals("Gamma", text(R.id.txt_song_name));
        queue.getChildAt(1).performClick(); // the row plays again
        idle(10);
        assertEquals(source(beta), playing());

        // The menu's details and add-to-playlist rows act on the row's song.
        tap(queue.getChildAt(0), R.id.menu_image);
        tap(sheet(), R.id.song_detail);
        assertEquals("Alpha", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        tap(queue.getChildAt(0), R.id.menu_image);
        tap(sheet(), R.id.add_to_playlist);
        // SongMenuTest's helpers create the playlist Road from the chooser; afterwards it must
        // hold only Alpha's path.
        SongMenuTest.save(SongMenuTest.pick(player, "Create new Playlist"), "Road");
        assertEquals(SongMenuTest.paths(alpha), SongMenuTest.songsIn("Road"));

        tap(queue.getChildAt(0), R.id.menu_image);
        // The menu's delete row opens the confirm sheet, whose button deletes.
        tap(sheet(), R.id.delete_song_file);
        tap(sheet(), R.id.btn_delete);
        assertFalse(alpha.exists());
        assertEquals(2, queue.getAdapter().getItemCount());
        // With Alpha gone, Beta moves up to row 0.
        assertEquals("Beta", ((TextView) queue.getChildAt(0).findViewById(R.id.txt_song_name)).getText().toString());

        // Once the queue is shorter than the stored position, favourite does nothing.
        queue.getChildAt(1).performClick();
        // Row 1 is now Gamma, at position 1. Deleting it leaves only Beta, so the stored position
        // 1 is past the end of the queue.
        idle(10);
        tap(queue.getChildAt(1), R.id.menu_image);
        tap(sheet(), R.id.delete_song_file);
        tap(sheet(), R.id.btn_delete);
        tap(R.id.image_fav);
        assertEquals("[]", SharedPreferencesUtil.getFavouriteMusicData(player));
    }
}
