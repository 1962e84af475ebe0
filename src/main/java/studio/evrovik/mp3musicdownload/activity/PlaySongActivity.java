/*
 * Runs the full-screen player for the song at Constant.positionInAlbum in the static playlist
 * Constant.mListSongPlaylist, with controls for playback, playback mode, volume, seeking and
 * favorites. Button taps call the MusicPlayerService singleton directly and post MessageEvents on
 * EventBus, and events coming back through getEventBus refresh the play icon, song details and
 * seek bar. Playback mode, paused flag and first-start flag are static fields of Constant that
 * this screen both reads and writes. Favorites persist as a Gson JSON list of SongData in
 * SharedPreferencesUtil. onCreate loads an ad, binds views in init and then wires listeners in
 * click, while EventBus delivery runs from onStart until onDestroy.
 */
package studio.evrovik.mp3musicdownload.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.adapter.PlayinSongPagerAdapter;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.MessageEvent;
import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;
import studio.evrovik.mp3musicdownload.util.ToastUtil;
import studio.evrovik.mp3musicdownload.util.Utilities;

public class PlaySongActivity extends AppCompatActivity {
    public int ad = 0;

    private ImageView image_next;
    private ImageView image_pre;
    private ImageView image_play;
    private ImageView image_repeat;
    private ImageView image_fav;
    private TextView txt_current_duration;
    private SeekBar seekbar_song_duration;
    private TextView txt_total_duration;
    private ImageView img1, img2;
    private ImageView image_volume;
    private SeekBar seekbar_volume;
    private TextView txt_song_name;
    private TextView txt_artist_name;
    private AudioManager audioManager;
    private ViewPager play_song_viepager;
    private PlayinSongPagerAdapter playinSongPagerAdapter;
    /**
     * In-memory copy of the favorites list, reloaded from SharedPreferencesUtil before each read.
     * If the stored value is empty, the last list held here is kept.
     */
    private ArrayList<SongData> allFileDatas = new ArrayList<>();
    /**
     * Position in the repeat button's three-step cycle (0 goes to shuffle, 1 to repeat, 2 to
     * play-all). It starts at 0 for each new screen, so the first tap always picks shuffle
     * whatever mode Constant already holds.
     */
    private int count = 0;
    private MusicPlayerService musicPlayerService;

    public int count1 = 0;

