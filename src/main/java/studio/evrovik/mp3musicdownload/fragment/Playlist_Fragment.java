/*
 * Shows the saved playlists in a list, or a placeholder text when there are none. init looks up
 * the views, reloads the shared Constant.PLAY_LIST from the database through
 * UtilFunctions.getDatabaseData and binds a new Playlist_adpter; Refresh and onResume repeat that
 * load and rebind. Several views and values are static fields, shared by every instance and
 * readable from other classes. init must run before click, because click attaches its listener to
 * the list view that init looks up. Tapping a row saves that playlist's name and opens
 * FolderSongActivity with the songs read for that name.
 */
package studio.evrovik.mp3musicdownload.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.activity.FolderSongActivity;
import studio.evrovik.mp3musicdownload.adapter.Playlist_adpter;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.DBAdapter;
import studio.evrovik.mp3musicdownload.util.UtilFunctions;
import studio.evrovik.mp3musicdownload.util.Utils;

public class Playlist_Fragment extends Fragment {

    View view;
    /**
     * Set in onCreateView; Refresh and the row listener use it instead of getActivity(), so
     * Refresh works only after a view has been created.
     */
    public static Context activity;
    Uri MyUri;
    public static String audioID;
    /**
     * artist_name receives the TITLE column and artist_band the ARTIST column, both set in
     * onActivityResult.
     */
    public static String artist_name, artist_band;
    SharedPreferences prefs;
    public static ListView playlist_list;
    public static Playlist_adpter playlist_adpter;
    public static TextView noplaylist;
    String prefName = "MyPref";
    public static Long Playlist_id;
    ArrayList<SongData> listOfSongs = new ArrayList<>();

    public static Menu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.plylist_fragment, container, false);

        activity = getActivity();

        // Order matters: click needs playlist_list, which init assigns.
        init();
        click();

        return view;
    }

    public void init() {
        playlist_list = view.findViewById(R.id.list_playlist);
        noplaylist = view.findViewById(R.id.noplaylist);

        // The list is replaced with an empty one, so the size check below always passes and the
        // playlists are read fresh from the database on every call.
        Constant.PLAY_LIST = new ArrayList<SongData>();

        if (Constant.PLAY_LIST.size() <= 0) {
            Constant.PLAY_LIST = UtilFunctions.getDatabaseData(getActivity());


        }

        // Exactly one of the list and the placeholder stays visible, and an adapter is built only
        // when there are rows.
        if (Constant.PLAY_LIST.size() != 0) {
            noplaylist.setVisibility(View.GONE);
            playlist_list.setVisibility(View.VISIBLE);
            playlist_adpter = new Playlist_adpter(getActivity(), R.layout.plylist_fragment, Constant.PLAY_LIST, getFragmentManager());
            playlist_list.setAdapter(playlist_adpter);

        } else {
            noplaylist.setVisibility(View.VISIBLE);
            playlist_list.setVisibility(View.GONE);
        }
    }

    public void Refresh() {
        // clear() empties the current list object in place before it is replaced by the database
        // result.
        Constant.PLAY_LIST.clear();


        if (Constant.PLAY_LIST.size() <= 0) {
            Constant.PLAY_LIST = UtilFunctions.getDatabaseData(activity);


        }

        if (Constant.PLAY_LIST.size() != 0) {
            noplaylist.setVisibility(View.GONE);
            playlist_list.setVisibility(View.VISIBLE);
            playlist_adpter = new Playlist_adpter(activity, R.layout.plylist_fragment, Constant.PLAY_LIST, getFragmentManager());
            playlist_list.setAdapter(playlist_adpter);
        } else {
            noplaylist.setVisibility(View.VISIBLE);
            playlist_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // init reloads from the database on every resume, so playlists changed elsewhere show on
        // return; the block below then binds another adapter to the same data.
        init();
        if (Constant.PLAY_LIST.size() != 0) {
            noplaylist.setVisibility(View.GONE);
            playlist_list.setVisibility(View.VISIBLE);
            playlist_adpter = new Playlist_adpter(getActivity(), R.layout.plylist_fragment, Constant.PLAY_LIST, getFragmentManager());
            playlist_list.setAdapter(playlist_adpter);

        } else {
            noplaylist.setVisibility(View.VISIBLE);
            playlist_list.setVisibility(View.GONE);
        }
    }

    public void click() {

        playlist_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The chosen playlist name is saved under Constant.PLAYLIST_KEY and read back below,
                // so the query and the extra use the same name.
                Utils.saveplaylist(getActivity(), Constant.PLAYLIST_KEY, Constant.PLAY_LIST.get(position).getAlbum());

                DBAdapter helper = new DBAdapter(activity);
                helper.open();
                Cursor cursor = helper.getPlaylistSong(Utils.getplaylist(activity, Constant.PLAYLIST_KEY));
                // Only a playlist with at least one song row opens; tapping an empty one does
                // nothing. The cursor is used only for its count.
                if (cursor.getCount() > 0) {
                    // The songs are passed by calling setArrayList on a FolderSongActivity object
                    // created here, not through the intent; only the name travels as the "name"
                    // extra.
                    new FolderSongActivity().setArrayList(UtilFunctions.getPlylist_from_database(activity,
                            Utils.getplaylist(activity, Constant.PLAYLIST_KEY)));
                    Intent intent = new Intent(getActivity(), FolderSongActivity.class);
                    intent.putExtra("name", Constant.PLAY_LIST.get(position).getAlbum());
                    startActivity(intent);
                }
                // The cursor and the helper are closed whether or not the activity was started.
                cursor.close();
                helper.close();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a request code 10 that returned RESULT_OK is handled. The returned URI is queried for
        // id, path, title and artist. When there are several rows, the static fields keep the last
        // row; no row or a null cursor leaves them as they were.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {

            audioID = data.getDataString();

            MyUri = Uri.parse(audioID);
            final String[] projection = new String[]{

                    MediaStore.Audio.AudioColumns._ID,

                    MediaStore.Audio.AudioColumns.DATA,

                    MediaStore.Audio.AudioColumns.TITLE,

                    MediaStore.Audio.AudioColumns.ARTIST};

            // With no selection, every row at the returned URI is read.
            Cursor cur = getActivity().getContentResolver().query(MyUri, projection, null, null, null);
            if (cur != null && cur.moveToFirst()) {

            do {

                artist_name = (cur.getString(cur.getColumnIndexOrThrow(projection[2])));
                artist_band = (cur.getString(cur.getColumnIndexOrThrow(projection[3])));

            } while (cur.moveToNext());
            }
            if (cur != null) {
                cur.close();
            }

        }
    }
}
