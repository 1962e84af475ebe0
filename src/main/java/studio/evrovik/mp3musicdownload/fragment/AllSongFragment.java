/*
 * Lists the device's audio files from MediaStore and plays them through the MusicPlayerService
 * singleton, using shared Constant fields as playback state. onCreateView starts AsyncTaskRunner,
 * whose background step calls getSong to fill songData; onPostExecute then builds the adapter with
 * a CommucationListSong callback. Tapping a row goes through clickSong to XuLyTuongTacItem, while
 * the row menu opens a bottom dialog bound by initView, whose delete action opens a second dialog
 * bound by initDelete. songData is assigned to Constant.mListSongPlaylist, so both names point to
 * one list. EventBus is registered in onStart and unregistered in onDestroy, and its events redraw
 * the rows.
 */
package studio.evrovik.mp3musicdownload.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.activity.PlaySongActivity;
import studio.evrovik.mp3musicdownload.adapter.AllSongAdapter;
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
import studio.evrovik.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

public class AllSongFragment extends Fragment {

    /**
     * Scratch list for initDelete, which fills it first with the decoded recent list and then with
     * the decoded favourite list.
     */
    ArrayList<SongData> allFileDatas1 = new ArrayList<>();
    BaseBottomDialog baseBottomDialog;
    DBAdapter dBAdapter;
    Activity activity;
    private MusicPlayerService musicPlayerService;
    private View view;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    private AllSongAdapter allSongAdapter;
    private BaseBottomDialog menuBottomDialog;
    /**
     * Row last started from this list; -1 means none yet.
     */
    private int currentPlaying = -1;
    private long delta;
    private TextView total_song, song_detail, delete_song_file, share, set_as_ringtone, add_to_playlist;
    /**
     * gson and type decode stored JSON into ArrayList<SongData>; the anonymous TypeToken subclass
     * keeps the element type, which a plain class literal would lose.
     */
    Gson gson = new Gson();
    private ProgressBar progressView;
    private LinearLayout shuffle_layout;
    /**
     * Filled on the background thread by getSong and read on the UI thread from onPostExecute on.
     */
    private ArrayList<SongData> songData = new ArrayList<>();
    private TextView txt_no_music;
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    /**
     * Set when the fragment is constructed, so a shuffle click within 500 ms of that is ignored as
     * well.
     */
    private long timeClickPause = System.currentTimeMillis();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_song, container, false);
        all_song_recyclerview = view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        total_song = view.findViewById(R.id.total_song);
        shuffle_layout = view.findViewById(R.id.shuffle_layout);
        shuffle_layout.setVisibility(View.VISIBLE);
        // Every playback call in this file first replaces this instance with
        // MusicPlayerService.getInstance().
        musicPlayerService = new MusicPlayerService();
        progressView = view.findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);
        txt_no_music = view.findViewById(R.id.txt_no_music);
        txt_no_music.setVisibility(View.GONE);


        // The shuffle, repeat and play-all flags and the global playlist are set before the timing
        // check, so an ignored click still changes them.
        shuffle_layout.setOnClickListener(v -> {
            Constant.shuffle = true;
            Constant.repeate = false;
            Constant.playall = false;
            Constant.mListSongPlaylist = songData;
            try {
                delta = System.currentTimeMillis() - timeClickPause;
                // ignore clicks that come too quickly after the previous one
                if (delta < 500) {
                    // Example: a click 300 ms after the last one only moves the timestamp, so a
                    // steady burst of fast clicks keeps being ignored.
                    timeClickPause = System.currentTimeMillis();
                } else {
                    if (songData.isEmpty()) {
                        ToastUtil.showToast(getActivity(), "No Media");
                    } else {
                        musicPlayerService = MusicPlayerService.getInstance();
                        // The first playback always starts at index 0. Later clicks go to
                        // clickPlayMusic, but only when a MediaPlayer exists.
                        if (!Constant.isPlayingFirst) {
                            Constant.isPlayingFirst = true;
                            Constant.positionInAlbum = 0;
                            musicPlayerService.playSong(songData.get(Constant.positionInAlbum).getPath(),
                                    songData.get(Constant.positionInAlbum).getTitle(),
                                    songData.get(Constant.positionInAlbum).getArtist());
                        } else {
                            if (musicPlayerService.getMediaPlayer() != null) {
                                Constant.isPlayingFirst = true;
                                musicPlayerService.clickPlayMusic();
                            }
                        }
                    }
                    // The timestamp update and the PlaySongActivity launch also run when the list
                    // is empty, right after the toast.
                    timeClickPause = System.currentTimeMillis();
                    startActivity(new Intent(getActivity(), PlaySongActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The load runs off the main thread; onPreExecute shows the progress bar until
        // onPostExecute hides it.
        AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner();
        asyncTaskRunner.execute();


        return view;
    }

    public void getSong(Context context) {
        SongData mAllTitle;
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        // A null projection returns all columns, and TITLE ASC leaves songData in title order.
        Cursor cur = cr.query(uri, null, null, null, sortOrder);
        String[] list = {MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE
        };

        while (cur.moveToNext()) {

            String title = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long duration = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String path = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
            long albumId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            // The media row _ID is what setComposer receives.
            String composer = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media._ID));
            // Unlike the getColumnIndex calls above, this throws IllegalArgumentException if the
            // SIZE column is absent.
            String size = cur.getString(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));

            mAllTitle = new SongData();
            mAllTitle.setTitle(title);
            mAllTitle.setSize(size);
            mAllTitle.setAlbum(album);
            mAllTitle.setArtist(artist);
            mAllTitle.setDuration(duration);
            mAllTitle.setPath(path);
            mAllTitle.setAlbumId(albumId);
            mAllTitle.setComposer(composer);
            mAllTitle.setSelected(0);
            // Rows whose path is empty or is not an existing regular file are skipped, so songData
            // can be shorter than the cursor. For example, 50 rows with 3 missing files give 47
            // songs.
            if (!StringUtils.isEmptyString(path)) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    songData.add(mAllTitle);

                }
            }


        }
        cur.close();
        // Publishes the loaded list as the global playlist used by the player.
        Constant.mListSongPlaylist = songData;



    }

    private void loadData() {
        TextView txtSongName = view.findViewById(R.id.txt_song_name);
        TextView txtSongArtist = view.findViewById(R.id.txt_song_artist);


        LinearLayout adsLayout = view.findViewById(R.id.ads_layout);
        // Opens a market URI with ACTION_VIEW. When no app can handle it, the
        // ActivityNotFoundException is swallowed and the click does nothing.
        adsLayout.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=")));
            } catch (ActivityNotFoundException anfe) {
            }
        });

    }

    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            getSong(getActivity());
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after getSong; for example, 42 kept songs show "Total 42".
            total_song.setText("Total " + songData.size());
            allSongAdapter = new AllSongAdapter(songData, new CommucationListSong());
            all_song_recyclerview.setAdapter(allSongAdapter);
            progressView.setVisibility(View.GONE);
            // The empty-list message is shown only when no file passed the checks in getSong.
            if (songData.size() == 0) txt_no_music.setVisibility(View.VISIBLE);
            loadData();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set only when the host is an Activity; isNetworkAvailable depends on it.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network (null) or when it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * position is a row of the adapter over songData, so the song is read from songData. Every
     * action closes the menu dialog before acting.
     */
    private void initView(int position, View view) {
        add_to_playlist = view.findViewById(R.id.add_to_playlist);
        set_as_ringtone = view.findViewById(R.id.set_as_ringtone);
        delete_song_file = view.findViewById(R.id.delete_song_file);
        song_detail = view.findViewById(R.id.song_detail);
        share = view.findViewById(R.id.share);

        add_to_playlist.setOnClickListener(v -> {
            menuBottomDialog.dismiss();
            Functions.addtoplaylist(getActivity(), getFragmentManager(), songData.get(position), 0);
        });
        set_as_ringtone.setOnClickListener(v -> {
            menuBottomDialog.dismiss();
            Functions.SetAsRingtone(getActivity(), songData.get(position));
        });
        delete_song_file.setOnClickListener(v -> {
            menuBottomDialog.dismiss();
            // Opens a second dialog whose view initDelete binds with the same position.
            baseBottomDialog = BottomDialog.create(getFragmentManager())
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
        });
        song_detail.setOnClickListener(v -> {
            menuBottomDialog.dismiss();
            Functions.showDialogOptions(getActivity(), songData.get(position));
        });
        share.setOnClickListener(v -> {
            menuBottomDialog.dismiss();
            Functions.share(getActivity(), songData.get(position).getPath());
        });

    }

    /**
     * Every lookup uses songData.get(position), so the item must stay in that
     * list until songData.remove near the end. Removing it earlier would shift the index onto a
     * different song.
     */
    private void initDelete(View view, int position) {
        Button cancel = view.findViewById(R.id.btn_cancel);
        Button delete = view.findViewById(R.id.btn_delete);
        delete.setOnClickListener((v -> {
            File file = new File(songData.get(position).getPath());
            Context context = getActivity();
            String authority = getActivity().getApplicationContext().getPackageName();
            // The file is deleted through the content resolver, using a FileProvider URI whose
            // authority is the package name plus ".provider".
            getActivity().getContentResolver().delete(FileProvider.getUriForFile(context, authority + ".provider", file), null, null);
            // The recent list is decoded only when the stored string is non-empty. The song is
            // removed if present, using SongData equality, and the list is written back.
            if (!SharedPreferencesUtil.getRecentMusicData(getActivity()).equals(""))
                allFileDatas1 = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getActivity()), type);
            if (allFileDatas1.contains(songData.get(position))) {
                allFileDatas1.remove(songData.get(position));
            }
            SharedPreferencesUtil.setRecentMusicData(getActivity(), gson.toJson(allFileDatas1));
            // Cleared so the favourite step does not start from the recent list when the stored
            // favourites are empty.
            allFileDatas1 = new ArrayList<>();
            if (!SharedPreferencesUtil.getFavouriteMusicData(getActivity()).equals(""))
                allFileDatas1 = gson.fromJson(SharedPreferencesUtil.getFavouriteMusicData(getActivity()), type);
            if (allFileDatas1.contains(songData.get(position))) {
                allFileDatas1.remove(songData.get(position));
            }
            SharedPreferencesUtil.setFavouriteMusicData(getActivity(), gson.toJson(allFileDatas1));
            DBAdapter dBAdapter = new DBAdapter(getActivity());
            dBAdapter.open();
            // Removes the database entries for this path; open and close bracket the call.
            dBAdapter.deleteFolderSong(songData.get(position).getPath());
            dBAdapter.close();
            // Removal by object, not by index. Because the global playlist is the same list, it
            // shrinks too. A new adapter is set instead of notifying the old one.
            // A song removed before the playing one moves the playing index down with it.
            if (songData == Constant.mListSongPlaylist && position < Constant.positionInAlbum) Constant.positionInAlbum--;
            // Removal by object drops the first element equal to the song at position.
            songData.remove(songData.get(position));
            Constant.mListSongPlaylist = songData;
            allSongAdapter = new AllSongAdapter(songData, new CommucationListSong());
            all_song_recyclerview.setAdapter(allSongAdapter);
            // The dialog closes only after the delete, the preference updates, the database change
            // and the list rebuild have all run.
            baseBottomDialog.dismiss();
        }));
        // Cancel only closes the dialog and leaves the file and all lists untouched.
        cancel.setOnClickListener(v -> baseBottomDialog.dismiss());
    }

    /**
     * A tap on the position already playing does nothing: it must be the last tapped row and still
     * the playing position. currentPlaying starts at -1, so the first tap always plays.
     */
    public void XuLyTuongTacItem(int Position) {
        try {
            Constant.mListSongPlaylist = songData;
            // Example: after a tap on row 3 starts it, a second tap on 3 is skipped. If the player
            // has since moved positionInAlbum to 4, tapping 3 plays it again.
            if (Position != currentPlaying || Position != Constant.positionInAlbum) {
                currentPlaying = Position;
                Constant.positionInAlbum = Position;
                Constant.isPlayingFirst = true;
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(),
                        Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                        Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            }
        } catch (Exception e) {
            // Any failure, such as an index outside the list, resets currentPlaying so the next
            // tap retries, and redraws the rows.
            currentPlaying = -1;
            allSongAdapter.notifyDataSetChanged();
        }
    }

    class CommucationListSong implements AllSongAdapter.CommucationListSong {
        @Override
        public void clickSong(int position) {
            // Rebinds the global playlist to this list before playing, since another screen may
            // have replaced it.
            Constant.mListSongPlaylist = songData;
            XuLyTuongTacItem(position);
        }

        @Override
        public void clickMenu(int position) {
            // Kept in menuBottomDialog so each action bound in initView can dismiss it.
            menuBottomDialog = BottomDialog.create(getFragmentManager())
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View view) {
                            initView(position, view);
                        }
                    })
                    .setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5f)
                    .setTag("BottomDialog")
                    .show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // onStart runs on every start but unregistering happens only in onDestroy, so the
            // check prevents a second registration. Registration errors are only printed.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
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
     * Uses EventBus's default thread mode, so it runs on the thread that posted the event.
     */
    @Subscribe
    public void getEventBus(MessageEvent messageEvent) {
        String m = messageEvent.getMessage();
        int action = -1;
        // The message string is first turned into a small code, and the second switch applies its
        // effect. ACTION_UPDATE_TIME and unknown messages change nothing.
        switch (m) {
            case Constant.ACTION_PLAY:
                action = 0;
                break;

            case Constant.ACTION_PAUSE:
                action = 1;
                break;
            case Constant.ACTION_UPDATE_SONG_INFO:
                action = 2;
                break;
            case Constant.ACTION_UPDATE_TIME:
                action = 3;
                break;
            default:
                action = -1;
                break;
        }
        switch (action) {
            case 0:
                // ACTION_PLAY sets isplay to false and ACTION_PAUSE sets it to true; either way,
                // all rows are redrawn.
                Constant.isplay = false;
                allSongAdapter.notifyDataSetChanged();
                break;
            case 1:
                Constant.isplay = true;
                allSongAdapter.notifyDataSetChanged();
                break;

            case 2:
                allSongAdapter.notifyDataSetChanged();
                break;

            case 3:
                break;
        }
    }
}
