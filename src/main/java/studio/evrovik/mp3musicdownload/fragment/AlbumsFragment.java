/*
 * Lists the device's albums from the media store and opens an album's songs on tap. onCreateView
 * wires the views, then a background task runs album_list, which walks the albums table sorted by
 * name. For each album name not seen before, album_list calls numOfsongs. numOfsongs queries the
 * songs carrying that name, keeps those whose file exists, caches them in the static map under the
 * name and returns their count. Albums counting zero stay out of listOfSongs, the list the adapter
 * and click handlers index. album_list reads the activity field, so onAttach must have run first.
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
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.activity.FolderSongActivity;
import studio.evrovik.mp3musicdownload.adapter.AlbumAdapter;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.Functions;
import studio.evrovik.mp3musicdownload.view.SquareImageView;
import studio.evrovik.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

public class AlbumsFragment extends Fragment {
    Activity activity;
    public AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    private ProgressBar progressView;
    private View view;
    /**
     * Filled by album_list on the worker thread, then read by the adapter and both click handlers
     * by position; this class only ever appends to it.
     */
    private ArrayList<SongData> listOfSongs = new ArrayList<>();
    private TextView txt_no_music;
    /**
     * Maps an album name to that album's songs whose files exist. numOfsongs writes it and
     * clickSong reads it. Being static, it outlives any one fragment, and a later count for the
     * same name replaces the earlier list.
     */
    public static HashMap<String, ArrayList<SongData>> stringArrayListHashMap = new HashMap<>();

    public AlbumsFragment() {
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_album, container, false);
        init();
        new AsyncTaskRunner().execute();
        return view;
    }

    private void init() {
        all_song_recyclerview = view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        progressView = view.findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);
        txt_no_music = view.findViewById(R.id.txt_no_music);
        txt_no_music.setVisibility(View.GONE);
    }

    /**
     * Appends one entry per distinct album name with at least one existing file, then returns
     * listOfSongs itself. Duplicates are found by name only. If two album rows share the name
     * Live, the second row is skipped, and the first row's count already includes both rows' songs
     * because numOfsongs matches by name. The song queries use the context argument, while the
     * album query goes through the activity field.
     */
    public ArrayList<SongData> album_list(Context context) {
        ArrayList<String> album = new ArrayList<>();
        Cursor cursor_albums = activity.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Albums.ALBUM + " ASC");
        if (cursor_albums != null && cursor_albums.moveToFirst()) {
            do {
                int albumID = cursor_albums.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
                int artistID = cursor_albums.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
                int thumbID = cursor_albums.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
                int numofsongs = cursor_albums.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
                SongData library_items = new SongData();
                library_items.setAlbumId(cursor_albums.getLong(cursor_albums.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)));
                library_items.setAlbum(cursor_albums.getString(albumID));
                library_items.setArtist(cursor_albums.getString(artistID));
                library_items.setAlbumArt(cursor_albums.getString(thumbID));
                library_items.setSelected(0);
                // The name is recorded even when its count is zero, so a later row with the same
                // name is never counted again.
                if (album != null && !album.contains(cursor_albums.getString(albumID))) {
                    int i = numOfsongs(context, cursor_albums.getString(albumID));
                    library_items.setNumofSong(String.valueOf(i));
                    album.add(cursor_albums.getString(albumID));
                    if (i != 0) {
                        listOfSongs.add(library_items);
                    }
                } else if (album == null) {
                    album.add(cursor_albums.getString(albumID));
                    int i = numOfsongs(context, cursor_albums.getString(albumID));
                    library_items.setNumofSong(String.valueOf(i));
                    if (i != 0) {
                        listOfSongs.add(library_items);
                    }
                }
            } while(cursor_albums.moveToNext());
        }
        if (cursor_albums != null) {
            cursor_albums.close();
        }

        return listOfSongs;
    }

    /**
     * Only the ads layout gets behaviour here. Its click fires a view intent for the market URI,
     * and when no installed app handles it, the caught exception leaves the click doing nothing.
     */
    private void loaddata() {
        SquareImageView albumArt = view.findViewById(R.id.albumimage);
        TextView albumname = view.findViewById(R.id.txt_artist_name);
        TextView albumsong = view.findViewById(R.id.txt_total_song);
        LinearLayout ads_layout = view.findViewById(R.id.ads_layout);
        ads_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=")));
                } catch (ActivityNotFoundException e) {
                }

            }
        });
    }

    /**
     * Keeps the host for album_list and isNetworkAvailable. The fragment lifecycle attaches before
     * onCreateView, so the field is set before the background task starts. A context that is not
     * an Activity leaves the field unchanged.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity)context;
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Static, so it needs no fragment instance, but it writes into the shared map as a side
     * effect. Songs are matched by exact album name, and each song's media _ID string is kept
     * through setComposer.
     */
    public static int numOfsongs(Context context, String album) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor albumCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.ALBUM + " = ?", new String[]{album}, null);
        int songCount = 0;
        ArrayList<SongData> songlist = new ArrayList<>();
        // A query with no rows counts 0 and caches an empty list.
        albumCursor.moveToFirst();

        // The do-while reads the current row before moving on, so it may only start when
        // moveToFirst has landed on a row.
        if (albumCursor.getCount() > 0) {
        do {
            String SongName = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String ArtistName = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String AlbumName = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long SongDuration = albumCursor.getLong(albumCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String path = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long AlbumID = albumCursor.getLong(albumCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String SongId = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String size = albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            SongData library_items = new SongData();
            library_items.setTitle(SongName);
            library_items.setSize(size);
            library_items.setAlbum(AlbumName);
            library_items.setArtist(ArtistName);
            library_items.setDuration(SongDuration);
            library_items.setPath(path);
            library_items.setAlbumId(AlbumID);
            library_items.setComposer(SongId);
            library_items.setSelected(0);
            // only songs whose file still exists are counted
            if (!StringUtils.isEmptyString(path)) {
                File file_path = new File(path);
                // isFile also rejects a directory at that path. A row whose file was removed
                // outside the media store adds nothing.
                if (file_path.exists() && file_path.isFile()) {
                    ++songCount;
                    songlist.add(library_items);
                }
            }
        } while(albumCursor.moveToNext());
        }

        albumCursor.close();
        // Stored under the queried name even when empty, replacing any list kept from an earlier
        // count.
        stringArrayListHashMap.put(album, songlist);
        return songCount;
    }

    /**
     * Runs album_list off the main thread and touches views only in the pre and post callbacks,
     * which run on the main thread. The String result is always null.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
            album_list(getActivity());
            return null;
        }

        protected void onPostExecute(String result) {
            // Built only after the worker has filled listOfSongs. The click handlers then index
            // that same list.
            all_song_recyclerview.setAdapter(new AlbumAdapter(getActivity(), listOfSongs, new CommucationListSong()));
            progressView.setVisibility(View.GONE);
            // An empty result still gets an adapter, so the list shows no rows and the message
            // says why.
            if (listOfSongs.size() == 0) {
                txt_no_music.setText("No Album");
                txt_no_music.setVisibility(View.VISIBLE);
            }

            loaddata();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }
    }

    class CommucationListSong implements AlbumAdapter.CommucationListSong {
        /**
         * The position indexes listOfSongs, and that album's name is the key numOfsongs used in
         * the static map. setArrayList is called on an instance made with new, while the screen
         * itself is started by intent with the name as the name extra.
         */
        public void clickSong(int position) {
            Constant.isallfolder = true;
            FolderSongActivity folderSongActivity = new FolderSongActivity();
            folderSongActivity.setArrayList(stringArrayListHashMap.get(listOfSongs.get(position).getAlbum()));
            Intent intent = new Intent(getActivity(), FolderSongActivity.class);
            intent.putExtra("name", listOfSongs.get(position).getAlbum());
            startActivity(intent);
        }

        /**
         * Passes the album's entry with the value 2, where the queue screen passes 0 for a single
         * song.
         */
        public void clickMenu(int position) {
            Functions.addtoplaylist(getActivity(), getFragmentManager(), listOfSongs.get(position), 2);
        }
    }
}
