/*
 * Shows one folder's songs and lets the user play, shuffle or skip them, or act on a single song
 * through a bottom-sheet menu (playlist, ringtone, delete, details, share). The list comes from
 * the static songData field, so setArrayList has to run before onCreate: init builds the adapter
 * and the total count from that list. Playback state lives in static fields of Constant
 * (mListSongPlaylist, positionInAlbum, isPlayingFirst, isplay), and this class both reads and
 * writes them around its MusicPlayerService calls. Events arrive over EventBus between onStart and
 * onDestroy. They drive the play icon, the progress bar, the mini-player text and the
 * recent-played list, which is kept as JSON in shared preferences.
 */
package studio.evrovik.mp3musicdownload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.adapter.DifferentAllSongAdapter;
import studio.evrovik.mp3musicdownload.bottomdialog.BaseBottomDialog;
import studio.evrovik.mp3musicdownload.bottomdialog.BottomDialog;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.DBAdapter;
import studio.evrovik.mp3musicdownload.util.Functions;
import studio.evrovik.mp3musicdownload.util.MessageEvent;
import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;
import studio.evrovik.mp3musicdownload.util.ToastUtil;
import studio.evrovik.mp3musicdownload.view.CircleImageView;
import studio.evrovik.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

public class FolderSongActivity extends AppCompatActivity {

    private TextView txt_title, total_song;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    private ImageView image_back;
    private ImageView image_next, image_play;
    private CircleImageView image_current_song;
    private ProgressBar song_progressbar;
    private TextView txt_currnt_song_name, txt_current_song_artist;
    private LinearLayout layout_play, layout_shuffle;
    InterstitialAd interstitialAd;
    private boolean adLoaded = false;
    /**
     * Static, so every instance of this activity shares it. setArrayList stores the caller's list
     * by reference, so the adapter, Constant.mListSongPlaylist and the delete handler can all end
     * up holding this same list object.
     */
    private static ArrayList<SongData> songData = new ArrayList<>();
    /**
     * Scratch list that the delete handler reuses: it loads the recent store into it, then the
     * favourite store, and writes each one back.
     */
    ArrayList<SongData> allFileDatas1 = new ArrayList<>();
    private TextView add_to_playlist,set_as_ringtone,delete_song_file,song_detail,share;
    private DifferentAllSongAdapter differentAllSongAdapter;
    /**
     * Row index last started from this screen. It begins at -1, so the first row tap never matches
     * it and always starts playback.
     */
    private int currentPlaying=-1;
    public MusicPlayerService musicPlayerService;
    private long delta;
    BaseBottomDialog baseBottomDialog, menuBottomDialog;
    Gson gson = new Gson();
    /**
     * Starts at creation time, so a play or shuffle tap within 500 ms of opening the screen is
     * dropped by the debounce below.
     */
    private long timeClickPause = System.currentTimeMillis();
    private String title="";


    @Override
    public void onBackPressed() {
        // Both the system back key and image_back end here, so a caller that started this screen
        // for a result always gets RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Replaces the shared static list for every instance. A screen that is already showing keeps
     * the adapter it built from the old list.
     */
    public void setArrayList(ArrayList<SongData> songData1) {
        songData = songData1;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_folder_song);
        // Views are looked up in init before click attaches listeners to them, so these two calls
        // must stay in this order.
        LoadFBInterestial();
        init();
        click();
    }
    /**
     * The listener shows the interstitial as soon as loading finishes. Its other callbacks are
     * empty, so a load error just leaves the screen without an ad.
     */
    private void LoadFBInterestial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    private void init() {
        title= getIntent().getStringExtra("name");
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText(title);
        total_song = findViewById(R.id.total_song);
        image_back = findViewById(R.id.image_back);
        all_song_recyclerview = findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter is given the shared list itself, so removals from songData change what it
        // draws once it is refreshed.
        differentAllSongAdapter = new DifferentAllSongAdapter(songData, new CommucationListSong());
        all_song_recyclerview.setAdapter(differentAllSongAdapter);
        // The click handlers replace this with MusicPlayerService.getInstance() before they use
        // it.
        musicPlayerService = new MusicPlayerService();
        layout_play = findViewById(R.id.layout_play);
        song_progressbar = findViewById(R.id.song_progressbar);
        // Progress values from ACTION_UPDATE_TIME are drawn on a 0–100 scale, so 50 fills half the
        // bar.
        song_progressbar.setMax(100);
        image_current_song = findViewById(R.id.image_current_song);
        txt_currnt_song_name = findViewById(R.id.txt_currnt_song_name);
        txt_current_song_artist = findViewById(R.id.txt_current_song_artist);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        layout_shuffle = findViewById(R.id.layout_shuffle);
        // For example, a folder of 12 songs reads "Total 12". The count is set once here.
        total_song.setText("Total "+songData.size());
        // If nothing has played yet, show the play icon. Otherwise isplay picks the icon: true is
        // set on ACTION_PAUSE and shows play, false is set on ACTION_PLAY and shows pause.
        if (!Constant.isPlayingFirst) {
            image_play.setImageResource(R.drawable.play);
        } else {
            if (Constant.isplay) {
                image_play.setImageResource(R.drawable.play);

            } else {
                image_play.setImageResource(R.drawable.pause);
            }
        }
        // Fills the mini-player from whatever Constant currently points at. Its own try/catch lets
        // this run even when no playlist exists yet.
        updateSongInfor();
    }

