/*
 * Shows the current track's album art inside a circular bar visualizer driven by the music
 * service's player, with a button to add the track to a playlist and a button for a bottom menu.
 * init sizes the art from the container's measured size, attaches the visualizer to the player's
 * audio session and wires both buttons only when the service has a player. The track is always
 * Constant.mListSongPlaylist at Constant.positionInAlbum, shared state that the menu, the delete
 * flow and the EventBus handler all read. Deleting removes the file, drops it from the recent and
 * favourite lists in shared preferences and from the database, takes it out of the shared list and
 * skips to the next track. The fragment registers on EventBus in onStart, and in onDestroy it
 * unregisters and releases the visualizer.
 */
package studio.evrovik.mp3musicdownload.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.bottomdialog.BaseBottomDialog;
import studio.evrovik.mp3musicdownload.bottomdialog.BottomDialog;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.DBAdapter;
import studio.evrovik.mp3musicdownload.util.Functions;
import studio.evrovik.mp3musicdownload.util.MessageEvent;
import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;
import studio.evrovik.mp3musicdownload.view.CircleImageView;
import studio.evrovik.mp3musicdownload.visualizer.CircleBarVisualizer;

public class VisualizerFragment extends Fragment {
    private View view;
    private CircleBarVisualizer circle_visualizer;
    private RelativeLayout circle_layout;
    private CircleImageView circle_imageview;
    private MusicPlayerService musicPlayerService;
    private ImageView create_playlist;
    private ImageView menu_image;
    /**
     * Assigned when the song menu is shown so each row listener can dismiss it before acting.
     */
    private BaseBottomDialog menuBottomDialog;
    private TextView add_to_playlist;
    private TextView set_as_ringtone;
    private TextView share;
    private TextView delete_song_file;
    private TextView song_detail;
    /**
     * Holds the delete confirmation dialog so both of its buttons can dismiss it.
     */
    public BaseBottomDialog baseBottomDialog;

