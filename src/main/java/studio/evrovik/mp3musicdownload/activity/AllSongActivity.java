/*
 * Hosts the music library screen: a pager with four tab positions, switched by four radio buttons,
 * plus a mini player bar for the current track. The bar reads the playlist, index and play flags
 * held statically in Constant and sends play and next requests to the MusicPlayerService
 * singleton. It redraws itself from MessageEvent posts received over EventBus between onStart and
 * onDestroy. Each song-info event also saves the current song as last played and adds it to a
 * recent list kept as JSON in shared preferences. An interstitial ad is loaded on creation and
 * shown as soon as it arrives.
 */
package studio.evrovik.mp3musicdownload.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import studio.evrovik.mp3musicdownload.adapter.MyPagerAdapter;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.MessageEvent;
import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;
import studio.evrovik.mp3musicdownload.util.ToastUtil;
import studio.evrovik.mp3musicdownload.view.CircleImageView;

import static studio.evrovik.mp3musicdownload.util.Constant.isPlayingFirst;
import static studio.evrovik.mp3musicdownload.util.Constant.isplay;
import static studio.evrovik.mp3musicdownload.util.Constant.mListSongPlaylist;
import static studio.evrovik.mp3musicdownload.util.Constant.positionInAlbum;

public class AllSongActivity extends AppCompatActivity{
        private RadioButton btn_songs;
        private RadioButton btn_artists;
        private RadioButton btn_albums;
        private RadioButton btn_folders;
        private ImageView image_back;
        private ImageView search;
        private ViewPager viewpager;
        /**
         * One Gson instance serves both the last-played song and the recent-list serialization in
         * getEventBus.
         */
        private Gson gson = new Gson();
        private View mDecorView;

        private LinearLayout layout_play;
        private ProgressBar song_progressbar;
        private CircleImageView image_current_song;
        private TextView txt_currnt_song_name;
        private TextView txt_current_song_artist;
        private ImageView image_play;
        private ImageView image_next;

    /**
     * The TypeToken keeps the generic element type, which erasure would otherwise lose, so Gson
     * can rebuild the recent list as SongData objects rather than untyped maps.
     */
    Type type = new TypeToken<ArrayList<SongData>>(){}.getType();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_all_song);
        // init must run before click, because click attaches listeners to the views that init
        // looks up.
        LoadFBInterestial();
        init();
        click();
    }
    InterstitialAd interstitialAd;
//Hiển thị quảng cáo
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

                // The ad is shown the moment loading finishes, over whatever this screen shows
                // then. Load errors are ignored, so no ad appears if loading fails.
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

    @Override
    public void onBackPressed() {
        // A caller that launched this screen for a result receives RESULT_OK on every exit,
        // including the back arrow, which routes here.
        setResult(Activity.RESULT_OK);
        finish();
    }
