/*
 * Plays songs from the shared playlist in Constant.mListSongPlaylist, at index
 * Constant.positionInAlbum, through one static MediaPlayer that other classes reach via
 * getInstance and the static fields. playSong resets the player, rebuilds the notification and
 * prepares asynchronously. onPrepared then starts playback and a 100 ms progress chain that posts
 * time updates over EventBus. Commands come from the media session callback, notification-button
 * broadcasts, headset unplugging, call state and audio focus, and most of them end in playMedia or
 * pauseMedia. Those two fade the volume in 0.1 steps every 30 ms on a thread pool. onCreate must
 * run first, since it creates the player, its effects and the session that onDestroy releases.
 */
package studio.evrovik.mp3musicdownload.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.activity.MainActivity;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.FileUtil;
import studio.evrovik.mp3musicdownload.util.ImusicQueryFromMediaStore;
import studio.evrovik.mp3musicdownload.util.MessageEvent;
import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;
import studio.evrovik.mp3musicdownload.util.ToastUtil;
import studio.evrovik.mp3musicdownload.util.Utilities;

/**
 * Serves as every MediaPlayer listener and as the audio focus listener, so player events and focus
 * changes all arrive in the methods below.
 */
public class MusicPlayerService extends MediaBrowserServiceCompat
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener {

    public static String TAG = "MusicPlayerService";

    /**
     * Set when a transient focus loss paused playback; the next focus gain resumes after one
     * second and clears it, but only if the player is not already playing.
     */
    private boolean isAudioLostTransient;
    /**
     * Set by a duck, a transient loss that lets playback continue quietly; the next gain clears
     * it, restores full volume and skips the toggle branch.
     */
    private boolean isNewNotifySound = false;
    /**
     * True only while a ringing or active call has paused playback, so an idle call state resumes
     * only the playback that the call paused, not playback the user stopped.
     */
    private boolean isPausedInCall = false;
    /**
     * Set from prepareAsync until onPrepared, which starts the player itself.
     */
    private boolean isPreparing = false;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Registered in onCreate for headset plug broadcasts and unregistered in onDestroy.
     */
    private BroadcastReceiver headsetReceiver = new HeadsetReceiver();
    /**
     * Stays 1 until an unplug is seen, then 0 until a plug; HeadsetReceiver pauses on every
     * broadcast that arrives while it is 0.
     */
    private int headsetSwitch = 1;

    /**
     * Static like the player, so screens can adjust them through the getters; createMedia builds
     * each one on the player's audio session and onDestroy releases it.
     */
    public static BassBoost mBassbooter = null;
    /**
     * Remade by showNotification for each song; the play and pause paths swap only the play button
     * icon on them and then show the notification again.
     */
    static RemoteViews views;
    static RemoteViews bigViews;

    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCallback();
    public static MediaPlayer mMediaPlayer;

    public static MusicPlayerService mPlayListControlService;
    public static Equalizer mEqualizer;
    /**
     * Notification for API 16 and newer, shown through startForeground with id 500; status1 is the
     * builder used instead on older versions.
     */
    Notification status;
    NotificationCompat.Builder status1;

    private MediaSessionCompat mMediaSessionCompat;
    public static NotificationManager notificationmanager;
    SharedPreferencesUtil sPre;
    /**
     * Id for the posts and cancels on the older notification path; the foreground path uses 500
     * instead.
     */
    public static final int STATUS_BAR_NOTIFICATION = 10000;
    public static PresetReverb mReverb;


    public SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Receives transport controls from the session: the lock screen, media buttons, and the
     * delayed play and pause calls that this service posts to keep the session state in step.
     */
    class MediaSessionCallback extends MediaSessionCompat.Callback {
        static final String TAG = "MediaSession";

        @Override
        public void onPlay() {
            super.onPlay();
            // If focus is not granted nothing changes: the session stays inactive and the player
            // keeps its current state.
            if (successfullyRetrievedAudioFocus()) {
                mMediaSessionCompat.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                // A song that is still preparing is started by onPrepared.
                if (!mMediaPlayer.isPlaying() && !isPreparing) {
                    playMedia(false);
                    EventBus.getDefault().post(new MessageEvent(Constant.ACTION_PLAY));
                }
                // The notification views stay null until the first song, so there is no
                // notification to update yet.
                if (views == null) {
                    return;
                }
                views.setImageViewResource(R.id.status_bar_play,R.drawable.ic_notifi_pause);
                bigViews.setImageViewResource(R.id.status_bar_play,R.drawable.ic_notifi_pause);
                // On API 16 and above, startForeground with the same id replaces the shown
                // notification and keeps the service in the foreground; older versions post the
                // builder again.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                    startForeground(500,status);
                }else{
                    notificationmanager.notify(STATUS_BAR_NOTIFICATION,status1.build());
                }

            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Any exception, such as the notification views still being null before the first
            // song, is printed instead of thrown.
            try {
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                // When this follows a direct pauseMedia, the fade has already ended within the
                // one-second delay, so only the state and the icon change here.
                if (mMediaPlayer.isPlaying()) {
                    pauseMedia();
                    EventBus.getDefault().post(new MessageEvent(Constant.ACTION_PAUSE));
                }
                views.setImageViewResource(R.id.status_bar_play,R.drawable.ic_notifi_play);
                bigViews.setImageViewResource(R.id.status_bar_play,R.drawable.ic_notifi_play);
                // After the close button, the delayed session pause lands here; skipping the
                // re-show keeps the removed notification gone, and the flag is cleared for the
                // next pause.
                if(!clickCloseNotifi){
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                        startForeground(500,status);
                    }else{
                        notificationmanager.notify(STATUS_BAR_NOTIFICATION,status1.build());
                    }
                }
                clickCloseNotifi = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onSkipToNext() {
            // Uses the same fade and index rules as the notification's next button.
            clickNextMusic();
        }

        @Override
        public void onSkipToPrevious() {
            clickPreMusic();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Ends the service; onDestroy releases the session, the effects and the player.
            MusicPlayerService.this.stopSelf();
        }
    }

    /**
     * Bit mask of the controls that the lock screen and other controllers may offer;
     * setMediaPlaybackState attaches it to every state it publishes.
     */
    private long getAvailablePlayerLockScreenActions() {
        return PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_PLAY_PAUSE;
    }

    /**
     * A null root makes the browser service refuse connecting browser clients, so controllers work
     * through the session token instead.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    /**
     * Order matters: createMedia makes the player that the session callback uses, and each
     * receiver registered here is unregistered in onDestroy.
     */
    public void onCreate() {
        super.onCreate();
        sPre = new SharedPreferencesUtil();
        // Published for getInstance, so other classes can call into the running service.
        mPlayListControlService = this;
        createMedia();
        initMediaSession();
        try {
            // The check avoids the EventBusException that EventBus throws when the same subscriber
            // is registered twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }

        // The headset broadcast is sticky, so registering delivers the current state at once; an
        // unplugged state then changes nothing, because HeadsetReceiver starts disconnected and
        // headsetSwitch starts at 1.
        registerReceiver(this.headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // These actions are sent by the notification buttons that showNotification wires up.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_CLOSE_NOTIFICATION);
        intentFilter.addAction(Constant.ACTION_PRE);
        intentFilter.addAction(Constant.ACTION_PLAY);
        intentFilter.addAction(Constant.ACTION_PAUSE);
        intentFilter.addAction(Constant.ACTION_NEXT);
        intentFilter.addAction(Constant.ACTION_CLICK_NOTIFICATION);
        registerReceiver(ControllPlayerReceiver, intentFilter);

    }

    public PresetReverb getmReverb() {
        return mReverb;
    }

    /**
     * Returns the instance set in onCreate, or null if the service has not been created.
     */
    public static MusicPlayerService getInstance() {
        return mPlayListControlService;
    }


    @Subscribe
    public void getEventBus(MessageEvent messageEvent) {
        String action = messageEvent.getMessage();
        Integer success = -1;
        switch (action) {
            case Constant.ACTION_START_CHANGE_SEEKBAR:
                success = 0;
                break;
            case Constant.ACTION_STOP_CHANGE_SEEKBAR:
                success = 1;
                break;
        }
    }

    /**
     * Stops every input first (EventBus, the receivers, the call listener, the progress chain and
     * audio focus), so no callback reaches the player after it is released at the end.
     */
    public void onDestroy() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(ControllPlayerReceiver);
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Ends the UpdateTimeTask chain, which otherwise keeps rescheduling itself on the static
        // handler.
        mHandler.removeCallbacks(mUpdateTimeTask);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);

        if (mMediaSessionCompat != null) {
            mMediaSessionCompat.release();
            mMediaSessionCompat = null;
        }

        // The effects are released while the player whose session they use still exists; each one
        // is set to null, so the static getters return null afterwards.
        if (mReverb != null) {
            mReverb.release();
            mReverb = null;
        }


        if (mBassbooter != null) {
            mBassbooter.release();
            mBassbooter = null;
        }
        if (mVirtualizer != null) {
            mVirtualizer.release();
            mVirtualizer = null;
        }
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
        // Newer versions pause and drop the foreground notification; older ones call
        // closeNotification, which cancels the posted notification and also pauses.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            mMediaPlayer.pause();
            stopForeground(true);
        }else{
            closeNotification();
        }
        mMediaPlayer.release();
        mMediaPlayer = null;
        notificationmanager = null;

        Constant.positionInAlbum = -1;
        super.onDestroy();
    }


    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public Equalizer getEqualizer() {
        return mEqualizer;
    }

    /**
     * Handles the notification buttons; each action runs the same method as its session
     * counterpart, and a state exception from the player is printed.
     */
    public BroadcastReceiver ControllPlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(Constant.ACTION_PLAY)) {
                    clickPlayMusic();
                } else if (intent.getAction().equals(Constant.ACTION_NEXT)) {
                    clickNextMusic();
                } else if (intent.getAction().equals(Constant.ACTION_PRE)) {
                    clickPreMusic();
                } else if (intent.getAction().equals(Constant.ACTION_CLOSE_NOTIFICATION)) {
                    // Close pauses at once with a fade and tells screens; one second later it
                    // pauses through the session so the session state reads paused, and
                    // clickCloseNotifi stops that delayed onPause from showing the notification
                    // again.
                    pauseMedia();
                    EventBus.getDefault().post(new MessageEvent(Constant.ACTION_PAUSE));
                    clickCloseNotifi = true;
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMediaSessionCompat.getController().getTransportControls().pause();
                        }
                    }, 1000);
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                        stopForeground(true);
                    }else{
                        closeNotification();
                    }
                    // The next showNotification fetches the manager again before using it.
                    notificationmanager = null;

                }
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Set only by the close button and cleared by the next onPause.
     */
    public boolean clickCloseNotifi = false;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        try {
            // Each start replaces the call listener, so repeated startService calls never leave
            // two listeners that pause and resume together.
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Only one listener is kept: the one from the previous start is removed first.
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Idle resumes only playback that a call paused; ringing and off-hook both
                    // pause playback and mark it.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (mMediaPlayer != null && isPausedInCall) {
                                isPausedInCall = false;
                                playMedia(false);
                            }
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (mMediaPlayer.isPlaying()) {
                                pauseMedia();
                                isPausedInCall = true;
                            }
                            break;
                    }
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onStart(intent, startId);
        // Asks the system to recreate the service after it is killed, without a guarantee that
        // onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Static and built without a looper argument, so it posts to the looper of the thread that
     * loads the class; the progress chain and the focus-resume delay both run on it.
     */
    private static final Handler mHandler = new Handler();

    public Runnable mUpdateTimeTask = new UpdateTimeTask();

    /**
     * Starts the chain after 100 ms; onPrepared calls this once per prepared song, and playSong
     * removes any pending run before the next song.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    public BassBoost getmBassbooter() {
        return mBassbooter;
    }

    /**
     * Builds a player with this service as every listener, creates the four effects at priority 0
     * on its audio session and applies the stored settings; a failure after the player exists
     * silently stops the rest of the setup.
     */
    public void createMedia() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
            mBassbooter = new BassBoost(0, mMediaPlayer.getAudioSessionId());
            mVirtualizer = new Virtualizer(0, mMediaPlayer.getAudioSessionId());

            sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
            mReverb = new PresetReverb(0, mMediaPlayer.getAudioSessionId());


            // Effect errors caught below are printed, and the player itself stays usable.
            try {

                // The value "1" turns all four effects on with their stored levels; any other
                // value disables them.
                if (SharedPreferencesUtil.getTurnOnOffEqualizer().equals("1")) {
                    mEqualizer.setEnabled(true);
                    mReverb.setEnabled(true);
                    mBassbooter.setEnabled(true);
                    mVirtualizer.setEnabled(true);
                    // The stored number is first used directly as a preset, then the chain below
                    // maps 0 to 6 onto named presets; other numbers keep this direct value.
                    mReverb.setPreset((short) (Integer.parseInt(SharedPreferencesUtil.getNumberPresetReverb())));
                    // Both strengths scale the stored progress by 18/1000 in integer math; for
                    // example "500" gives 9000 / 1000 = 9 and "1000" gives 18.
                    mBassbooter.setStrength((short) (Integer.parseInt(SharedPreferencesUtil.getNumberProgressBassBooster()) * 18 / 1000));
                    mVirtualizer.setStrength((short) (Integer.parseInt(SharedPreferencesUtil.getNumberProgressVirtualize()) * 18 / 1000));
                    // Sends the player output to the bass booster as an auxiliary effect at the
                    // full send level of 1.0.
                    mMediaPlayer.attachAuxEffect(mBassbooter.getId());
                    mMediaPlayer.setAuxEffectSendLevel(1.0f);
                    if (Integer.parseInt(SharedPreferencesUtil.getNumberPresetReverb()) == 0) {
                        mReverb.setPreset(PresetReverb.PRESET_NONE);
                    } else if (Integer.parseInt(SharedPreferencesUtil.getNumberPresetReverb()) == 1) {
                        // Each matched number is written back unchanged before its preset is set.
                        SharedPreferencesUtil.setNumberPresetReverb(1 + "");
                        mReverb.setPreset(PresetReverb.PRESET_LARGEHALL);

                    } else if (Integer.parseInt(SharedPreferencesUtil.getNumberPresetReverb()) == 2) {
                        SharedPreferencesUtil.setNumberPresetReverb(2 + "");
                        mReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
                    } else if (Integer.parseInt(SharedPreferencesUtil.getNumberPresetReverb()) == 3) {
                        SharedPreferencesUtil.setNumberPresetReverb(3 + "");
                        mReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
                    } else if (Integer.parseInt(SharedPreferencesUtil.getNumberPresetReverb()) == 4) {
                        SharedPreferencesUtil.setNumberPresetReverb(4 + "");
                        mReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
                    } else if (Integer.parseInt(SharedPreferencesUtil.getNumberPresetReverb()) == 5) {
                        SharedPreferencesUtil.setNumberPresetReverb(5 + "");
                        mReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
                    } else if (Integer.parseInt(SharedPreferencesUtil.getNumberPresetReverb()) == 6) {
                        SharedPreferencesUtil.setNumberPresetReverb(6 + "");
                        mReverb.setPreset(PresetReverb.PRESET_PLATE);
                    }

                } else {
                    mEqualizer.setEnabled(false);
                    mReverb.setEnabled(false);
                    mBassbooter.setEnabled(false);
                    mVirtualizer.setEnabled(false);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    public Virtualizer getmVirtualizer() {
        return mVirtualizer;
    }

    public static Virtualizer mVirtualizer = null;

    /**
     * Unplugging pauses at once without a fade; one second later it pauses through the session, so
     * the session state and the notification icon follow.
     */
    private void headsetDisconnected() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        EventBus.getDefault().post(new MessageEvent(Constant.ACTION_PAUSE));

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mMediaSessionCompat.getController().getTransportControls().pause();
            }
        }, 1000);
    }

    /**
     * Requests lasting focus on the music stream with this service as the listener; only a granted
     * request lets onPlay continue.
     */
    private boolean successfullyRetrievedAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * The flags let the session take media buttons and transport controls, the pending intent
     * routes button presses to MediaButtonReceiver, and the token ties the session to this browser
     * service.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(),
                MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(),
                "VolumeBoosterMusicService", mediaButtonReceiver, null);
        mMediaSessionCompat.setCallback(mMediaSessionCallback);
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(this, MediaButtonReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        mMediaSessionCompat.setMediaButtonReceiver(pendingIntent);

        setSessionToken(mMediaSessionCompat.getSessionToken());
    }

    /**
     * Builds lock-screen metadata on a pool thread because album art is decoded from a URI; it
     * reads the shared playlist when the task runs, and any failure leaves the previous metadata
     * in place.
     */
    private void initMediaSessionMetadata() {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                try{
                    if(Constant.mListSongPlaylist!=null&&Constant.mListSongPlaylist.size()>Constant.positionInAlbum){

                        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
                        Bitmap largeIcon;
                        largeIcon = FileUtil.loadBitmapFromUri(MusicPlayerService.this,
                                (ImusicQueryFromMediaStore.getAlbumartURI(MusicPlayerService.this, Constant.mListSongPlaylist
                                        .get(Constant.positionInAlbum).getAlbumId())), null);
                        metadataBuilder.putBitmap(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, largeIcon);
                        largeIcon = FileUtil.loadBitmapFromUri(MusicPlayerService.this,
                                (ImusicQueryFromMediaStore.getAlbumartURI(MusicPlayerService.this, Constant.mListSongPlaylist
                                        .get(Constant.positionInAlbum).getAlbumId())), null);
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, largeIcon);
                        largeIcon = FileUtil.loadBitmapFromUri(MusicPlayerService.this,
                                (ImusicQueryFromMediaStore.getAlbumartURI(MusicPlayerService.this, Constant.mListSongPlaylist
                                        .get(Constant.positionInAlbum).getAlbumId())), null);
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, largeIcon);
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Constant.mListSongPlaylist
                                .get(Constant.positionInAlbum).getTitle());
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Constant.mListSongPlaylist
                                .get(Constant.positionInAlbum).getArtist());
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Constant.mListSongPlaylist
                                .get(Constant.positionInAlbum).getAlbum());
                        // Track numbers are 1-based: index 0 is reported as track 1, and the total
                        // is the playlist size.
                        metadataBuilder.putLong(
                                MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, Constant.positionInAlbum + 1);
                        metadataBuilder.putLong(
                                MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, Constant.mListSongPlaylist.size());

                        mMediaSessionCompat.setMetadata(metadataBuilder.build());
                    }
                }catch (Exception e){

                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The position is reported as unknown with speed 0, so controllers show the state and actions
     * but no progress.
     */
    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        playbackstateBuilder.setActions(getAvailablePlayerLockScreenActions());
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mMediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
    }

    /**
     * Fades from 1.0 down in 0.1 steps every 30 ms on a pool thread, about ten steps or 300 ms,
     * then pauses in onPostExecute on the main thread; nothing happens if the player is not
     * playing.
     */
    public void pauseMedia() {
        if (mMediaPlayer.isPlaying()) {
            new AsyncTask<Void, Void, Void>() {

                protected Void doInBackground(Void... strings) {
                            float volume = 1.0f;
                            while (volume > 0) {
                                mMediaPlayer.setVolume(volume, volume);
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                volume -= .1f;
                            }
                    return null;
                }

                protected void onPostExecute(Void s1) {
                    super.onPostExecute(s1);
                    mMediaPlayer.pause();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        }
    }

    /**
     * Starts playback at once in onPreExecute on the calling thread, then raises the volume from 0
     * to 1 in 0.1 steps every 30 ms; newSong would also start the progress chain, but every call
     * in this class passes false.
     */
    private void playMedia(final boolean newSong) {
        if (!mMediaPlayer.isPlaying()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mMediaPlayer.start();
                }

                protected Void doInBackground(Void... strings) {
                        float volume = 0.0f;
                        while (volume < 1f) {
                            mMediaPlayer.setVolume(volume, volume);
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            volume += .1f;
                        }
                    return null;
                }


            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (newSong) {
                updateProgressBar();
            }
        }
    }


    /**
     * Returns false instead of throwing when the player is null or in a state that rejects
     * isPlaying.
     */
    public boolean isPlaying() {
        try {
            return mMediaPlayer.isPlaying();
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Order: stop the progress chain, reset the player, tell screens, rebuild the notification,
     * then set the source and prepare asynchronously; onPrepared starts the song.
     */
    public void playSong(final String path, String title, String artist) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mMediaPlayer.reset();
        try {
            EventBus.getDefault().post(new MessageEvent(Constant.ACTION_UPDATE_SONG_INFO));
            showNotification(this, title, artist);
            try {
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepareAsync();
                isPreparing = true;
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The delayed session play that follows may find the song still preparing; onPlay
                // then leaves starting to onPrepared but still activates the session and shows the
                // notification.
                initMediaSessionMetadata();
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMediaSessionCompat.getController().getTransportControls().play();
                    }
                }, 1000);

            } catch (IOException e) {
                // A missing or unreadable file skips to the next song, using the usual fade and
                // index rules.
                ToastUtil.showToast(getApplicationContext(),"mp3 not found");
                e.printStackTrace();
                clickNextMusic();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // A player in the wrong state also skips to the next song.
                ToastUtil.showToast(MusicPlayerService.this, "Can not play this Song");
                clickNextMusic();
            }
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts the position and a percentage every 100 ms and schedules itself again each time. The
     * chain runs until playSong or onDestroy removes it with removeCallbacks.
     */
    static public class UpdateTimeTask implements Runnable {
        public void run() {

            long currentDuration = 0;
            try {
                // If the position cannot be read, 0 is posted as the elapsed time.
                currentDuration = mMediaPlayer.getCurrentPosition();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Posts the elapsed time as text and the progress as a percentage of the duration,
                // which screens use for the seek bar.
                EventBus.getDefault().post(
                        new MessageEvent(Constant.ACTION_UPDATE_TIME,
                                Utilities.milliSecondsToTimer(currentDuration),
                                Utilities.getProgressPercentage(currentDuration, mMediaPlayer.getDuration())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.postDelayed(this, 100);
        }
    }


    /**
     * Toggles playback: pausing fades out, starting fades in; both tell screens over EventBus and,
     * one second later, repeat the command through the session so its state matches.
     */
    public void clickPlayMusic() {
        try {
            if (mMediaPlayer.isPlaying()) {
                if (mMediaPlayer != null) {
                    pauseMedia();
                    // The fade ends well before the delayed session pause runs, so onPause then
                    // only sets the state and the icon.
                    EventBus.getDefault().post(new MessageEvent(Constant.ACTION_PAUSE));
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMediaSessionCompat.getController().getTransportControls().pause();
                        }
                    }, 1000);
                    views.setImageViewResource(R.id.status_bar_play,R.drawable.ic_notifi_play);
                    bigViews.setImageViewResource(R.id.status_bar_play,R.drawable.ic_notifi_play);
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                        startForeground(500,status);
                    }else{
                        notificationmanager.notify(STATUS_BAR_NOTIFICATION,status1.build());
                    }
                }
            } else {
                if (mMediaPlayer != null) {
                    playMedia(false);
                    // onPlay then requests focus, sets the playing state and shows the
                    // notification again, without starting the player a second time.
                    EventBus.getDefault().post(new MessageEvent(Constant.ACTION_PLAY));
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMediaSessionCompat.getController().getTransportControls().play();
                        }
                    }, 1000);
                    // The views stay null until the first song builds the notification.
                    if(views!=null){
                        views.setImageViewResource(R.id.status_bar_play,R.drawable.ic_notifi_pause);
                    }
                    if(bigViews!=null){
                        bigViews.setImageViewResource(R.id.status_bar_play,R.drawable.ic_notifi_pause);
                    }
                }
            }
        } catch (Exception e) {
            // The old player is released and the replacement is made as in onCreate, with its
            // listeners and effects. It has no data source, so a later playSong has to set one.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            createMedia();
            e.printStackTrace();
        }
    }


    /**
     * Fades out on a pool thread, then on the main thread picks the next index and calls playSong.
     */
    @SuppressLint("StaticFieldLeak")
    public void clickNextMusic() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                // The wrap check comes first, so from the last song the index becomes 0 even with
                // shuffle on; with 5 songs, index 4 goes to 0 and index 2 goes to 3. A set repeate
                // is used up once and keeps the index, so the same song replays.
                if (Constant.positionInAlbum >= Constant.mListSongPlaylist.size() - 1) {
                    Constant.positionInAlbum = 0;
                } else if (Constant.shuffle) {
                    Constant.positionInAlbum = new Random().nextInt(Constant.mListSongPlaylist.size());
                } else if (Constant.repeate) {
                    Constant.repeate = false;
                } else {
                    Constant.positionInAlbum++;
                }
                try {
                    // The song plays only when the chosen index lies inside a non-null list; any
                    // failure is dropped.
                    if (Constant.mListSongPlaylist != null && Constant.mListSongPlaylist.size() > Constant.positionInAlbum) {
                        playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(),
                                Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                                Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
                        // The fade-out left the volume near zero, so full volume is set for the
                        // new song.
                        mMediaPlayer.setVolume(1f, 1f);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {

                float volume = 1.0f;
                while (volume > 0) {
                    mMediaPlayer.setVolume(volume, volume);
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    volume -= .1f;
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Mirrors clickNextMusic backwards: fade out on a pool thread, then pick the index and play on
     * the main thread.
     */
    public void clickPreMusic() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                // From the first song, or from a negative index, it wraps to the last one; with 5
                // songs, index 0 goes to 4 and index 3 goes to 2.
                if (Constant.positionInAlbum <= 0) {
                    Constant.positionInAlbum = Constant.mListSongPlaylist.size() - 1;
                } else if (Constant.shuffle) {
                    Constant.positionInAlbum = new Random().nextInt(Constant.mListSongPlaylist.size());
                } else if (Constant.repeate) {
                    Constant.repeate = false;
                } else {
                    Constant.positionInAlbum--;
                }
                playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(),
                        Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                        Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
                // Restores full volume after the fade-out.
                mMediaPlayer.setVolume(1f, 1f);
            }

            @Override
            protected Void doInBackground(Void... voids) {

                    float volume = 1.0f;
                    while (volume > 0) {
                        mMediaPlayer.setVolume(volume, volume);
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        volume -= .1f;
                    }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Used on the older notification path: removes the posted notification and pauses without a
     * fade.
     */
    public void closeNotification() {
        notificationmanager.cancel(STATUS_BAR_NOTIFICATION);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Advances by the same rules as clickNextMusic, but plays the new index only when
     * Constant.isPlayingFirst is set; with repeate set the index is kept, so the same song plays
     * again.
     */
    public void onCompletion(MediaPlayer mp) {
        if (Constant.positionInAlbum >= Constant.mListSongPlaylist.size() - 1) {
            Constant.positionInAlbum = 0;
        } else if (Constant.shuffle) {
            Constant.positionInAlbum = new Random().nextInt(Constant.mListSongPlaylist.size());
        } else if (Constant.repeate) {
            Constant.repeate = false;
        } else {
            Constant.positionInAlbum++;
        }
        try {
            if (Constant.isPlayingFirst) {
                playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                        Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isPreparing so later play requests start the player directly, then starts playback
     * and the progress chain.
     */
    public void onPrepared(MediaPlayer mp) {
        isPreparing = false;
        mMediaPlayer.start();
        updateProgressBar();
    }

    /**
     * Returning false leaves info events unhandled.
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        return false;
    }

    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Focus changes go through clickPlayMusic, which toggles playback, so each toggling branch
     * first checks whether the player is playing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:


                // Resumes only after a transient loss that paused playback, through a one-second
                // delay posted on the static handler.
                if (isAudioLostTransient) {
                    if (!mMediaPlayer.isPlaying()) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                clickPlayMusic();

                            }
                        }, 1000);
                        isAudioLostTransient = false;
                    }
                } else if (!isNewNotifySound) {
                    if (mMediaPlayer.isPlaying()) {
                        clickPlayMusic();
                    }
                }
                // Any gain ends a duck, so the volume goes back to full from the 0.3 set below.
                isNewNotifySound = false;
                mMediaPlayer.setVolume(1f, 1f);
                break;


            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback
                if (mMediaPlayer.isPlaying()) clickPlayMusic();
                break;

            // Pauses through the toggle and marks the pause, so the next gain resumes playback.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mMediaPlayer.isPlaying()) {
                    clickPlayMusic();
                    isAudioLostTransient = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time: lower the volume
                if (mMediaPlayer != null) mMediaPlayer.setVolume(0.3f, 0.3f);
                // Marks the duck, so the next gain only restores the volume.
                isNewNotifySound = true;
                break;

        }
    }

    /**
     * Returns no binder, so bindService callers get no interface from this service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returning false makes the player report the error as a completion, so onCompletion moves to
     * the next song.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Decodes the default disk image; an Error during decoding, such as running out of memory,
     * gives null.
     */
    public Bitmap getDefaultAlbumArt(Context context) {
        Bitmap bm = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.disk_player, options);
        } catch (Error ee) {
        }
        return bm;
    }

    /**
     * Makes fresh layouts for every song, wires their buttons to broadcasts that
     * ControllPlayerReceiver handles, and prepares the notification; on API 16 and above it
     * appears only when onPlay calls startForeground.
     */
    private void showNotification(Context context, String titleSong, String artist) {
        views = new RemoteViews(this.getPackageName(), R.layout.notification_music_bar);
        bigViews = new RemoteViews(this.getPackageName(), R.layout.notification_music_bar_big);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // All four broadcasts share request code 100, but their actions differ, so each one gets
        // its own pending intent.
        PendingIntent pendingIntentPre = PendingIntent.getBroadcast(context, 100, new Intent(Constant.ACTION_PRE), 0);
        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, 100, new Intent(Constant.ACTION_PLAY), 0);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 100, new Intent(Constant.ACTION_NEXT), 0);
        PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 100, new Intent(Constant.ACTION_CLOSE_NOTIFICATION), 0);

        views.setOnClickPendingIntent(R.id.layout_notification, pendingIntent);
        bigViews.setOnClickPendingIntent(R.id.layout_notification, pendingIntent);

        views.setOnClickPendingIntent(R.id.status_bar_play, pendingIntentPlay);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pendingIntentPlay);

        views.setOnClickPendingIntent(R.id.status_bar_next, pendingIntentNext);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pendingIntentNext);
        // The previous button exists only on the big layout.
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, pendingIntentPre);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pendingIntentClose);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pendingIntentClose);
        // A new song is about to play, so the button starts out showing pause.
        views.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
        bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);

        views.setTextViewText(R.id.status_bar_track_name, titleSong);
        bigViews.setTextViewText(R.id.status_bar_track_name, titleSong);

        views.setTextViewText(R.id.status_bar_artist_name, artist);
        bigViews.setTextViewText(R.id.status_bar_artist_name, artist);

        notificationmanager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // On Android O and above the channel must exist before posting; creating it again with the
        // same id does not add a second channel.
        String channelName = "Channel Name";
        String channelId = "channel-01";

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChanel = new NotificationChannel(
                        channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationmanager.createNotificationChannel(mChanel);

                status = new Notification.Builder(context, channelId).build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                status = new Notification.Builder(context).build();
            }
            status.contentView = views;
            status.bigContentView = bigViews;
            // This assignment replaces all flags with auto-cancel alone.
            status.flags = Notification.FLAG_AUTO_CANCEL;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                status.icon = R.drawable.icon_noti;
            } else {
                status.icon = R.mipmap.ic_launcher;
            }
            // Lights only, so an update makes no sound and no vibration.
            status.defaults = 0;
            status.defaults |= Notification.DEFAULT_LIGHTS;
        }else {
            // kept so the play/pause handlers can rebuild this notification
            status1 = new NotificationCompat.Builder(context)
                    .setTicker("iMusic")
                    .setAutoCancel(true)
                    .setContent(views);

            // Older versions show the notification at once instead of waiting for onPlay.
            notificationmanager.notify(STATUS_BAR_NOTIFICATION, status1.build());
        }
    }

    /**
     * Tracks the plug state from the "state" extra, where 0 means unplugged and 1 means plugged;
     * only a change flips headsetSwitch.
     */
    class HeadsetReceiver extends BroadcastReceiver {
        private boolean headsetConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
                    headsetConnected = false;
                    headsetSwitch = 0;
                } else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
                    headsetConnected = true;
                    headsetSwitch = 1;
                }
            }
            // Plugging in sets 1 and never starts playback; any broadcast while the value is 0
            // pauses.
            switch (headsetSwitch) {
                case (0):
                    headsetDisconnected();
                    break;
            }
        }
    }

}
