/*
 * Lists the folders that hold the device's audio files, and opens a folder's songs when tapped. An
 * AsyncTaskRunner calls Folder_list off the UI thread. Folder_list walks every MediaStore audio
 * row in title order, reduces each path to its parent folder, and adds one SongData per distinct
 * folder to listOfSongs. Along the way, each song whose file exists is cached through DBAdapter.
 * getFolderSong later reads that cache by folder name, both to fill each folder's song count and
 * to build the list shown when a folder is tapped. onPostExecute sorts the folders by name and
 * binds them to a FolderAdapter whose callbacks index listOfSongs by position.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.activity.FolderSongActivity;
import studio.evrovik.mp3musicdownload.adapter.FolderAdapter;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.DBAdapter;
import studio.evrovik.mp3musicdownload.util.Functions;
import studio.evrovik.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

public class FoldersFragment extends Fragment {

    /**
     * Set in onAttach only when the context is an Activity. isNetworkAvailable dereferences it.
     */
    Activity activity;
    private View view;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    /**
     * Holds one SongData per folder, not per song. Title and album carry the folder name, and path
     * holds the folder path. Folder_list appends to it and onPostExecute sorts it, so adapter
     * positions refer to the sorted order.
     */
    private ArrayList<SongData> listOfSongs = new ArrayList<>();
    private ProgressBar progressView;
    private TextView txt_no_music;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_folder, container, false);

        init();

        // The task starts after init, because its callbacks use the progress bar, the list and the
        // empty-state text.
        new AsyncTaskRunner().execute();
        return view;
    }

    private void init() {

        all_song_recyclerview = view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));

        progressView = view.findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);

        txt_no_music = view.findViewById(R.id.txt_no_music);
        txt_no_music.setVisibility(View.GONE);

    }

    private void loadData() {

        TextView txt_songname = view.findViewById(R.id.txt_song_name);
        TextView txt_songartist = view.findViewById(R.id.txt_song_artist);

        LinearLayout ads_layout = view.findViewById(R.id.ads_layout);

        // Tapping the ads layout opens a market URI. ActivityNotFoundException is caught, so a
        // device with no handler does nothing.
        ads_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=")));
                } catch (ActivityNotFoundException e) {

                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public ArrayList<SongData> Folder_list(Context context) {
        try {
            // One DBAdapter stays open for the whole scan and is closed after the cursor loop.
            DBAdapter adapter = new DBAdapter(context);
            adapter.open();

            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver musicResolver = context.getContentResolver();
            // Rows are ordered by song title, so the first song seen in each folder decides which
            // album id that folder row keeps.
            Cursor musicCursor = musicResolver.query(musicUri, null, null, null, MediaStore.Audio.Media.TITLE + " ASC");
            // Holds the full parent paths already turned into folder rows. Each path is added
            // once, so a folder holding many songs appears once.
            ArrayList<String> private_files = new ArrayList<>();
            ArrayList<String> temp = new ArrayList<>();
            while (musicCursor.moveToNext()) {

                SongData songData = new SongData();

                String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String path = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumID = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                final String id = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String size = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                // For example, a DATA path of /storage/emulated/0/Music/a.mp3 gives path1
                // /storage/emulated/0/Music and the folder name Music.
                File file = new File(path);
                File parent = new File(file.getAbsolutePath());
                String path1 = parent.getParent();

                songData.setPath(path1);
                String newString = path1.substring(path1.lastIndexOf("/") + 1);

                songData.setTitle(newString);
                songData.setAlbum(newString);
                songData.setAlbumId(albumID);
                songData.setSelected(0);

                // Songs already cached in the database are listed directly; new ones are checked on disk and cached
                Cursor mCursor = adapter.getFolderSong(path);
                if (mCursor.getCount() > 0) {

                    if (private_files != null && !private_files.contains(path1)) {
                        private_files.add(path1);
                        listOfSongs.add(songData);
                    } else if (private_files == null) {
                        listOfSongs.add(songData);
                    }

                } else {

                    // An uncached song is listed and cached only if its path is an existing
                    // regular file. A missing file produces neither a folder row nor a database
                    // row.
                    if (file.exists() && file.isFile()) {
                        if (private_files != null && !private_files.contains(path1)) {
                            private_files.add(path1);
                            listOfSongs.add(songData);
                        } else if (private_files == null) {
                            listOfSongs.add(songData);
                        }
                        // The cached row keeps the full file path and the folder name.
                        // getFolderSong is later called with that folder name.
                        adapter.insertFolderSong(id,title,String.valueOf(duration),artist,album,newString,path,String.valueOf(albumID),size);
                    }
                }
                // The per-song lookup cursor is closed on every iteration, whether the song was
                // cached or not.
                mCursor.close();
            }
            musicCursor.close();
            adapter.close();
            // The song count is read from the database cache by folder name, not from disk, once
            // this scan has cached every song.
            for (SongData folder : listOfSongs) {
                // For example, a folder named Music whose cache holds five songs gets the count 5.
                // Each folder opens its own DBAdapter through getFolderSong.
                folder.setNumofSong(String.valueOf(getFolderSong(context, folder.getAlbum()).size()));
            }
            // A full scan returns null. The caller ignores the result and reads listOfSongs
            // instead.
            return null;
        } catch (Exception e) {
            // Any exception ends the scan where it stands and returns listOfSongs as filled so
            // far. Folders added before the exception then have no song count set.
            return listOfSongs;
        }
    }

    /**
     * Reads the cached songs for one folder name into new SongData objects. Columns are read by
     * position (0, 1, 3, 4, 6), so they depend on the column order of getFolderSongData's cursor.
     * A null or empty cursor gives an empty list, never null.
     */
    public static ArrayList<SongData> getFolderSong(Context context, String folderName) {

        DBAdapter adapter=new DBAdapter(context);
        adapter.open();

        ArrayList<SongData> songData=new ArrayList<>();
        Cursor cursor=adapter.getFolderSongData(folderName);

        // The adapter is closed on every branch and the cursor afterwards.
        if (cursor!=null && cursor.moveToFirst()) {
            if(cursor.getCount()>0) {
                do {
                    SongData s = new SongData();
                    s.setComposer(cursor.getString(0));
                    s.setTitle(cursor.getString(1));
                    s.setArtist(cursor.getString(3));
                    s.setAlbum(cursor.getString(4));
                    s.setPath(cursor.getString(6));
                    songData.add(s);


                } while (cursor.moveToNext());
                adapter.close();
            }else {
                adapter.close();
            }
        } else {
            adapter.close();
        }
        if (cursor != null) {
            cursor.close();
        }

        return songData;
    }

    private class AsyncTaskRunner extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            Folder_list(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The sort runs on the UI thread after the scan has finished. String.compareTo
            // compares UTF-16 code units, so uppercase names sort before lowercase ones; for
            // example, Zed comes before album.
            Collections.sort(listOfSongs, new Comparator<SongData>() {
                @Override
                public int compare(SongData first, SongData second)
                {
                    return first.getTitle().compareTo(second.getTitle());

                }
            });
            all_song_recyclerview.setAdapter(new FolderAdapter(getActivity(), listOfSongs, new CommucationListSong()));

            progressView.setVisibility(View.GONE);
            // With no folder found, the list stays empty and the text reads No Folder.
            if(listOfSongs.size()==0) {
                txt_no_music.setText("No Folder");
                txt_no_music.setVisibility(View.VISIBLE);
            }
            loadData();
        }
    }

    class CommucationListSong implements FolderAdapter.CommucationListSong {
        @Override
        public void clickSong(int position) {
            Constant.isallfolder = true;
            // Rebuilds the folder's song list from the cache by folder name at tap time, instead
            // of keeping one from the scan, and hands it over through setArrayList.
            new FolderSongActivity().setArrayList(getFolderSong(getActivity(),listOfSongs.get(position).getAlbum()));
            Intent intent = new Intent(getActivity(), FolderSongActivity.class);
            // The name extra is the title field, which Folder_list set to the same folder name as
            // album.
            intent.putExtra("name",listOfSongs.get(position).getTitle());
            startActivity(intent);
        }

        @Override
        public void clickMenu(int position) {
            // Passes the folder row, whose path is the folder rather than a file, with the
            // constant 3.
            Functions.addtoplaylist(getActivity(), getFragmentManager(),listOfSongs.get(position),3);
        }
    }
}
