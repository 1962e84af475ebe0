/*
 * Runs a playlist screen: a fragment fills the main frame, while a mini-player bar mirrors and
 * drives the shared MusicPlayerService singleton. Playback state is shared through static fields
 * on Constant, namely the song list, the current position and two play flags. The player reports
 * changes back as EventBus messages, which this activity handles while it is registered, from
 * onStart until onDestroy. An interstitial ad is requested on creation and shown as soon as it
 * loads. Each song-info update also saves the current song as last played and adds it to a JSON
 * recent list in shared preferences.
 */
package studio.evrovik.mp3musicdownload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import studio.evrovik.mp3musicdownload.fragment.Playlist_Fragment;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.MessageEvent;
import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;
import studio.evrovik.mp3musicdownload.util.ToastUtil;
import studio.evrovik.mp3musicdownload.view.CircleImageView;

public class PlaylistActivity extends AppCompatActivity {
    private ImageView image_back;
    private Fragment fragment;
    private FrameLayout framelayout_playlist;
    private TextView txt_artist_name;
    private LinearLayout layout_play;
    private TextView txt_currnt_song_name, txt_current_song_artist;
    private CircleImageView image_current_song;
    private ImageView image_play, image_next;
    private ProgressBar song_progressbar;
    InterstitialAd interstitialAd;
    public MusicPlayerService musicPlayerService;
    /**
     * Gson needs this TypeToken to keep the generic element type at runtime, so fromJson yields
     * ArrayList<SongData> instead of a list of untyped maps.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    private Gson gson = new Gson();
    /**
     * Starts at construction time, so a play tap within 500 ms of the activity opening is treated
     * as a double tap and ignored.
     */
    private long timeClickPause = System.currentTimeMillis();
    private long delta;


