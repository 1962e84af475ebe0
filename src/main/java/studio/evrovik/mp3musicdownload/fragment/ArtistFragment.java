/*
 * Lists the device's artists that have at least one song file on disk, and opens an artist's songs
 * when tapped. onCreateView inflates the layout and init wires the views. An AsyncTaskRunner then
 * calls artist_list off the UI thread. artist_list queries MediaStore artists and calls
 * getNoArtistSong for each one, which counts that artist's existing files and collects them. Those
 * per-artist song lists go into the static stringArrayListHashMap, keyed by artist name, while
 * artistData gets one row per listed artist. onPostExecute binds artistData to an ArtistAdapter,
 * whose click callbacks later read the same list by position and the same map by name.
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
import studio.evrovik.mp3musicdownload.adapter.ArtistAdapter;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.Functions;
import studio.evrovik.mp3musicdownload.view.CircleImageView;
import studio.evrovik.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

public class ArtistFragment extends Fragment {

    /**
     * Set in onAttach only when the context is an Activity, so it stays null until the fragment is
     * attached to one.
     */
    Activity activity;
    private View view;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    /**
     * Filled by artist_list and never cleared here. Adapter positions index straight into it, so
     * clickSong and clickMenu rely on its order matching the rows on screen.
     */
    private ArrayList<SongData> artistData = new ArrayList<>();
    private ProgressBar progressView;
    private TextView txt_no_music;
    /**
     * Static, so it outlives the fragment and is shared by every instance. Each getNoArtistSong
     * call replaces the entry for its artist name, and clickSong reads it by the name kept in
     * SongData's album field.
     */
    public static HashMap<String, ArrayList<SongData>> stringArrayListHashMap = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_artist, container, false);

        init();

        // The background load starts only after init, because onPreExecute and onPostExecute use
        // progressView, all_song_recyclerview and txt_no_music.
        new AsyncTaskRunner().execute();
        return view;
    }

    private void init() {

        all_song_recyclerview = view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));

        progressView = view.findViewById(R.id.progressView);
        // Both views start hidden. The task shows the progress bar in onPreExecute, and the
        // empty-state text appears only when no artist is found.
        progressView.setVisibility(View.GONE);

        txt_no_music = view.findViewById(R.id.txt_no_music);
        txt_no_music.setVisibility(View.GONE);

    }

    private void loaddata() {

        CircleImageView image = view.findViewById(R.id.albumimage);

        TextView txt_artistname = view.findViewById(R.id.txt_artist_name);
        TextView txt_totalsong = view.findViewById(R.id.txt_total_song);

        LinearLayout ads_layout = view.findViewById(R.id.ads_layout);

        // Tapping the ads layout opens a market URI. If no app can handle it,
        // ActivityNotFoundException is caught and nothing happens.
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
     * Returns true only when an active network exists and reports itself connected. It
     * dereferences activity, so it needs onAttach to have run with an Activity.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public ArrayList<SongData> artist_list(Context context) {

        Uri musicUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        ContentResolver musicResolver = context.getContentResolver();

        // Artists come back sorted by name in ascending order. That order carries into artistData
        // because rows are appended in cursor order.
        String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";
        Cursor cursor = musicResolver.query(musicUri, null, null, null, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int artistId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
                int artistNumofalbum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                int artistName = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);


                SongData songData = new SongData();
                songData.setAlbumId(artistId);
                // The artist name is stored in the album field. clickSong uses getAlbum both as
                // the map key and as the name extra for the song screen.
                songData.setAlbum(cursor.getString(artistName));
                songData.setNumofSong(cursor.getString(artistName));
                songData.setArtist(cursor.getString(artistId));
                songData.setSelected(0);

                // Only artists with at least one existing song file are listed
                int number = getNoArtistSong(context, cursor.getString(artistName));
                // For example, an artist with three MediaStore rows, one of whose files was
                // deleted, gets count 2 and is listed as 2. With all three files gone the count is
                // 0 and the row is dropped, although getNoArtistSong has still stored an empty
                // list under that name.
                if(number!=0) {
                songData.setNumofSong(String.valueOf(number));


                    artistData.add(songData);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the loop, so a null cursor or an empty result returns
        // artistData unchanged.
        if (cursor != null) {
            cursor.close();
        }

        // Returns the field itself, not a copy. doInBackground ignores the result, and
        // onPostExecute reads the field directly.
        return artistData;

    }

    /**
     * Counts songs whose ARTIST equals the given name and whose DATA path is an existing regular
     * file. It also stores exactly those songs in stringArrayListHashMap under that name.
     */
    public int getNoArtistSong(Context context, String artistName) {

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver musicResolver = context.getContentResolver();
        // The artist name is passed as a bound argument, so it is compared by equality and never
        // parsed as SQL.
        Cursor musicCursor = musicResolver.query(musicUri, null, MediaStore.Audio.Media.ARTIST + " = ?", new String[]{artistName}, null);

        ArrayList<SongData> songData1 = new ArrayList<>();
        musicCursor.moveToFirst();

        int count = 0;
        // The getCount check guards the do-while, which would otherwise read a row from a cursor
        // that has none.
        if (musicCursor.getCount() > 0) {
        do {
            String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String path = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long albumID = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            final String id = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String size = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

            SongData songData = new SongData();
            songData.setTitle(title);
            songData.setSize(size);
            songData.setAlbum(album);
            songData.setArtist(artist);
            songData.setDuration(duration);
            songData.setPath(path);
            songData.setAlbumId(albumID);
            // The MediaStore _ID string is kept in the composer field.
            songData.setComposer(id);
            songData.setSelected(0);

            // Rows with an empty path, a missing file or a path naming a directory are left out of
            // both the count and the stored list.
            if (!StringUtils.isEmptyString(path)) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    count = count + 1;
                    songData1.add(songData);
                }
            }
        } while (musicCursor.moveToNext());
        }
        // The list is stored even when empty, so after a scan every queried artist name has a map
        // entry.
        stringArrayListHashMap.put(artistName, songData1);
        musicCursor.close();
        return count;
    }


    /**
     * Runs the MediaStore scan off the UI thread. Its String type parameters carry nothing:
     * execute gets no arguments and the result is null.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The return value is ignored. Results are read from artistData in onPostExecute.
            artist_list(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground has finished, so artistData is no longer
            // being appended to.
            all_song_recyclerview.setAdapter(new ArtistAdapter(getActivity(), artistData, new CommucationListSong()));

            progressView.setVisibility(View.GONE);
            // With no artist found, the list stays empty and the text reads No Artist.
            if(artistData.size()==0) {
                txt_no_music.setText("No Artist");
                txt_no_music.setVisibility(View.VISIBLE);
            }
            loaddata();
        }
    }

    class CommucationListSong implements ArtistAdapter.CommucationListSong {
        @Override
        public void clickSong(int position) {
            Constant.isallfolder = true;
            // Looks up the list stored by getNoArtistSong under the tapped artist's name and hands
            // it over through setArrayList before the activity starts. A name with no entry would
            // hand over null.
            new FolderSongActivity().setArrayList(stringArrayListHashMap.get(artistData.get(position).getAlbum()));
            Intent intent = new Intent(getActivity(), FolderSongActivity.class);
            intent.putExtra("name",artistData.get(position).getAlbum());
            startActivity(intent);
        }

        @Override
        public void clickMenu(int position) {
            // Passes the tapped artist row to Functions.addtoplaylist with the constant 1.
            // FoldersFragment passes 3 for its folder rows.
            Functions.addtoplaylist(getActivity(), getFragmentManager(),artistData.get(position),1);
        }
    }
}