//ánh xạ
    private void init() {
        image_back = findViewById(R.id.image_back);
        mDecorView = getWindow().getDecorView();

        btn_songs = findViewById(R.id.btn_songs);
        btn_artists = findViewById(R.id.btn_artists);
        btn_albums = findViewById(R.id.btn_albums);
        btn_folders = findViewById(R.id.btn_folders);


        viewpager = findViewById(R.id.viewpager);
        // RadioButton.toggle only checks a button that is unchecked, so this marks the first tab
        // as selected to match the pager's starting page.
        btn_songs.toggle();
        viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        search = findViewById(R.id.search);
        // With the tab positions 0 to 3 used in click, a limit of 3 keeps every other page
        // retained, so switching tabs does not recreate them.
        viewpager.setOffscreenPageLimit(3);

        layout_play = findViewById(R.id.layout_play);
        song_progressbar = findViewById(R.id.song_progressbar);
        // Progress from ACTION_UPDATE_TIME events is read on a 0 to 100 scale, so a value of 50
        // fills half the bar.
        song_progressbar.setMax(100);
        image_current_song = findViewById(R.id.image_current_song);
        txt_currnt_song_name = findViewById(R.id.txt_currnt_song_name);
        txt_current_song_artist = findViewById(R.id.txt_current_song_artist);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        // kiểm tra có chạy bài hát nào k nếu không hiển thị img play
        if (!isPlayingFirst) {
            image_play.setImageResource(R.drawable.play);

        } else {
            //Nếu có thì k chang chỉ đổi hình play để phù hợp với trạng thái
            if (isplay) {
                // isplay is true while playback is paused, because ACTION_PAUSE sets it true and
                // ACTION_PLAY sets it false. The play icon therefore offers to resume, and the
                // pause icon shows while playing.
                image_play.setImageResource(R.drawable.play);
            } else {
                image_play.setImageResource(R.drawable.pause);
            }
        }
        // This fills the bar from the shared playlist at the shared index, so a track started on
        // another screen appears here on creation.
        updateSongInfor();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void click() {
        // nút quay lại
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Tìm kiếm
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllSongActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        // tab-Songs
        btn_songs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                viewpager.setCurrentItem(0);
            }
        });
        // tab-Artists
        btn_artists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                viewpager.setCurrentItem(1);
            }
        });
        // tab-album
        btn_albums.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                viewpager.setCurrentItem(2);
            }
        });
        // tab-Folder
        btn_folders.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                viewpager.setCurrentItem(3);
            }
        });
        // viewPager
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                // onPageScrolled fires repeatedly during a swipe, with position being the leftmost
                // visible page. The checked button therefore follows the page being dragged from,
                // not only the page finally selected.
                if (position == 0) {
                    btn_songs.toggle();
                } else if (position == 1) {
                    btn_artists.toggle();
                } else if (position == 2) {
                    btn_albums.toggle();
                } else if (position == 3) {
                    btn_folders.toggle();
                }
            }
        });
        // Nút chạy nhạc
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllSongActivity.this, PlaySongActivity.class);
                startActivity(intent);
            }
        });
        // Xử lí nút play
        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                        // Taps less than 500 ms apart are dropped, and each dropped tap restarts
                        // the window. For example, taps at 1000 and 1300 give a delta of 300, so
                        // the second is ignored and the stamp becomes 1300. A tap at 1700 then
                        // gives 400 and is also ignored.
                        delta=System.currentTimeMillis() - timeClickPause;
                        // nếu thời gian click nhỏ hơn 500 mini seconds  thì khoogn đuợc nhấn
                        if (delta < 500) {
                            timeClickPause=System.currentTimeMillis();
                        } else {
                            // With an empty shared playlist there is nothing to index, so the tap
                            // only shows a toast.
                            if (mListSongPlaylist.isEmpty()){
                                ToastUtil.showToast(AllSongActivity.this, "No Media");
                            }else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            // On the first play since nothing has started, playback begins from
                            // index 0 of the shared playlist, and the flag is set so later taps
                            // toggle instead.
                            if (!isPlayingFirst) {
                                isPlayingFirst = true;
                                positionInAlbum = 0;
                                musicPlayerService.playSong(mListSongPlaylist.get(positionInAlbum).getPath(), mListSongPlaylist.get(positionInAlbum).getTitle(), mListSongPlaylist.get(positionInAlbum).getArtist());
                            } else {
                                MediaPlayer mediaPlayer = musicPlayerService.getMediaPlayer();
                                // The toggle is only sent when the service already holds a
                                // MediaPlayer. Otherwise the tap does nothing beyond updating the
                                // timestamp.
                                if (mediaPlayer != null) {
                                    isPlayingFirst = true;
                                    musicPlayerService.clickPlayMusic();
                                }

                            }
                        }
                            // The timestamp is updated after every accepted tap, including the
                            // empty-playlist case, so the next tap is measured from here.
                            timeClickPause = System.currentTimeMillis();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Nút tiếp theo(Next song)
        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event goes to every EventBus subscriber. This screen's own handler has no
                // ACTION_NEXT case, so the direct service call below is what advances the track.
                EventBus.getDefault().post(new MessageEvent(Constant.ACTION_NEXT));

                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickNextMusic();


            }
        });

    }