    InterstitialAd interstitialAd;
    Gson gson = new Gson();
    /**
     * Whether the current song is in the favorites list. updateSongInfor sets it and the favorite
     * button flips it, so the button's add or remove choice follows this flag rather than a fresh
     * lookup.
     */
    private boolean isFavorite = false;
    /**
     * Time of the last handled or ignored play tap. Starting at construction time means a tap
     * within 500 ms of the screen being created is ignored too.
     */
    private long timeClickPause = System.currentTimeMillis();
    private long delta;
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson can rebuild an
     * ArrayList of SongData instead of generic maps.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_song);
        LoadFBInterestial();
        init();
        click();
    }

    /**
     * Builds an interstitial from the placement id in resources and starts loading it. The
     * listener shows the ad as soon as it loads, so it appears over the player whenever loading
     * finishes, and a load error is ignored without any retry.
     */
    private void LoadFBInterestial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    private void init() {
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        txt_song_name = findViewById(R.id.txt_song_name);
        txt_artist_name = findViewById(R.id.txt_artist_name);
        image_volume = findViewById(R.id.image_volume);
        seekbar_volume = findViewById(R.id.seekbar_volume);
        txt_current_duration = findViewById(R.id.txt_current_duration);
        seekbar_song_duration = findViewById(R.id.seekbar_song_duration);
        txt_total_duration = findViewById(R.id.txt_total_duration);
        play_song_viepager = findViewById(R.id.play_song_viepager);
        playinSongPagerAdapter = new PlayinSongPagerAdapter(getSupportFragmentManager());
        play_song_viepager.setAdapter(playinSongPagerAdapter);
        image_repeat = findViewById(R.id.image_repeat);
        image_pre = findViewById(R.id.image_pre);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        image_fav = findViewById(R.id.image_fav);
        // Shows title and artist from the shared playlist only when the index is inside the list,
        // and any exception here leaves the text views as they are.
        try {
            if (Constant.mListSongPlaylist != null) {
                if (Constant.mListSongPlaylist.size() > Constant.positionInAlbum) {
                    txt_song_name.setText("" + Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
                    txt_artist_name.setText("" + Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
                }
            }
        } catch (Exception e) {
        }
        musicPlayerService = new MusicPlayerService();

        // A new MusicPlayerService instance is queried here, and the icon set from it is later
        // replaced by the Constant.isplay check at the end of init.
        if (musicPlayerService.isPlaying()) {
            image_play.setImageResource(R.drawable.pause);
        } else {
            image_play.setImageResource(R.drawable.play);
        }
        // Duration, favorite state and icons are filled only once a song has been started, and
        // before that only the title and artist set above are shown.
        if (Constant.isPlayingFirst) {
            updateSongInfor();
        }
        // Shuffle takes priority over repeat, and play-all is shown when neither flag is set.
        if (Constant.shuffle) {
            image_repeat.setImageResource(R.drawable.shuffle);
        } else if (Constant.repeate) {
            image_repeat.setImageResource(R.drawable.repeat);
        } else {
            image_repeat.setImageResource(R.drawable.all);

        }
        // The page change listener is added later in click, so this first selection does not
        // update the img1 and img2 indicators.
        play_song_viepager.setCurrentItem(2);
        // Constant.isplay is true while paused, so true shows the play icon. Running last in init,
        // this decides the icon the screen opens with.
        if (Constant.isplay) {
            image_play.setImageResource(R.drawable.play);
        } else {
            image_play.setImageResource(R.drawable.pause);
        }

    }

    private void click() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The seek bar range matches the music stream's own steps, so progress values map one to
        // one onto volume levels.
        seekbar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Flags of 0 change the volume without showing the system volume panel. This
                // listener also fires for programmatic setProgress calls, so the volume keys
                // handled in onKeyDown reach the stream through here.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                if (progress == 0) {
                    image_volume.setImageResource(R.drawable.mute);
                } else {
                    image_volume.setImageResource(R.drawable.volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        image_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves one step and sets exactly one of shuffle, repeate and playall to
                // true: tap one gives shuffle, tap two repeat, tap three play-all, then the cycle
                // restarts.
                if (count == 0) {
                    count++;
                    Constant.shuffle = true;
                    Constant.repeate = false;
                    Constant.playall = false;
                    image_repeat.setImageResource(R.drawable.shuffle);
                } else if (count == 1) {
                    count++;
                    Constant.shuffle = false;
                    Constant.repeate = true;
                    Constant.playall = false;
                    image_repeat.setImageResource(R.drawable.repeat);
                } else if (count == 2) {
                    count = 0;
                    Constant.shuffle = false;
                    Constant.repeate = false;
                    Constant.playall = true;
                    image_repeat.setImageResource(R.drawable.all);
                }
            }
        });
        image_fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without a current song in the playlist there is nothing to mark.
                if (Constant.mListSongPlaylist.size() <= Constant.positionInAlbum) {
                    return;
                }
                // Reloads the stored list before every change. When the stored string is empty,
                // the list already held in memory is used and saved.
                if (!SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()).equals("")) {
                    allFileDatas = new ArrayList<>();
                    allFileDatas = gson.fromJson(SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()), type);
                }
                if (isFavorite) {
                    isFavorite = false;
                    image_fav.setImageResource(R.drawable.favorite);
                    // The probe carries only the path, so whether contains and remove find an
                    // entry depends on how SongData equality compares two objects.
                    SongData songData = new SongData();
                    songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                    if (allFileDatas.contains(songData)) {
                        allFileDatas.remove(songData);
                    }
                } else {
                    isFavorite = true;
                    image_fav.setImageResource(R.drawable.favorite_fill);
                    // An empty list takes the song straight away, and otherwise it is added only
                    // if no equal entry exists, which keeps out duplicates.
                    if (allFileDatas.size() == 0) {
                        allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                    } else {
                        SongData songData = new SongData();
                        songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                        if (!allFileDatas.contains(songData)) {
                            allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                        }
                    }

                }
                // The whole list is written back after every tap. For example, stored favorites
                // a.mp3 and current song b.mp3 not marked gives a saved list of a.mp3 and b.mp3,
                // and a second tap saves a.mp3 alone.
                SharedPreferencesUtil.setFavouriteMusicData(getApplicationContext(), gson.toJson(allFileDatas));
            }
        });
        seekbar_song_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Tells subscribers a drag has begun, before any seek happens.
                EventBus.getDefault().post(new MessageEvent(Constant.ACTION_START_CHANGE_SEEKBAR));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The stop event is posted first, and then the dragged progress and the player's
                // total duration go through Utilities.progressToTimer to give the position passed
                // to seekTo.
                EventBus.getDefault().post(new MessageEvent(Constant.ACTION_STOP_CHANGE_SEEKBAR));
                int currentPosition = Utilities.progressToTimer(seekBar.getProgress(), MusicPlayerService.getInstance().getMediaPlayer().getDuration());
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.getMediaPlayer().seekTo(currentPosition);
            }
        });
        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ACTION_NEXT event is posted before the service is asked to advance.
                EventBus.getDefault().post(new MessageEvent(Constant.ACTION_NEXT));
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickNextMusic();

                count1++;
                if (count1 == 8) {
                }
            }
        });
        image_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors the next button: the ACTION_PRE event is posted first, then the service
                // steps back.
                EventBus.getDefault().post(new MessageEvent(Constant.ACTION_PRE));
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickPreMusic();

                count1++;
                if (count1 == 8) {
                }
            }
        });
        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    delta = System.currentTimeMillis() - timeClickPause;

                    // Ignore taps that follow the previous one within 500 ms
                    if (delta < 500) {
                        // The timer is reset even on ignored taps, so a burst keeps being ignored
                        // until a 500 ms gap. Taps at 0, 300 and 700 ms: the tap at 300 has delta
                        // 300 and is dropped, and the tap at 700 has delta 400 and is dropped as
                        // well.
                        timeClickPause = System.currentTimeMillis();
                        return;
                    } else {
                        if (Constant.mListSongPlaylist.isEmpty()) {
                            ToastUtil.showToast(PlaySongActivity.this, "No Media");
                        } else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            // The first tap since start always plays from index 0 and marks
                            // playback as started. Later taps hand the play/pause toggle to the
                            // service only when it already has a player.
                            if (!Constant.isPlayingFirst) {

                                Constant.isPlayingFirst = true;
                                Constant.positionInAlbum = 0;
                                musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());

                            } else {
                                if (musicPlayerService.getMediaPlayer() != null) {

                                    Constant.isPlayingFirst = true;
                                    musicPlayerService.clickPlayMusic();

                                }
                            }

                        }
                        timeClickPause = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        play_song_viepager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only pages 0 and 1 change the indicators, and any other page leaves both dots as
                // they were.
                if (i == 0) {
                    img1.setBackgroundResource(R.drawable.fill_round);
                    img2.setBackgroundResource(R.drawable.round);
                } else if (i == 1) {
                    img2.setBackgroundResource(R.drawable.fill_round);
                    img1.setBackgroundResource(R.drawable.round);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // onStart runs every time the screen returns to view, and the guard avoids registering
            // twice, which EventBus rejects with EventBusException.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Registration lasts until destroy, so events posted after the screen stops, while it
            // is still alive, still update its views.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {

            e.printStackTrace();
        }

    }

    /**
     * With no thread mode given, EventBus uses its default posting mode, so these view updates run
     * on whichever thread posted the event.
     */
    @Subscribe
    public void getEventBus(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case Constant.ACTION_UPDATE_SONG_INFO:
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                break;
            case Constant.ACTION_UPDATE_TIME:
                updateSeekBar(messageEvent);
                break;
            // A pause sets isplay to true (the flag means paused) and refreshes the pager so its
            // pages can redraw.
            case Constant.ACTION_PAUSE:
                image_play.setImageResource(R.drawable.play);
                Constant.isplay = true;
                playinSongPagerAdapter.notifyDataSetChanged();
                break;
            case Constant.ACTION_PLAY:
                image_play.setImageResource(R.drawable.pause);
                Constant.isplay = false;
                playinSongPagerAdapter.notifyDataSetChanged();
                break;
        }


    }

    /**
     * Refreshes title, artist, total duration, favorite icon, repeat icon and play icon for the
     * song at the shared index. An index outside the list throws, and the catch leaves the rest of
     * the views unchanged.
     */
    public void updateSongInfor() {
        try {
            txt_song_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_artist_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            String albumArtUri = "content://media/external/audio/albumart/" + Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();


            txt_total_duration.setText("" + Utilities.milliSecondsToTimer(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getDuration()));

            // Same reload rule as the favorite button: an empty stored string keeps the list
            // already in memory.
            if (!SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()).equals("")) {
                allFileDatas = new ArrayList<>();
                allFileDatas = gson.fromJson(SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()), type);
            }
            SongData songData = new SongData();
            songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
            isFavorite = allFileDatas.contains(songData);
            if (isFavorite) {
                image_fav.setImageResource(R.drawable.favorite_fill);
            } else {
                image_fav.setImageResource(R.drawable.favorite);
            }

            if (Constant.shuffle) {
                image_repeat.setImageResource(R.drawable.shuffle);
            } else if (Constant.repeate) {
                image_repeat.setImageResource(R.drawable.repeat);
            } else {
                image_repeat.setImageResource(R.drawable.all);
            }
            // The play icon shows when nothing has been started or when playback is paused, and
            // the pause icon shows otherwise.
            if (!Constant.isPlayingFirst) {
                image_play.setImageResource(R.drawable.play);
            } else if (Constant.isplay) {
                image_play.setImageResource(R.drawable.play);
            } else {
                image_play.setImageResource(R.drawable.pause);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the volume seek bar by one step, and its listener then sets the stream
        // volume and icon. setProgress clamps to the bar's range, so a press at 0 or at max leaves
        // the volume unchanged. Returning true consumes the key, so the system does not also
        // change the volume.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                seekbar_volume.setProgress(seekbar_volume.getProgress() + 1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                seekbar_volume.setProgress(seekbar_volume.getProgress() - 1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Progress and time text come already computed from the event's sender, and this method only
     * copies them into the views.
     */
    public void updateSeekBar(MessageEvent messageEvent) {
        seekbar_song_duration.setProgress(messageEvent.getmProgress());
        txt_current_duration.setText(messageEvent.getmCurrentTime());
    }


}
