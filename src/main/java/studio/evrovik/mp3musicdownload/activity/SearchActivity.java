/*
 * Search screen that filters the shared song list as the user types, plays a tapped result, and
 * offers per-song actions in a bottom sheet, with a mini player bar underneath. Typed text goes to
 * SearchAdapter's filter, whose results sit in the static CustomFilter.filteredSongs that every
 * result position indexes. Playback state is shared through static Constant fields:
 * mListSongPlaylist, positionInAlbum, isPlayingFirst and isplay. The play and next buttons call
 * MusicPlayerService directly, and EventBus MessageEvents flow back into getEventBus to refresh
 * the bar and save recent songs. Registration starts in onStart and ends only in onDestroy.
 */
package studio.evrovik.mp3musicdownload.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import studio.evrovik.mp3musicdownload.adapter.CustomFilter;
import studio.evrovik.mp3musicdownload.adapter.SearchAdapter;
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

public class SearchActivity extends AppCompatActivity {
    /**
     * Scratch list for the delete flow, loaded from and written back to the recent and favourite
     * JSON stores in turn.
     */
    ArrayList<SongData> allFileDatas1 = new ArrayList<>();
    private ImageView serach_back;
    private EditText edt_search;
    private RecyclerView recylerview_search;
    private SearchAdapter searchAdapter;
    private LinearLayout layout_play;
    private ImageView image_next;
    private ImageView image_play;
    private CircleImageView image_current_song;
    private TextView txt_currnt_song_name;
    private TextView txt_current_song_artist;
    private ProgressBar song_progressbar;
    public MusicPlayerService musicPlayerService;
    BaseBottomDialog baseBottomDialog;
    /**
     * Result index last started from clickSong, or -1 before any tap; clickSong uses it to skip
     * restarting the song already playing.
     */
    private int currentPlaying = -1;
    private TextView add_to_playlist;
    private TextView set_as_ringtone;
    private TextView delete_song_file;
    private TextView song_detail;
    private TextView share;
    private Gson gson = new Gson();