    private void click() {
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The shuffle flags and the playlist switch happen before the debounce check, so even a
        // dropped tap changes the mode and the list.
        layout_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.shuffle = true;
                Constant.repeate = false;
                Constant.playall = false;
                Constant.mListSongPlaylist = songData;
                try {
                    delta = System.currentTimeMillis() - timeClickPause;
                    // ignore taps that come within 500 ms of the previous one
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                    } else {
                        // Even with no songs, the handler falls through to open PlaySongActivity
                        // after the toast.
                        if (songData.isEmpty()) {
                            ToastUtil.showToast(FolderSongActivity.this, "No Media");
                        } else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            // On the very first playback, start at index 0 of this folder. After
                            // that a tap only toggles the existing player, and only if it has a
                            // MediaPlayer.
                            if (!Constant.isPlayingFirst) {
                                Constant.isPlayingFirst = true;
                                Constant.positionInAlbum = 0;
                                musicPlayerService.playSong(songData.get(Constant.positionInAlbum).getPath(),
                                        songData.get(Constant.positionInAlbum).getTitle(), songData.get(Constant.positionInAlbum).getArtist());
                            } else {
                                if (musicPlayerService.getMediaPlayer() != null) {
                                    Constant.isPlayingFirst = true;
                                    musicPlayerService.clickPlayMusic();
                                }
                            }
                        }
                        // The timestamp is refreshed only after a handled tap, so the 500 ms
                        // window counts from the last accepted tap.
                        timeClickPause = System.currentTimeMillis();
                        startActivity(new Intent(FolderSongActivity.this, PlaySongActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Opens the full player without changing what is playing.
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FolderSongActivity.this,PlaySongActivity.class));
            }
        });
        // Same debounce and first-play logic as shuffle, but no mode flags are set, and it redraws
        // the rows instead of opening the player.
        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    delta = System.currentTimeMillis() - timeClickPause;
                    // ignore taps that come within 500 ms of the previous one
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                    } else {
                        if (songData.isEmpty()) {
                            ToastUtil.showToast(FolderSongActivity.this, "No Media");
                        } else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            if (!Constant.isPlayingFirst) {
                                Constant.isPlayingFirst = true;
                                Constant.positionInAlbum = 0;
                                // The playlist switches to this folder only on the first playback;
                                // later taps toggle whatever list is already playing.
                                Constant.mListSongPlaylist = songData;
                                musicPlayerService.playSong(songData.get(Constant.positionInAlbum).getPath(), songData.get(Constant.positionInAlbum).getTitle(), songData.get(Constant.positionInAlbum).getArtist());
                            } else {
                                if (musicPlayerService.getMediaPlayer() != null) {
                                    Constant.isPlayingFirst = true;
                                    musicPlayerService.clickPlayMusic();
                                }
                            }
                        }
                        timeClickPause = System.currentTimeMillis();
                        differentAllSongAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_NEXT is posted before the service is asked to advance. This activity's
                // own subscriber has no case for it, so here it only reaches other subscribers.
                EventBus.getDefault().post(new MessageEvent(Constant.ACTION_NEXT));
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickNextMusic();
            }
        });
    }
    /**
     * Binds the options of the song menu for row i. Each option closes the menu first and then
     * acts on songData.get(i), so i must still index the same song when the option is tapped.
     */
    private void initView(int i, View view) {
        add_to_playlist = view.findViewById(R.id.add_to_playlist);
        set_as_ringtone = view.findViewById(R.id.set_as_ringtone);
        delete_song_file = view.findViewById(R.id.delete_song_file);
        song_detail = view.findViewById(R.id.song_detail);
        share = view.findViewById(R.id.share);
        add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.addtoplaylist(FolderSongActivity.this, getSupportFragmentManager(), songData.get(i), 0);
            }
        });
        set_as_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.SetAsRingtone(getApplicationContext(), songData.get(i));
            }
        });
        delete_song_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                // Opens a second bottom sheet to confirm the delete; initDelete wires its buttons
                // with the same row index.
                baseBottomDialog = BottomDialog.create(getSupportFragmentManager())
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                initDelete(v,i);
                            }
                        }).setLayoutRes(R.layout.dialog_delete)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();
            }
        });
        song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.showDialogOptions(FolderSongActivity.this, songData.get(i));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.share(getApplicationContext(), songData.get(i).getPath());
            }
        });

    }
    /**
     * Deletes song i everywhere this class tracks it: the file, the recent and favourite JSON
     * stores, the DBAdapter folder table, the shared list and the shown adapter.
     */
    private void initDelete(View v, int i) {
        Button btn_cancel = v.findViewById(R.id.btn_cancel);
        Button btn_delete = v.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(songData.get(i).getPath());
                // The URI comes from FileProvider under the authority packageName + ".provider",
                // for example "com.example.app.provider" for a package "com.example.app".
                getApplicationContext().getContentResolver().delete(FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",file),null,null );
                if (!SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type);
                }
                // contains and remove rely on SongData.equals, and ArrayList.remove(Object) drops
                // only the first equal entry.
                if (allFileDatas1.contains(songData.get(i))) {
                    allFileDatas1.remove(songData.get(i));
                }
                // Written back even when nothing was removed, so the store is rewritten in Gson's
                // format on every delete.
                SharedPreferencesUtil.setRecentMusicData(getApplicationContext(), gson.toJson(allFileDatas1));
                // Reset here so that, when no favourites are stored, the second store is rewritten
                // from an empty list rather than the recent list just saved.
                allFileDatas1 = new ArrayList<>();
                if (!SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()), type);
                }
                if (allFileDatas1.contains(songData.get(i))) {
                    allFileDatas1.remove(songData.get(i));
                }
                SharedPreferencesUtil.setFavouriteMusicData(getApplicationContext(), gson.toJson(allFileDatas1));
                // The database row is found by path. The adapter is opened just before the delete
                // and closed right after.
                DBAdapter dbadapter = new DBAdapter(getApplicationContext());
                dbadapter.open();
                dbadapter.deleteFolderSong(songData.get(i).getPath());
                dbadapter.close();
                // A song removed before the playing one moves the playing index down with it.
                if (songData == Constant.mListSongPlaylist && i < Constant.positionInAlbum) Constant.positionInAlbum--;
                // Removes by object, so the first element equal to songData.get(i) goes.
                songData.remove(songData.get(i));
                // Constant keeps pointing at the shortened list. A new adapter is built and set so
                // the view redraws from that list.
                Constant.mListSongPlaylist=songData;
                differentAllSongAdapter = new DifferentAllSongAdapter(songData, new CommucationListSong());
                all_song_recyclerview.setAdapter(differentAllSongAdapter);
                baseBottomDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseBottomDialog.dismiss();

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * isRegistered guards against registering twice when onStart runs again, for example on return
     * from PlaySongActivity, because a second register call throws EventBusException.
     * Unregistering happens only in onDestroy, so events still arrive while this screen is stopped
     * behind another one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The TypeToken keeps the element type, so Gson rebuilds SongData objects instead of generic
     * maps.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    /**
     * With no thread mode given, EventBus calls this on whichever thread posted the event.
     */
    @Subscribe
    public void getEventBus(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            // The icon is set opposite to the action: playing shows the pause icon, with isplay
            // set to false, and pausing does the reverse.
            case Constant.ACTION_PLAY:
                image_play.setImageResource(R.drawable.pause);
                Constant.isplay = false;
                differentAllSongAdapter.notifyDataSetChanged();
                break;
            case Constant.ACTION_PAUSE:
                image_play.setImageResource(R.drawable.play);
                Constant.isplay = true;
                differentAllSongAdapter.notifyDataSetChanged();
                break;
            // A new current song refreshes the rows and the mini-player, saves it as the
            // last-played JSON, and appends it to the recent list if its path is not already
            // there.
            case Constant.ACTION_UPDATE_SONG_INFO:
                differentAllSongAdapter.notifyDataSetChanged();
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                // This reads positionInAlbum directly with no range check of its own.
                SharedPreferencesUtil.setLastPlay(getApplicationContext(), gson.toJson(Constant.mListSongPlaylist.get(Constant.positionInAlbum)));
                ArrayList<SongData> allFileDatas = new ArrayList<>();
                if (!SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("")) {
                    allFileDatas = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type1);
                }
                // An empty store just takes the song; in a non-empty one the song is appended at
                // the end. For example, recent [A, B] becomes [A, B, C] when C plays, and stays
                // [A, B] when A plays again.
                if (allFileDatas.size() == 0) {

                    allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                } else {
                    // The probe holds only the path, so whether a stored song counts as a match
                    // depends on how SongData.equals treats the other fields.
                    SongData songData=new SongData();
                    songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                    if (!allFileDatas.contains(songData)) {
                        allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                    }
                }
                SharedPreferencesUtil.setRecentMusicData(getApplicationContext(), gson.toJson(allFileDatas));
                break;
            case Constant.ACTION_UPDATE_TIME:
                updateSeekBar(messageEvent);
                break;
        }
    }

    public void updateSongInfor() {
        try {
            txt_currnt_song_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_current_song_artist.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            long albumId = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
            Glide.with(getApplicationContext())
                    .load("content://media/external/audio/albumart/" + albumId)
                    .apply(new RequestOptions().placeholder(R.drawable.disk_player))
                    .into(image_current_song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event's progress value is used as is against the bar's maximum of 100.
     */
    public void updateSeekBar(MessageEvent messageEvent) {
        song_progressbar.setProgress(messageEvent.getmProgress());
    }
    /**
     * Same type as type, used by the event handler and the row-tap fallback.
     */
    Type type1 = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    /**
     * Receives row taps and menu taps from DifferentAllSongAdapter and turns them into playback or
     * the per-song menu.
     */
    class CommucationListSong implements DifferentAllSongAdapter.CommucationListSong {

        @Override
        public void clickSong(int position) {
            // Runs before the check below, so even a tap that is ignored makes this folder the
            // current playlist.
            Constant.mListSongPlaylist = songData;
            // Tapping the row already started here, while it still plays, does nothing, so it does
            // not restart the song.
            if (position != currentPlaying || position != Constant.positionInAlbum) {
                currentPlaying = position;
                // The position and isPlayingFirst are written to Constant before playSong is
                // called.
                Constant.positionInAlbum = position;
                Constant.isPlayingFirst = true;
                try {
                    musicPlayerService = MusicPlayerService.getInstance();
                    // Nothing is played if the service instance is null or the playlist is empty.
                    if (musicPlayerService != null &&
                            Constant.mListSongPlaylist != null &&
                            Constant.mListSongPlaylist.size() > 0) {
                        musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(),
                                Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                                Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
                    }
                } catch (Exception e) {
                    // If playSong throws, the tapped song is still saved as last played and added
                    // to the recent list, using the same path check as the ACTION_UPDATE_SONG_INFO
                    // case.
                    SharedPreferencesUtil.setLastPlay(getApplicationContext(), gson.toJson(Constant.mListSongPlaylist.get(Constant.positionInAlbum)));
                    ArrayList<SongData> allFileDatas = new ArrayList<>();
                    if (!SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("")) {
                        allFileDatas = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type1);
                    }
                    if (allFileDatas.size() == 0) {

                        allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                    } else {
                        SongData songData=new SongData();
                        songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                        if (!allFileDatas.contains(songData)) {
                            allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                        }
                    }
                    SharedPreferencesUtil.setRecentMusicData(getApplicationContext(), gson.toJson(allFileDatas));

                }
            }
        }

        @Override
        public void clickMenu(int i) {
            menuBottomDialog = BottomDialog.create(getSupportFragmentManager())
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            initView(i,v);
                        }
                    }).setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5f)
                    .setTag("BottomDialog")
                    .show();
        }
    }
}