    @Override
    public void onBackPressed() {
        // The back arrow also routes here, so both paths hand RESULT_OK to the caller before
        // closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_playlist);
        LoadFBInterestial();
        image_back = findViewById(R.id.image_back);
        txt_artist_name = findViewById(R.id.txt_artist_name);
        framelayout_playlist = findViewById(R.id.framelayout_playlist);
        fragment = new Playlist_Fragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps in a fresh Playlist_Fragment on every onCreate, including recreation, so
        // any fragment restored from saved state is discarded.
        ft.replace(R.id.framelayout_playlist, fragment);
        ft.commit();
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaylistActivity.this.onBackPressed();
            }
        });
        init();
    }

    private void LoadFBInterestial() {
        interstitialAd = new InterstitialAd(PlaylistActivity.this, getString(R.string.interstitial_fb));
        // Only onAdLoaded acts, showing the ad the moment loading completes, even if the user is
        // already using the screen; load errors and the other callbacks are silently dropped.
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
                // Display Interstitial Ad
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
        layout_play = findViewById(R.id.layout_play);
        song_progressbar = findViewById(R.id.song_progressbar);
        song_progressbar.setMax(100);
        image_current_song = findViewById(R.id.image_current_song);
        txt_currnt_song_name = findViewById(R.id.txt_currnt_song_name);
        txt_current_song_artist = findViewById(R.id.txt_current_song_artist);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        // Before anything has been played the icon is always play. Afterwards isplay is true while
        // paused, as set by the ACTION_PAUSE handler, so its inverted sense picks play for paused
        // and pause for playing.
        if (!Constant.isPlayingFirst) {
            image_play.setImageResource(R.drawable.play);
        } else {

            if (Constant.isplay)
                image_play.setImageResource(R.drawable.play);
            else
                image_play.setImageResource(R.drawable.pause);
        }
        // With an empty song list this lookup throws inside updateSongInfor, where it is caught,
        // leaving the labels unchanged.
        updateSongInfor();

        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1=new Intent(PlaylistActivity.this,PlaySongActivity.class);
                startActivity(intent1);

            }
        });


        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Each ignored tap still resets the timer, so rapid taps keep extending the
                    // window. Taps at 1000, 1300 and 1700 ms give deltas of 300 and 400, and both
                    // later taps are dropped.
                    delta = System.currentTimeMillis() - timeClickPause;
                    // Taps within 500 ms of the previous one are ignored
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                    } else {
                        if (Constant.mListSongPlaylist.isEmpty()) {
                            ToastUtil.showToast(PlaylistActivity.this, "No Media");
                        } else {

                            musicPlayerService = MusicPlayerService.getInstance();
                            // The first play always starts from position 0. Later taps only toggle
                            // through clickPlayMusic, and only when the service already holds a
                            // MediaPlayer. The icon is not changed here but waits for the
                            // ACTION_PLAY or ACTION_PAUSE message.
                            if (!Constant.isPlayingFirst) {
                                Constant.isPlayingFirst = true;
                                Constant.positionInAlbum = 0;
                                musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(),
                                        Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                                        Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());

                            } else if (musicPlayerService.getMediaPlayer() != null) {
                                Constant.isPlayingFirst = true;
                                musicPlayerService.clickPlayMusic();
                            }

                        }
                        timeClickPause = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subscribers get ACTION_NEXT before the service is told to advance.
                EventBus.getDefault().post(new MessageEvent(Constant.ACTION_NEXT));
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickNextMusic();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // onStart runs again after every stop, while unregistering happens only in onDestroy.
            // The check avoids the exception EventBus throws on a duplicate register, and it means
            // events keep arriving while the screen is stopped.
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
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    /**
     * With the default POSTING thread mode this runs on whatever thread posts the message, and it
     * touches views directly.
     */
    @Subscribe
    public void getEventBus(MessageEvent event) {
        // Unknown messages fall through and are ignored.
        switch (event.getMessage()) {
            case Constant.ACTION_UPDATE_SONG_INFO:
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                // Indexes the static list with the static position, so both must already point at
                // the song just announced.
                SharedPreferencesUtil.setLastPlay(getApplicationContext(), gson.toJson(Constant.mListSongPlaylist.get(Constant.positionInAlbum)));
                ArrayList<SongData> playList = new ArrayList<>();
                // An empty stored string means no recent list has been saved yet, so the list
                // starts empty.
                if (!SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("")) {

                    playList = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type);
                }
                if (playList.size() == 0) {
                    playList.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                } else {
                    // The membership probe carries only the path, so whether contains finds an
                    // earlier entry depends on how SongData.equals compares.
                    SongData s = new SongData();
                    s.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                    if (!playList.contains(s)) {
                        playList.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                    }
                }
                SharedPreferencesUtil.setRecentMusicData(getApplicationContext(), gson.toJson(playList));
                break;
            case Constant.ACTION_PLAY:
                image_play.setImageResource(R.drawable.pause);
                // isplay is false while playing and true while paused, the sense that init relies
                // on when choosing the icon.
                Constant.isplay = false;
                break;
            case Constant.ACTION_PAUSE:
                image_play.setImageResource(R.drawable.play);
                Constant.isplay = true;
                break;
            case Constant.ACTION_UPDATE_TIME:
                updateSeekBar(event);
                break;

        }
    }

    /**
     * Reads the current song from the shared static list. Any failure, such as an empty list or an
     * out-of-range position, is caught and printed, and the previous text and image stay in place.
     */
    public void updateSongInfor() {
        try {
            txt_currnt_song_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_current_song_artist.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            long albumId = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
            // Album art is loaded from the media store's album-art content URI for that album id,
            // with disk_player shown as a placeholder while Glide loads it.
            String uriImage = "content://media/external/audio/albumart/" + albumId;
            Glide.with(getApplicationContext()).load(uriImage).apply(new RequestOptions().placeholder(R.drawable.disk_player)).into(image_current_song);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateSeekBar(MessageEvent event) {
        // The bar's maximum is set to 100 in init, so the event's progress is read as a percentage
        // and ProgressBar clamps anything outside 0 to 100.
        song_progressbar.setProgress(event.getmProgress());
    }
}