    private long delta; //khoảng cách thời gian giữa 2 lần nhấn nút payse
    /**
     * Starts at creation time, so a tap on play within 500 ms of the screen opening is ignored
     * like a double tap.
     */
    private long timeClickPause = System.currentTimeMillis();

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The ad loads asynchronously and shows itself from onAdLoaded, so it can appear over the
        // screen after init has finished.
        LoadFBInterestial();
        init();
        // Must follow init, because the listeners it sets go on views that init finds.
        click();
    }

    /**
     * Loads an interstitial ad and shows it as soon as it has loaded; the other callbacks are
     * empty, so a load error just leaves no ad.
     */
    private void LoadFBInterestial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));
        InterstitialAdListener adListener = new InterstitialAdListener() {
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
                // Show the ad when it's done loading.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        interstitialAd.setAdListener(adListener);
        // Load a new interstitial.
        interstitialAd.loadAd();
    }

    private void click() {
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchActivity.this, PlaySongActivity.class));
            }
        });

        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    /**
                     * xử lý nút pause phát lại nhạc ngay lập tức
                     * */
                    delta = System.currentTimeMillis() - timeClickPause;
                    // Debounce: a tap 300 ms after the last one (delta 300) is ignored, and the
                    // timestamp is still reset, so a run of quick taps keeps being ignored.
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                    } else {
                        // Checked before any get(0) so an empty playlist shows a toast instead of
                        // throwing.
                        if (Constant.mListSongPlaylist.isEmpty()) {
                            ToastUtil.showToast(SearchActivity.this, "No Media");
                        } else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            // Before anything has been played, the button starts the playlist from
                            // index 0; after that it only toggles the existing player.
                            if (Constant.isPlayingFirst == false) {
                                Constant.isPlayingFirst = true;
                                Constant.positionInAlbum = 0;
                                musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath()
                                        , Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle()
                                        , Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
                            } else {
                                // With no media player yet there is nothing to toggle, so the tap
                                // does nothing.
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

        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getEventBus below has no case for ACTION_NEXT, so this screen ignores its own
                // post; the service call does the skip.
                EventBus.getDefault().post(new MessageEvent(Constant.ACTION_NEXT));
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickNextMusic();
            }
        });
    }

    private void init() {
        serach_back = findViewById(R.id.serach_back);
        edt_search = findViewById(R.id.edt_search);
        recylerview_search = findViewById(R.id.recylerview_search);
        recylerview_search.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts over the shared playlist; filtering then fills
        // CustomFilter.filteredSongs from it.
        searchAdapter = new SearchAdapter(Constant.mListSongPlaylist, new CommucationListSong());
        recylerview_search.setAdapter(searchAdapter);

        // filteredSongs is static, so the initial visibility follows whatever an earlier search
        // left behind. An empty result hides the list.
        if (CustomFilter.filteredSongs.size() == 0){
            recylerview_search.setVisibility(View.GONE);
        }else {
            recylerview_search.setVisibility(View.VISIBLE);
        }
        serach_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; the list is hidden again once the text is cleared,
                // even though the filter still runs.
                searchAdapter.getFilter().filter(s);
                if (s.length() == 0) {
                    recylerview_search.setVisibility(View.GONE);
                } else {
                    recylerview_search.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        layout_play = findViewById(R.id.layout_play);
        song_progressbar = findViewById(R.id.song_progressbar);
        song_progressbar.setMax(100);
        image_current_song = findViewById(R.id.image_current_song);
        txt_currnt_song_name = findViewById(R.id.txt_currnt_song_name);
        txt_current_song_artist = findViewById(R.id.txt_current_song_artist);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        // Runs after the bar's views are found, since it writes into them.
        updateSongInfor();

        // isplay is set true by ACTION_PAUSE and false by ACTION_PLAY, so it is true while paused
        // and the button then shows the play icon.
        if (Constant.isPlayingFirst == false) {
            image_play.setImageResource(R.drawable.play);
        } else {
            if (Constant.isplay == true) {
                image_play.setImageResource(R.drawable.play);
            } else {
                image_play.setImageResource(R.drawable.pause);
            }
        }
    }

    /**
     * Wires the actions of one song's bottom sheet. position indexes the shown results,
     * CustomFilter.filteredSongs.
     */
    private void initView(final int position, View v) {

        // These view fields are overwritten each time a bottom sheet opens, so they always refer
        // to the latest sheet.
        add_to_playlist = v.findViewById(R.id.add_to_playlist);
        set_as_ringtone = v.findViewById(R.id.set_as_ringtone);
        delete_song_file = v.findViewById(R.id.delete_song_file);
        song_detail = v.findViewById(R.id.song_detail);
        share = v.findViewById(R.id.share);

        add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action reads filteredSongs.get(position) when tapped, not when the sheet
                // opened, so it sees the list as it is at that moment.
                Functions.addtoplaylist(SearchActivity.this, getSupportFragmentManager(), CustomFilter.filteredSongs.get(position), 0);
            }
        });
        set_as_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.SetAsRingtone(SearchActivity.this, CustomFilter.filteredSongs.get(position));
            }
        });
        delete_song_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in baseBottomDialog so the buttons wired in initDelete can
                // dismiss it.
                baseBottomDialog = BottomDialog.create(getSupportFragmentManager())
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View view) {
                                initDelete(view, position);
                            }
                        })
                        .setLayoutRes(R.layout.dialog_delete)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();
            }
        });
        song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.showDialogOptions(SearchActivity.this, CustomFilter.filteredSongs.get(position));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.share(getApplicationContext(), CustomFilter.filteredSongs.get(position).getPath());
            }
        });
    }

    /**
     * Wires the delete confirmation; a delete removes the file, then the song's entries in recent,
     * favourites and the database, and last the shown result.
     */
    private void initDelete(View view, int position) {
        Button btn_cancel, btn_delete;
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_delete = view.findViewById(R.id.btn_delete);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The provider authority is the package name plus ".provider", which has to match
                // the FileProvider the app declares or getUriForFile throws.
                File file = new File(CustomFilter.filteredSongs.get(position).getPath());
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                getApplicationContext().getContentResolver().delete(uri, null, null);

                // An empty stored string means no recent list yet; the scratch list is then
                // written back as it is.
                if (SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("") == false) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type);
                }
                // contains and remove go through SongData's equals, so the match holds only as far
                // as that equals does.
                if (allFileDatas1.contains(CustomFilter.filteredSongs.get(position))) {
                    allFileDatas1.remove(CustomFilter.filteredSongs.get(position));
                }
                SharedPreferencesUtil.setRecentMusicData(getApplicationContext(), gson.toJson(allFileDatas1));

                // Reset so favourites start from an empty list rather than the recent list just
                // saved.
                allFileDatas1 = new ArrayList<>();
                if (SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()).equals("") == false) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()), type);
                }
                if (allFileDatas1.contains(CustomFilter.filteredSongs.get(position))) {
                    allFileDatas1.remove(CustomFilter.filteredSongs.get(position));
                }
                SharedPreferencesUtil.setFavouriteMusicData(getApplicationContext(), gson.toJson(allFileDatas1));

                DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
                dbAdapter.open();
                dbAdapter.deleteFolderSong(CustomFilter.filteredSongs.get(position).getPath());
                dbAdapter.close();
                // A song removed before the playing one moves the playing index down with it.
                if (CustomFilter.filteredSongs == Constant.mListSongPlaylist && position < Constant.positionInAlbum) Constant.positionInAlbum--;
                // Every lookup by position above has to come before this removal, or they would
                // read the song that slides into its place.
                CustomFilter.filteredSongs.remove(CustomFilter.filteredSongs.get(position));
                // A new adapter over the shortened list replaces the old one, so the rows redraw
                // from filteredSongs.
                searchAdapter = new SearchAdapter(CustomFilter.filteredSongs, new CommucationListSong());
                recylerview_search.setAdapter(searchAdapter);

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

    /**
     * Gson needs this TypeToken to rebuild an ArrayList of SongData, because the element type is
     * erased at runtime; it is assigned when the activity is constructed, before any method runs.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // onStart runs on every return to the screen, so the isRegistered check avoids
            // registering twice.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering only here keeps events arriving while the screen is stopped, so the
            // views keep being updated in the background.
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void getEventBus(MessageEvent messageEvent) {
        // Messages without a case here, such as ACTION_NEXT, are ignored.
        switch (messageEvent.getMessage()) {
            case Constant.ACTION_PLAY:
                Constant.isplay = false;
                image_play.setImageResource(R.drawable.pause);
                searchAdapter.notifyDataSetChanged();
                break;
            case Constant.ACTION_UPDATE_SONG_INFO:
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                // Saves the current song as JSON; positionInAlbum must be valid in
                // mListSongPlaylist, or get throws.
                SharedPreferencesUtil.setLastPlay(getApplicationContext(), gson.toJson(Constant.mListSongPlaylist.get(Constant.positionInAlbum)));
                ArrayList<SongData> allfiledatas = new ArrayList<>();

                if (SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("") == false) {
                    allfiledatas = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type);
                }

                // An empty history takes the song directly; otherwise it is appended only when not
                // already present.
                if (allfiledatas.size() == 0) {
                    allfiledatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                } else {
                    // The probe carries only the path, so whether an existing entry matches
                    // depends on what SongData's equals compares. Example: history [A, B] with C
                    // now playing becomes [A, B, C]; playing A again leaves it unchanged.
                    SongData data = new SongData();
                    data.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                    if (allfiledatas.contains(data)) {

                    } else {
                        allfiledatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                    }
                }
                SharedPreferencesUtil.setRecentMusicData(getApplicationContext(), gson.toJson(allfiledatas));
                break;
            case Constant.ACTION_PAUSE:
                image_play.setImageResource(R.drawable.play);
                Constant.isplay = true;
                searchAdapter.notifyDataSetChanged();
                break;
            // Progress comes straight from the event; the bar's maximum is 100, as set in init.
            case Constant.ACTION_UPDATE_TIME:
                updateSeekBar(messageEvent);
                break;
        }
    }

    /**
     * Shows the current song in the mini bar; an empty playlist or bad index throws inside the
     * try, is printed, and the bar keeps its previous text.
     */
    public void updateSongInfor() {
        try {
            txt_currnt_song_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_current_song_artist.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            long albumId = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
            // Album art comes from the media store album-art URI for the song's album id, with the
            // disk drawable shown while it loads.
            Glide.with(getApplicationContext())
                    .load("content://media/external/audio/albumart/" + albumId)
                    .apply(new RequestOptions().placeholder(R.drawable.disk_player))
                    .into(image_current_song);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void updateSeekBar(MessageEvent messageEvent) {
        song_progressbar.setProgress(messageEvent.getmProgress());
    }

    /**
     * Receives row taps and menu taps from SearchAdapter, with positions into
     * CustomFilter.filteredSongs.
     */
    class CommucationListSong implements SearchAdapter.CommucationListSong {
        private MusicPlayerService musicPlayerService;

        @Override
        public void clickSong(int position) {
            // Tapping the result that is already playing, from the same results, does nothing.
            if (position == currentPlaying && position == Constant.positionInAlbum
                    && Constant.mListSongPlaylist == CustomFilter.filteredSongs) {

            } else {
                currentPlaying = position;
                // Assigns the results list itself, not a copy, so next and previous then move
                // through the search results, and a later delete from filteredSongs also changes
                // the playlist.
                Constant.mListSongPlaylist = CustomFilter.filteredSongs;
                Constant.positionInAlbum = position;
                // Marks playback as started, so the play button afterwards toggles instead of
                // restarting from index 0.
                Constant.isPlayingFirst = true;
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());

            }
        }

        @Override
        public void clickMenu(int position) {
            // Opens the song's action sheet; initView wires its buttons once the layout is
            // inflated.
            BottomDialog.create(getSupportFragmentManager())
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            initView(position, v);
                        }
                    })
                    .setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5f)
                    .setTag("BottomDialog")
                    .show();
        }
    }
}