// set lại data
    private void resetData() {
        btn_songs.setSelected(false);
        btn_albums.setSelected(false);
        btn_artists.setSelected(false);
        btn_folders.setSelected(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // onStart runs again after each stop and restart, so the isRegistered check prevents a
            // second registration, which EventBus would reject. Because unregistering waits until
            // onDestroy, events still update the views while the screen is stopped.
            if(!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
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

    private long delta;
    /**
     * The stamp is set when the activity is constructed, so a play tap within the first 500 ms is
     * treated as a double tap and ignored.
     */
    private long timeClickPause=System.currentTimeMillis();   //lần click trước
    public MusicPlayerService musicPlayerService;
//các sự kiện từ trình phát nhạc: play, pause, đổi bài, tiến độ
    @Subscribe
    public void getEventBus(MessageEvent event) {
        String mMessage = event.getMessage();
        // Only the four messages below are handled. Any other message, such as ACTION_NEXT, is
        // ignored here.
        switch (mMessage) {
            // update thông tin bài hát ( ảnh, tên,....)
            case Constant.ACTION_UPDATE_SONG_INFO:
                // lưu bài vừa chạy và danh sách nghe gần đây vào SharePref
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                // The current song is saved as a JSON object under the last-play key, replacing
                // the previous entry. This assumes positionInAlbum is a valid index into the
                // shared playlist.
                SharedPreferencesUtil.setLastPlay(getApplicationContext(), gson.toJson(mListSongPlaylist.get(positionInAlbum)));
                ArrayList<SongData> arrayList = new ArrayList<>();
                // When nothing has been stored yet, the list stays empty and the song is added
                // directly. Otherwise the stored JSON is parsed back through the captured list
                // type.
                if (!SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("")) {
                    arrayList = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type);

                }

                if (arrayList.size() == 0) {
                    arrayList.add(mListSongPlaylist.get(positionInAlbum));
                } else {

                    // The probe object carries only the path. Whether a song already in the list
                    // is skipped depends on how SongData defines equals. When the song is new, the
                    // full playlist entry is appended, so the list grows in order of first play.
                    SongData songData = new SongData();
                    songData.setPath(mListSongPlaylist.get(positionInAlbum).getPath());

                    if (!arrayList.contains(songData)) {
                        arrayList.add(mListSongPlaylist.get(positionInAlbum));
                    }
                }
                SharedPreferencesUtil.setRecentMusicData(getApplicationContext(), gson.toJson(arrayList));
                break;
            case Constant.ACTION_PLAY:
                // kiểm tra đang play or pause
                image_play.setImageResource(R.drawable.pause);
                // The pause icon now shows, and isplay is false meaning not paused. This matches
                // the meaning init relies on when the screen is rebuilt.
                isplay = false;
                break;
            case Constant.ACTION_PAUSE:
                // nút play
                image_play.setImageResource(R.drawable.play);
                isplay = true;
                break;
            case Constant.ACTION_UPDATE_TIME:
                // cập nhập tiến độ bài hát
                updateSeekBar(event);
                break;
        }
    }


    // update thông tin bài hát
    public void updateSongInfor() {
        try {
            // Any failure, such as an empty playlist or an index out of range, is caught below.
            // The bar then keeps its previous text and image.
            txt_currnt_song_name.setText(mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_current_song_artist.setText(mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            long albumId = mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
            // Album art is loaded from the media store's album-art content URI for the song's
            // album id. The disk image is shown as the placeholder while it loads.
            Glide.with(getApplicationContext()).load("content://media/external/audio/albumart/" + albumId).apply(new RequestOptions().placeholder(R.drawable.disk_player)).into(image_current_song);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Cập nhập seek bar
    public void updateSeekBar(MessageEvent event) {
        // The bar's maximum is 100, so the event's progress is taken as a percentage of the track.
        song_progressbar.setProgress(event.getmProgress());
    }
}