    /**
     * Scratch list for the delete flow, reused for the recent list and then for the favourite
     * list.
     */
    ArrayList<SongData> allFileDatas1 = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Gson needs this type token to rebuild an ArrayList of SongData; a plain class literal would
     * lose the element type.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_visualizer, container, false);
        init();
        return view;
    }

    private void init() {

        // Open the settings screen when the app may not yet write system settings (API 23+).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getActivity())) {
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            startActivity(intent);
        }
        circle_layout = view.findViewById(R.id.circle_layout);
        create_playlist = view.findViewById(R.id.create_playlist);
        menu_image = view.findViewById(R.id.menu_image);
        // Sizes are known only after layout, so on the first layout pass the art is set to the
        // container size divided by 1.58: a 316 by 316 container gives a 200 by 200 image. The
        // listener then removes itself, so later layouts keep that size. It reads
        // circle_imageview, which is assigned further down; that works because layout runs after
        // init returns.
        circle_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                circle_imageview.getLayoutParams().width = (int) (circle_layout.getWidth() / 1.58);
                circle_imageview.getLayoutParams().height = (int) (circle_layout.getHeight() / 1.58);
                circle_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        circle_visualizer = view.findViewById(R.id.circle_visualizer);
        circle_visualizer.setColor(ContextCompat.getColor(getActivity(), R.color.below_text_color));
        circle_imageview = view.findViewById(R.id.circle_imageview);

        // Any exception in this block, for example from a null instance or a position outside the
        // shared list, is swallowed and leaves both buttons without listeners.
        musicPlayerService = MusicPlayerService.getInstance();
        try {
            // Without a player the visualizer is not attached and the buttons do nothing.
            if (musicPlayerService.getMediaPlayer() != null) {
                // The session id is read from the static MusicPlayerService.mMediaPlayer, while
                // the check above used getMediaPlayer().
                circle_visualizer.setPlayer(MusicPlayerService.mMediaPlayer.getAudioSessionId());

                long albumId = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
                // Art comes from the media store's album-art URI for the track's album id, with
                // the disk drawable shown while it loads.
                Glide.with(getActivity()).load("content://media/external/audio/albumart/" + albumId)
                        .apply(new RequestOptions().placeholder(R.drawable.disk_player))
                        .into(circle_imageview);

                create_playlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The song is looked up at tap time, so it follows whatever
                        // positionInAlbum is then.
                        Functions.addtoplaylist(getActivity(), getFragmentManager(), Constant.mListSongPlaylist.get(Constant.positionInAlbum),0);
                    }
                });

                menu_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuBottomDialog = BottomDialog.create(getFragmentManager())
                                .setViewListener(new BottomDialog.ViewListener() {
                                    @Override
                                    public void bindView(View v) {
                                        initView(Constant.positionInAlbum, v);
                                    }
                                })
                                .setLayoutRes(R.layout.dialog_all_song_fragment)
                                .setDimAmount(0.5f)
                                .setTag("BottomDialog")
                                .show();

                    }
                });
            }
        } catch (Exception e) {
        }


    }

    /**
     * Binds the bottom-menu rows for the song at position, which is captured when the menu opens.
     * The add-to-playlist row is hidden. Detail shows the song's details; delete asks to confirm.
     */
    private void initView(final int position, View view) {
        add_to_playlist = view.findViewById(R.id.add_to_playlist);
        set_as_ringtone = view.findViewById(R.id.set_as_ringtone);
        delete_song_file = view.findViewById(R.id.delete_song_file);
        song_detail = view.findViewById(R.id.song_detail);
        share = view.findViewById(R.id.share);

        // Hidden, so its dismiss-only listener below is not reachable from this menu.
        add_to_playlist.setVisibility(View.GONE);

        add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
            }
        });

        set_as_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                // Each row dismisses the menu first and then acts on the song at the captured
                // position.
                Functions.SetAsRingtone(getActivity(), Constant.mListSongPlaylist.get(position));

            }
        });

        delete_song_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                // The menu is replaced by a confirmation dialog; the actual delete happens only
                // from its Delete button in initDelete.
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
            }
        });

        song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.showDialogOptions(getActivity(), Constant.mListSongPlaylist.get(position));
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.share(getActivity(), Constant.mListSongPlaylist.get(position).getPath());
            }
        });

    }


    private void initDelete(final View view1, final int position) {
        Button cancel;
        cancel = view1.findViewById(R.id.btn_cancel);
        Button Delete;
        Delete = view1.findViewById(R.id.btn_delete);


        Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is deleted through a FileProvider content URI whose authority is the
                // package name plus ".provider"; getUriForFile throws if no provider with that
                // authority covers the file's path.
                File file = new File(Constant.mListSongPlaylist.get(position).getPath());

                Context context = getActivity();
                String auth_in_manifest = getActivity().getApplicationContext().getPackageName();

                Uri uri = FileProvider.getUriForFile(context, auth_in_manifest + ".provider", file);

                getActivity().getContentResolver().delete(uri, null, null);

                // An empty stored string means there is no recent list, so nothing is parsed into
                // allFileDatas1.
                if (! SharedPreferencesUtil.getRecentMusicData(getActivity()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getActivity()), type);
                }
                // Matching goes through List.contains and remove, which compare with
                // SongData.equals.
                if (allFileDatas1.contains(Constant.mListSongPlaylist.get(position))) {
                    allFileDatas1.remove(Constant.mListSongPlaylist.get(position));
                }
                // The list is written back whether or not anything was removed.
                SharedPreferencesUtil.setRecentMusicData(getActivity(), gson.toJson(allFileDatas1));

                // Reset so the favourites step starts from an empty list when none is stored.
                allFileDatas1 = new ArrayList<>();

                if (! SharedPreferencesUtil.getFavouriteMusicData(getActivity()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil.getFavouriteMusicData(getActivity()), type);
                }
                if (allFileDatas1.contains(Constant.mListSongPlaylist.get(position))) {
                    allFileDatas1.remove(Constant.mListSongPlaylist.get(position));
                }
                SharedPreferencesUtil.setFavouriteMusicData(getActivity(), gson.toJson(allFileDatas1));

                DBAdapter helper = new DBAdapter(getActivity());
                helper.open();
                // Database rows for the song are matched by its file path.
                helper.deleteFolderSong(Constant.mListSongPlaylist.get(position).getPath());
                helper.close();

                // remove(Object) drops the first equal element, and every later song shifts down
                // one position.
                Constant.mListSongPlaylist.remove(Constant.mListSongPlaylist.get(position));

                // Subscribers get ACTION_NEXT, then the service is told to play the next track
                // from the already shortened list.
                EventBus.getDefault().post(new MessageEvent(Constant.ACTION_NEXT));

                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickNextMusic();


                baseBottomDialog.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseBottomDialog.dismiss();
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // onStart runs each time the fragment becomes visible while unregistering happens only
            // in onDestroy, and EventBus throws if the same subscriber registers twice, hence the
            // check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        try {
            // Wrapped because circle_visualizer is null when no view was ever created.
            circle_visualizer.release();
        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only Constant.ACTION_UPDATE_SONG_INFO does anything: it reloads the art for the current
     * positionInAlbum. The other listed messages are accepted and ignored.
     */
    @Subscribe
    public void getEventBus(MessageEvent event) {
        switch (event.getMessage()) {
            case Constant.ACTION_PLAY:

                break;
            case Constant.ACTION_PAUSE:

                break;
            case Constant.ACTION_UPDATE_TIME:

                break;
            case Constant.ACTION_UPDATE_SONG_INFO:
                // With the default POSTING thread mode this runs on the thread that posted the
                // event, and it reads the shared list at positionInAlbum the same way init does.
                long albumId = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
                Glide.with(getActivity()).load("content://media/external/audio/albumart/" + albumId)
                        .apply(new RequestOptions().placeholder(R.drawable.disk_player))
                        .into(circle_imageview);

                break;
        }

    }
}
