/*
 * Shows the current play queue, Constant.mListSongPlaylist, and acts on its songs. songData is
 * that same list object, so a tap publishes it back as the queue and starts the song through the
 * MusicPlayerService singleton, while deletions shrink the queue in place. The menu button opens a
 * bottom dialog whose rows initView binds to one index. Its delete row opens a confirm dialog, and
 * confirming in initDelete removes the file, its stored recent and favourite entries, its folder
 * table row and its list entry. Between onStart and onDestroy the fragment listens on the default
 * EventBus and redraws on player messages.
 */
package studio.evrovik.mp3musicdownload.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import studio.evrovik.mp3musicdownload.R;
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
import studio.evrovik.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

public class AllPlayingSongFragment extends Fragment {
    private AllSongAdapter allSongAdapter;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    private TextView share;
    private TextView song_detail;
    private TextView delete_song_file;
    private TextView set_as_ringtone;
    private TextView add_to_playlist;
    private MusicPlayerService musicPlayerService;
    private View view;
    /**
     * Starts at -1, which matches no list position, so the first tap always plays.
     */
    private int currentPlaying = -1;
    Gson gson = new Gson();
    ArrayList<SongData> allFileDatas1 = new ArrayList<>();
    private ArrayList<SongData> songData = new ArrayList<>();
    private BaseBottomDialog baseBottomDialog;
    BaseBottomDialog menuBottomDialog;
    /**
     * Gson needs the full generic type to rebuild stored JSON as a list of SongData; a plain class
     * literal would lose the element type.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();

    public AllPlayingSongFragment() {

    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_song, container, false);
        all_song_recyclerview = view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Replaced by MusicPlayerService.getInstance() once a tap plays a song.
        musicPlayerService = new MusicPlayerService();
        // The same list object as the shared queue, not a copy, so removing from songData also
        // removes from the queue.
        songData = Constant.mListSongPlaylist;
        allSongAdapter = new AllSongAdapter(songData, new CommucationListSong());
        all_song_recyclerview.setAdapter(allSongAdapter);
        return view;
    }

    /**
     * Binds the five menu rows to queue index i. Each listener closes the menu first, then reads
     * Constant.mListSongPlaylist at click time, so it acts on whatever song sits at index i at
     * that moment.
     */
    private void initView(final int i, View view) {
        add_to_playlist = view.findViewById(R.id.add_to_playlist);
        set_as_ringtone = view.findViewById(R.id.set_as_ringtone);
        delete_song_file = view.findViewById(R.id.delete_song_file);
        song_detail = view.findViewById(R.id.song_detail);
        share = view.findViewById(R.id.share);
        add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.addtoplaylist(getActivity(), getFragmentManager(), Constant.mListSongPlaylist.get(i), 0);
            }
        });
        set_as_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.SetAsRingtone(getActivity(), Constant.mListSongPlaylist.get(i));
            }
        });
        delete_song_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                // The confirm dialog replaces the menu, and initDelete binds its buttons to the
                // same index.
                baseBottomDialog = BottomDialog.create(getFragmentManager())
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View view) {
                                initDelete(view, i);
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
                menuBottomDialog.dismiss();
                Functions.showDialogOptions(getActivity(), Constant.mListSongPlaylist.get(i));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.share(getActivity(), Constant.mListSongPlaylist.get(i).getPath());
            }
        });
    }

    /**
     * Deletes the file through its FileProvider URI. Then it drops the song from the recent list,
     * the favourites, the folder table and the shown list.
     */
    private void initDelete(View view, final int i) {
        Button btn_delete;
        Button btn_cancel;
        btn_delete = view.findViewById(R.id.btn_delete);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final File file = new File(Constant.mListSongPlaylist.get(i).getPath());

                Context context = getActivity();
                // The authority is the package name plus .provider. getUriForFile throws
                // IllegalArgumentException when the file lies outside the paths that provider is
                // configured to share.
                String authority = getActivity().getApplicationContext().getPackageName() + ".provider";
                final ContentResolver contentResolver = getActivity().getContentResolver();
                final Uri filesUri = FileProvider.getUriForFile(context, authority, file);
                // The stored lists, table and shown list below are pruned whatever this delete
                // returns.
                contentResolver.delete(filesUri, null, null);


                // An empty string means nothing is stored. Removal relies on SongData equals and
                // drops only the first equal entry.
                if (!SharedPreferencesUtil.getRecentMusicData(getActivity()).equals(
                        "")) {
                    allFileDatas1 = gson.fromJson(
                            SharedPreferencesUtil.getRecentMusicData(getActivity()),
                            type);
                }
                if (allFileDatas1.contains(Constant.mListSongPlaylist.get(i))) {
                    allFileDatas1.remove(Constant.mListSongPlaylist.get(i));
                }
                // Written back even when the list held no copy of the song.
                SharedPreferencesUtil.setRecentMusicData(getActivity(), gson.toJson(allFileDatas1));
                // Cleared so the favourites do not start out holding the recent entries when no
                // favourites are stored.
                allFileDatas1 = new ArrayList<>();
                if (!SharedPreferencesUtil.getFavouriteMusicData(
                        getActivity()).equals("")) {
                    allFileDatas1 = gson.fromJson(
                            SharedPreferencesUtil.getFavouriteMusicData(getActivity()),
                            type);
                }
                if (allFileDatas1.contains(Constant.mListSongPlaylist.get(i))) {
                    allFileDatas1.remove(Constant.mListSongPlaylist.get(i));
                }
                SharedPreferencesUtil.setFavouriteMusicData(getActivity(), gson.toJson(allFileDatas1));
                // Deletes the folder table row by path, opening and closing the adapter around
                // this one call.
                DBAdapter dbAdapter = new DBAdapter(getActivity());
                dbAdapter.open();
                dbAdapter.deleteFolderSong(Constant.mListSongPlaylist.get(i).getPath());
                dbAdapter.close();
                // A song removed before the playing one moves the playing index down with it.
                if (songData == Constant.mListSongPlaylist && i < Constant.positionInAlbum) Constant.positionInAlbum--;
                // Example: with the playing song at index 5, deleting index 2 has already lowered
                // positionInAlbum to 4, so after this removal shifts later entries down, it still
                // names the same song.
                songData.remove(Constant.mListSongPlaylist.get(i));
                Constant.mListSongPlaylist = songData;
                // A fresh adapter over the shrunken list redraws every row.
                allSongAdapter = new AllSongAdapter(songData, new CommucationListSong());
                all_song_recyclerview.setAdapter(allSongAdapter);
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
     * Publishes songData as the queue and starts the tapped song through the service singleton. A
     * tap on currentPlaying is ignored while it is still the playing position; the check compares
     * indexes only.
     */
    public void XuLyTuongTacItem(final int position) {
        Constant.mListSongPlaylist = songData;
        if (position == currentPlaying && position == Constant.positionInAlbum) {

        } else {
            currentPlaying = position;

            // Must be set before the lookup below, which reads the song at this shared index.
            Constant.positionInAlbum = position;
            Constant.isPlayingFirst = true;
            musicPlayerService = MusicPlayerService.getInstance();
            musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
        }

    }

    /**
     * onStart runs each time the fragment becomes visible again, and the check keeps EventBus from
     * throwing on a second registration of the same subscriber.
     */
    public void onStart() {
        super.onStart();

        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }

    }

    /**
     * Events posted while the fragment is stopped but not yet destroyed still arrive and redraw
     * the list.
     */
    public void onDestroy() {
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
     * Every handled message redraws the whole list. Play and pause first store into the shared
     * Constant.isplay flag: false on play, true on pause.
     */
    @Subscribe
    public void getEventBus(MessageEvent messageEvent) {
        // Other messages are ignored.
        switch (messageEvent.getMessage()) {
            case Constant.ACTION_PLAY:

                Constant.isplay = false;
                allSongAdapter.notifyDataSetChanged();
                break;
            case Constant.ACTION_PAUSE:

                Constant.isplay = true;
                allSongAdapter.notifyDataSetChanged();
                break;
            case Constant.ACTION_UPDATE_TIME:

                allSongAdapter.notifyDataSetChanged();
                break;
            case Constant.ACTION_UPDATE_SONG_INFO:

                allSongAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    class CommucationListSong implements AllSongAdapter.CommucationListSong {
        public void clickSong(int position) {
            XuLyTuongTacItem(position);

        }

        /**
         * The dialog is kept in menuBottomDialog so each menu action can dismiss it. The rows are
         * bound for item i when the dialog view is created.
         */
        public void clickMenu(final int i) {
            menuBottomDialog = BottomDialog.create(getFragmentManager())
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            initView(i, v);
                        }
                    })
                    .setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5f)
                    .setTag("BottomDialog")
                    .show();
        }
    }
}
