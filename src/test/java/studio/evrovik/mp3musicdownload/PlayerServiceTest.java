/*
 * Drives a running MusicPlayerService under Robolectric. Before each test the device is booted,
 * the service's background tasks are set to run inline, and three songs are listed; Alpha and
 * Gamma share an artist and album. The play helper opens the home, taps its play button and then
 * makes the media session's play callback itself. The tests then exercise the service's skip,
 * completion, notification, session, focus, headset, call and effect paths. They check the
 * service's static player and Constant's queue position, advance the main looper with PlayerTest's
 * idle, and reach private service fields by reflection.
 */
package studio.evrovik.mp3musicdownload;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import studio.evrovik.mp3musicdownload.activity.MainActivity;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.Functions;
import studio.evrovik.mp3musicdownload.util.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static studio.evrovik.mp3musicdownload.PlayerTest.idle;
import static studio.evrovik.mp3musicdownload.PlayerTest.source;

/** Jobs 13-16: the running MusicPlayerService's rules, notification, session, interruptions, effects. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /**
     * songs[i] is the file that queue position i is expected to play, as assertPlaying compares
     * it.
     */
    private File[] songs = new File[3];
    private Activity home;
    /**
     * Taken from the service's static instance once the home has launched.
     */
    private MusicPlayerService service;

    @Before
    public void setUp() throws Exception {
        Device.boot(true);
        // The service's fades run at once; their ends are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Listed in this order, and the tests expect queue positions 0, 1 and 2 to be Alpha, Beta
        // and Gamma.
        songs[0] = MediaStoreStandIn.addSong("Alpha", "Ana Ray", "Dawn", 1, 185000);
        songs[1] = MediaStoreStandIn.addSong("Beta", "The Fords", "Water", 2, 242000);
        songs[2] = MediaStoreStandIn.addSong("Gamma", "Ana Ray", "Dawn", 1, 201000);
    }

    /** Launches the home and plays its top-bar song (the first) with the home's play button. */
    private void play() throws Exception {
        home = Device.launch().get();
        service = MusicPlayerService.getInstance();
        Thread.sleep(600); // the home's 500 ms tap guard reads the host's clock
        home.findViewById(R.id.image_play).performClick();
        // 1100 ms passes the one-second wait after the song starts, so the session's play request
        // has been made before the callback is called below.
        idle(1100);
        // A second after a song starts the service asks its media session to play; a device's
        // session calls the callback back, Robolectric's does not, so that call is made here.
        session().onPlay();
    }

    /** The callback that the service gave its media session. */
    private MediaSessionCompat.Callback session() throws Exception {
        // Looked up by name, so renaming this field in the service breaks every test that calls
        // session().
        Field callback = MusicPlayerService.class.getDeclaredField("mMediaSessionCallback");
        callback.setAccessible(true);
        return (MediaSessionCompat.Callback) callback.get(service);
    }

    private ShadowMediaPlayer player() {
        // The player is a static field of the service, so this shadows whichever player the
        // service holds at the moment of the call.
        return shadowOf(MusicPlayerService.mMediaPlayer);
    }

    private void assertPlaying(int song) {
        assertEquals(song, Constant.positionInAlbum);
        assertEquals(songs[song].getName() + " plays", source(songs[song]), player().getDataSource());
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // 10 ms of main-looper time lets the broadcast sent by the tapped button reach the
        // service.
        idle(10);
    }

    private boolean playing() {
        return MusicPlayerService.mMediaPlayer.isPlaying();
    }

    /** Next (or previous) from the service, as every next/previous button calls it. */
    private void skip(boolean next, int expected) {
        if (next) {
            service.clickNextMusic();
        } else {
            service.clickPreMusic();
        }
        idle(10);
        assertPlaying(expected);
    }

    @Test
    public void nextPreviousAndCompletionFollowWrapRepeatAndShuffle() throws Exception {
        play();
        assertPlaying(0);
        // From position 0, previous wraps to the last song (2), and next from 2 wraps back to 0.
        skip(false, 2);
        skip(true, 0);
        // With repeat on, next replays the current song once and clears repeat, so the following
        // next moves on to 1.
        Constant.repeate = true;
        skip(true, 0);
        assertFalse(Constant.repeate);
        skip(true, 1);
        // Previous also honours repeat: it replays song 1 once, and with repeat now cleared the
        // next previous goes to 0.
        Constant.repeate = true;
        skip(false, 1);
        skip(false, 0);

        // Without shuffle or repeat, completion advances from 0 to 1.
        service.onCompletion(MusicPlayerService.mMediaPlayer);
        assertPlaying(1);
        Constant.shuffle = true;
        Set<Integer> picked = new HashSet<>();
        // Thirty completions, each starting from position 0, must between them reach all three
        // positions; 0 is among them, so shuffle can pick the current song.
        for (int i = 0; i < 30; i++) {
            Constant.positionInAlbum = 0;
            service.onCompletion(MusicPlayerService.mMediaPlayer);
            picked.add(Constant.positionInAlbum);
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), picked);
        Constant.shuffle = false;
        // Completion at the last position (2) wraps to 0.
        Constant.positionInAlbum = 2;
        service.onCompletion(MusicPlayerService.mMediaPlayer);
        assertPlaying(0);
        // With isPlayingFirst false, completion only advances the position (here 0 to 1) and the
        // player keeps Alpha's data source.
        Constant.isPlayingFirst = false;
        service.onCompletion(MusicPlayerService.mMediaPlayer);
        assertEquals(1, Constant.positionInAlbum);
        assertEquals("no new song starts", source(songs[0]), player().getDataSource());
    }

    @Test
    public void timeAndPercentageConversions() {
        assertEquals("0:00", Utilities.milliSecondsToTimer(0));
        assertEquals("1:05", Utilities.milliSecondsToTimer(65000));
        // 1999 ms truncates to 1 s of 10 s, giving 10 %.
        assertEquals(10, Utilities.getProgressPercentage(1999, 10000));
        // A zero total gives 0 instead of dividing by zero.
        assertEquals(0, Utilities.getProgressPercentage(0, 0));
        // 185400 ms truncates to 185 s; 50 % of that is 92.5 s, truncated to 92 s and returned as
        // 92000 ms.
        assertEquals(92000, Utilities.progressToTimer(50, 185400));
        assertEquals("3:45", Functions.convertDuration(225000));
        assertEquals("3:05", Functions.convertDuration(185000));
    }

    @Test
    public void notificationControlsAndMediaSession() throws Exception {
        play();
        // The notification most recently passed to startForeground; its RemoteViews are inflated
        // here so that their buttons can be clicked.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View bar = notification.contentView.apply(Device.app(), null);
        assertEquals("Alpha", ((TextView) bar.findViewById(R.id.status_bar_track_name)).getText().toString());
        assertEquals("Ana Ray", ((TextView) bar.findViewById(R.id.status_bar_artist_name)).getText().toString());
        // Each button sends its broadcast to the running service.
        click(bar, R.id.status_bar_play);
        assertFalse(playing());
        // The same play button toggles, so a second tap resumes playback.
        click(bar, R.id.status_bar_play);
        assertTrue(playing());
        click(bar, R.id.status_bar_next);
        assertPlaying(1);
        click(notification.bigContentView.apply(Device.app(), null), R.id.status_bar_prev);
        assertPlaying(0);
        // Tapping the notification's body starts the home activity.
        click(bar, R.id.layout_notification);
        assertEquals(MainActivity.class.getName(),
                shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        click(bar, R.id.status_bar_collapse);
        // After 1100 ms the collapse button has paused the player and taken the service out of the
        // foreground.
        idle(1100);
        assertFalse(playing());
        assertTrue(shadowOf(service).isForegroundStopped());

        // Robolectric's media controller does not reach the session; its callback is called as the session would.
        MediaSessionCompat.Callback session = session();
        session.onPlay();
        idle(10);
        assertTrue(playing());
        session.onSkipToNext();
        idle(10);
        assertPlaying(1);
        session.onSkipToPrevious();
        idle(10);
        assertPlaying(0);
        session.onPause();
        idle(10);
        assertFalse(playing());

        // The next song takes 1.5 s to prepare, so the session's play comes while it prepares. On
        // a device a start() then is an error that skips the song; Robolectric's player starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs[1].getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(242000, 1500));
        // Pass 1500 ms to Beta's new media info: a nonzero preparation delay.
        skip(true, 1);
        idle(1100);
        session.onPlay();
        assertEquals(ShadowMediaPlayer.State.PREPARING, player().getState());
        // Together with the earlier 10 ms and 1100 ms, this passes Beta's 1500 ms preparation, so
        // the pending play takes effect.
        idle(1000);
        assertPlaying(1);
        assertTrue(playing());
    }

    @Test
    public void headsetPlayBeforeAnySong() throws Exception {
        // views is static; setting it to null makes the service run as if no notification had been
        // built yet.
        Field views = MusicPlayerService.class.getDeclaredField("views");
        views.setAccessible(true);
        views.set(null, null); // no notification yet, as in a new process
        home = Device.launch().get();
        service = MusicPlayerService.getInstance();
        // As on a device, a start() without a song is answered with an error.
        player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The test has no assertions, so it passes only if this play, with no song loaded, lets no
        // exception escape.
        session().onPlay();
        idle(10);
    }

    @Test
    public void focusHeadsetAndCallsPauseAndResume() throws Exception {
        play();
        // The listener from the service's latest focus request, called directly here as the system
        // would call it.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) home.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(10);
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1100);
        assertTrue(playing());
        // Ducking lowers the volume to 0.3 without pausing; the following gain brings it back to
        // 1.0 within 1100 ms.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.3f, player().getLeftVolume(), 0.01f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1100);
        assertEquals(1f, player().getLeftVolume(), 0.01f);
        assertTrue(playing());
        // A permanent loss pauses the player in the same way a transient loss does.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(10);
        assertFalse(playing());

        // Resumes play after the focus loss. A headset plug with state 1 keeps the song playing;
        // state 0 (unplugged) pauses it.
        service.clickPlayMusic();
        home.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(10);
        assertTrue(playing());
        home.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(10);
        assertFalse(playing());

        service.clickPlayMusic();
        TelephonyManager phone = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
        // The call state is changed through the shadow, which notifies the service's phone
        // listener: ringing pauses the player and idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(10);
        assertFalse(playing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(10);
        assertTrue(playing());

        // Started once more, then destroyed: nothing of it stays registered, running or held.
        MediaPlayer player = MusicPlayerService.mMediaPlayer;
        service.onStartCommand(null, 0, 2);
        service.onDestroy();
        // A ringing call after destroy must cause no exception.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(shadowOf(Device.app()).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
        assertFalse(shadowOf(Device.app()).hasReceiverForIntent(new Intent("volume_booster_play")));
        Field handler = MusicPlayerService.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        // mHandler is static, so it outlives the service; destroy must have removed the pending
        // time-update task.
        assertFalse(((Handler) handler.get(null)).hasCallbacks(service.mUpdateTimeTask));
        // END is the state Robolectric's player reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(service.getEqualizer());
        // The service itself is the focus listener, so it is the one that gave focus back.
        assertSame(service, shadowOf((AudioManager) home.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void savedSoundEffectsAreAppliedWhenThePlayerIsCreated() throws Exception {
        // The effect settings are saved as strings; "1" in turnON_OFEQUALIZER switches all the
        // effects on.
        SharedPreferences effects = Device.app().getSharedPreferences("VolumeBoosterProSharesPrefrencesUtil", Context.MODE_PRIVATE);
        effects.edit().putString("turnON_OFEQUALIZER", "1").putString("numnberProgressBassBooster", "500")
                .putString("numnberProgressVirtualize", "1000").putString("numberPresetReverb", "3").commit();
        Device.launch();
        service = MusicPlayerService.getInstance();
        assertTrue(service.getEqualizer().getEnabled());
        assertTrue(service.getmBassbooter().getEnabled());
        assertTrue(service.getmVirtualizer().getEnabled());
        assertTrue(service.getmReverb().getEnabled());
        // The service turns the saved 500 and 1000 into strengths that read back as 9 and 18.
        assertEquals(9, service.getmBassbooter().getRoundedStrength());
        assertEquals(18, service.getmVirtualizer().getRoundedStrength());
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, service.getmReverb().getPreset());

        effects.edit().putString("turnON_OFEQUALIZER", "0").commit();
        // A fresh service created while the switch is "0" builds all four effects disabled.
        service = Robolectric.buildService(MusicPlayerService.class).create().get();
        assertFalse(service.getEqualizer().getEnabled());
        assertFalse(service.getmBassbooter().getEnabled());
        assertFalse(service.getmVirtualizer().getEnabled());
        assertFalse(service.getmReverb().getEnabled());
    }
}
