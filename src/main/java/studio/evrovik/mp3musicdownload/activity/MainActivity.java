/*
 * Home screen of a music player. Once storage, audio and phone-state permissions are granted, it
 * restores favourites, recents and the last played song from SharedPreferences as JSON, and scans
 * MediaStore audio into the shared Constant.mListSongPlaylist. It then shows counts and the
 * current song, and starts the player and support services. The play button drives
 * MusicPlayerService, and EventBus messages from playback update the button icon, the song labels
 * and the stored recents list. init also fetches a remote photoset listing and queues icon
 * downloads to external storage for each listed app that has no launch intent on the device.
 */
package studio.evrovik.mp3musicdownload.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.service.MyCallReceiver;
import studio.evrovik.mp3musicdownload.service.RestartServiceReceiver;
import studio.evrovik.mp3musicdownload.service.SupportService;
import studio.evrovik.mp3musicdownload.util.Constant;
import studio.evrovik.mp3musicdownload.util.DataProvider;
import studio.evrovik.mp3musicdownload.util.MessageEvent;
import studio.evrovik.mp3musicdownload.util.SharedPreferencesUtil;
import studio.evrovik.mp3musicdownload.util.ToastUtil;
import studio.evrovik.mp3musicdownload.util.UtilFunctions;

/**
 * Playback state lives in static fields on Constant (mListSongPlaylist, positionInAlbum,
 * isPlayingFirst), which getSong fills and the play button and event handler read.
 */
public class MainActivity extends AppCompatActivity {
    private ImageView image_play, image_search, image_play_song;
    private LinearLayout layout_all_song, layout_favourite, layout_playlist, layout_recent;
    private RelativeLayout top_layout;
    private TextView total_all_song, total_favourite, total_playlist, total_recent, txt_song_name, txt_singer;
    /**
     * Favourite songs decoded from the stored JSON; stays an empty list when nothing is stored,
     * and is reloaded when the favourites row is tapped.
     */
    private ArrayList<SongData> allFileDatas = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Song shown in the top bar: the stored last play, or else the first scanned song; null until
     * one of these sets it.
     */
    private SongData songData;
    private MusicPlayerService musicPlayerService;

    private Dialog rateDialog;
    private SharedPreferences preferences;
    /**
     * Starts at construction time, so a play tap within 500 ms of the activity being created is
     * ignored.
     */
    private long timeClickPause = System.currentTimeMillis();
    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<SongData> type at runtime, so
     * Gson builds SongData elements rather than untyped maps.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    Type type1 = new TypeToken<SongData>() {
    }.getType();
    private long delta;
    /**
     * Created lazily by loaddata and stopped in onDestroy.
     */
    private RequestQueue queue;
    /**
     * format=json with nojsoncallback=1 asks for a bare JSON body, so the response parses directly
     * as a JSONObject.
     */
    String url = "https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&user_id=YOUR_FLICKR_USER_ID&format=json&photoset_id=72157686077928460&nojsoncallback=1";
    /**
     * Computed once when the class loads; downloadImage writes to this same folder through
     * DownloadManager.
     */
    public static String APP_PURCHASEICON_PATH = Environment.getExternalStorageDirectory() + "/img_purchase";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When a permission is missing, the request dialog is shown and init and click wait for
        // onRequestPermissionsResult, so until then no view is bound and no listener is set.
        if (isStoragePermissionGranted()) {
            init();
            click();
        }

    }

    private void init() {
        // On API 23 and up this may open the system write-settings screen; startActivityForResult
        // does not block, so init carries on underneath it.
        requestWriteSettingsPermission(MainActivity.this);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            top_layout = findViewById(R.id.top_layout);
            layout_all_song = findViewById(R.id.layout_all_song);
            layout_favourite = findViewById(R.id.layout_favourite);
            layout_playlist = findViewById(R.id.layout_playlist);
            layout_recent = findViewById(R.id.layout_recent);
            total_all_song = findViewById(R.id.total_all_song);
            total_favourite = findViewById(R.id.total_favourite);
            total_playlist = findViewById(R.id.total_playlist);
            total_recent = findViewById(R.id.total_recent);
            txt_song_name = findViewById(R.id.txt_song_name);
            txt_singer = findViewById(R.id.txt_singer);
            image_play = findViewById(R.id.image_play);
            image_play_song = findViewById(R.id.image_play_song);
            image_search = findViewById(R.id.image_search);
            // Both services are started on every init; a second startService to a running service
            // only delivers another start command.
            startService(new Intent(MainActivity.this, MusicPlayerService.class));
            startService(new Intent(MainActivity.this, SupportService.class));
            registerReceiver(new RestartServiceReceiver(), new IntentFilter("YouWillNeverKillMe"));
            // ACTION_PHONE_STATE_CHANGED broadcasts need READ_PHONE_STATE, one of the three
            // permissions checked before init runs.
            registerReceiver(new MyCallReceiver(),
                    new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            // An empty string means no favourites were stored, which keeps the empty list from the
            // field initializer.
            if (!SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()).equals("")) {
                allFileDatas = new ArrayList<>();
                allFileDatas = gson.fromJson(SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()), type);
            }
            // The last play has to be restored before getSong, which compares its path with each
            // scanned file to set positionInAlbum.
            if (!SharedPreferencesUtil.getLastPlay(getApplicationContext()).equals("")) {
                songData = gson.fromJson(SharedPreferencesUtil.getLastPlay(getApplicationContext()), type1);
            }
            getSong(getApplicationContext());

            total_favourite.setText(allFileDatas.size() + " Songs");
            // songData comes either from the stored last play or from getSong's first-song
            // fallback. If both are missing, the exception lands in the catch below, and the
            // recent count and loaddata are skipped.
            txt_song_name.setText("" + songData.getTitle());
            txt_singer.setText("" + songData.getArtist());
            long albumid = songData.getAlbumId();
            Glide.with(getApplicationContext()).load("content://media/external/audio/albumart/" + albumid)
                    .apply(new RequestOptions().placeholder(R.drawable.disk_player))
                    .into(image_play_song);
            ArrayList<SongData> datas = new ArrayList<>();
            if (!SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("")) {
                datas = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type);
            }
            total_recent.setText(datas.size() + " Songs");
            // Runs last, so a failure anywhere above means no promo icons are fetched during this
            // init.
            loaddata();

        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the field songData (the last play) to find its index in the scan, and sets the field
     * to the first song when it is still null.
     */
    public void getSong(Context context) {
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Perform a query on the content resolver. The URI we're passing specifies that we
        // want to query for all audio media on external storage (e.g. SD card)
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, MediaStore.Audio.Media.TITLE + " ASC");


        String[] mAudioProjection = new String[]{MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.MIME_TYPE,
        };
        // Incremented only after a song is added, so it always equals that song's index in
        // mListSongPlaylist. For rows A (file gone), B, C, B gets 0 and C gets 1.
        int position = 0;
        // Each scan fills a new shared list, so running init again doesn't list a song twice.
        Constant.mListSongPlaylist = new ArrayList<>();
        // iterate over results if valid
        while (musicCursor.moveToNext()) {

            String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String singer = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String path = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long albumId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String oid = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            // The size is read as a string. getColumnIndexOrThrow throws when the column is
            // absent, whereas getColumnIndex above returns -1.
            String fileSize = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

            // MediaStore can still list files that were deleted or moved, so only rows whose path
            // names an existing regular file are kept.
            if (StringUtils.isEmptyString(path)) {
                continue;
            }
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                continue;
            }
            SongData songData = new SongData();
            songData.setTitle(title);
            songData.setSize(fileSize);
            songData.setAlbum(album);
            songData.setArtist(singer);
            songData.setDuration(duration);
            songData.setPath(path);
            songData.setAlbumId(albumId);
            // The MediaStore _ID is kept through setComposer.
            songData.setComposer(oid);
            songData.setSelected(0);
            // Songs are appended to the shared list that this scan started.
            Constant.mListSongPlaylist.add(songData);

            // this.songData is the field, while the local songData is the new entry. Paths match
            // case-insensitively, and if several entries match, the last one wins.
            if (this.songData != null && this.songData.getPath().equalsIgnoreCase(songData.getPath())) {
                Constant.positionInAlbum = position;
            }
            position++;


        }
        // The loop-scoped local is gone here, so songData refers to the field again.
        try {
            if (songData == null) {
                // With an empty scan, get(0) throws, and the catch skips the song and playlist
                // counts below.
                songData = Constant.mListSongPlaylist.get(0);
                Constant.positionInAlbum = 0;
            }
            total_all_song.setText(Constant.mListSongPlaylist.size() + " Songs");
            // Playlists are read from the app database, not from MediaStore.
            Constant.PLAY_LIST = UtilFunctions.getDatabaseData(getApplicationContext());
            total_playlist.setText(Constant.PLAY_LIST.size() + " playlists");
        } catch (Exception ignored) {
        } finally {
            // The finally closes the cursor even when the count updates throw.
            musicCursor.close();
        }
    }

    /**
     * Fetches the photoset listing. For every photo whose app is not launchable here, it builds a
     * thumbnail URL and hands it to downloadImage. It is called from init and from every onResume
     * that finds stored recents.
     */
    public void loaddata() {
        // One queue serves every init and resume of this screen; onDestroy stops it.
        if (queue == null) queue = Volley.newRequestQueue(this);

        // Volley delivers both listeners on the main thread, so onResponse can use the activity
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (!response.equals(null)) {
                    try {
                        // Expected shape:
                        // {"photoset":{"photo":[{"title","farm","id","server","secret"},...]}}; a
                        // missing key throws JSONException.
                        JSONObject object = new JSONObject(response);
                        JSONObject photo = object.getJSONObject("photoset");
                        JSONArray jsonArray = photo.getJSONArray("photo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            DataProvider dp = new DataProvider();
                            final String title = obj.getString("title");
                            // titles are "<package name>_<app name>"
                            String[] parts = title.split("_");
                            String packageName = parts[0];
                            String appName = parts[1];
                            // Icons are fetched only for packages with no launch intent on this
                            // device; listed apps that are already installed are skipped.
                            if (!isAppInstalled(packageName, getApplicationContext())) {
                                dp.setfarm(obj.getString("farm"));
                                dp.setid(obj.getString("id"));
                                dp.setserverid(obj.getString("server"));
                                dp.setsecret(obj.getString("secret"));
                                dp.setpackagename(packageName);
                                dp.setappname(appName);
                                dp.seturl("https://farm" + dp.getfarm() + ".staticflickr.com/" + dp.getserverid() + "/" + dp.getid() + "_" + dp.getsecret() + "_s.jpg");
                                downloadImage(dp.geturl(), dp.getappname());
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed entry ends the loop at that point; downloads already queued
                        // for earlier entries still proceed.
                        e.printStackTrace();
                    }


                }
            }
        }, new Response.ErrorListener() {
            // Network and HTTP errors are dropped, and nothing is retried here.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(stringRequest);
    }


    /**
     * An app counts as installed only if it has a launcher entry; an installed package with no
     * launchable activity returns false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Saves the image as <appname>.jpg in img_purchase on external storage, queueing a
     * DownloadManager job only when that file is not already present.
     */
    public void downloadImage(String url, String appname) {
        String baseUrl = String.valueOf(Environment.getExternalStorageDirectory());
        File dir_image = new File(baseUrl + "/img_purchase/");
        if (!dir_image.exists()) {
            // mkdirs creates any missing parent directories, and its result is not checked.
            dir_image.mkdirs();
        }
        File file = new File(MainActivity.APP_PURCHASEICON_PATH + "/" + appname + ".jpg");
        // The app name comes from the remote title, so a name such as "../x" would resolve outside
        // img_purchase; such names return without downloading.
        if (!isInsideFolder(dir_image, file)) {
            return;
        }
        // An existing file means the icon was fetched before, so each app name is downloaded at
        // most once while the file stays.
        if (file.exists()) {
            //do nothing
        } else {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Wi-Fi or mobile data is allowed, but setAllowedOverRoaming(false) holds the download
            // while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(appname + ".jpg");
            request.setDescription("Downloading " + appname + ".jpg");
            // The destination is resolved against the external storage root, giving the same path
            // that APP_PURCHASEICON_PATH builds.
            request.setDestinationInExternalPublicDir("/img_purchase/", "" + appname + ".jpg");

            if (downloadManager != null) {
                downloadManager.enqueue(request);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The trailing separator keeps a
     * sibling such as /sdcard/img_purchase2/a.jpg from matching the base /sdcard/img_purchase/.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs after onCreate too, so on first launch it repeats init's art load and, when recents
     * exist, a second loaddata.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String uri = "content://media/external/audio/albumart/";
        // A null songData throws inside the try, leaving the previous art in place.
        try {
            uri = uri + songData.getAlbumId();
            Glide.with(getApplicationContext()).load(uri)
                    .apply(new RequestOptions().placeholder(R.drawable.disk_player))
                    .into(image_play_song);
        } catch (Exception ignored) {
        }
        ArrayList<SongData> datas = new ArrayList<>();
        // The recent count and the photoset fetch are refreshed only when stored recents exist.
        if (!SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("")) {
            datas = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type);
            int size = datas.size();
            total_recent.setText(size + " Songs");
            loaddata();
        }
    }

    /**
     * Binds every tap target, and needs init to have filled the view fields first. Each list
     * screen is started with request code 112, which onActivityResult checks.
     */
    private void click() {
        top_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PlaySongActivity.class));
            }
        });
        layout_all_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(MainActivity.this, AllSongActivity.class), 112);
            }
        });
        layout_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(MainActivity.this, PlaylistActivity.class), 112);
            }
        });
        layout_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourites are reloaded on each tap, so changes made in other screens since
                // init are picked up.
                if (!SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()).equals("")) {
                    allFileDatas = gson.fromJson(SharedPreferencesUtil.getFavouriteMusicData(getApplicationContext()), type);
                }
                FolderSongActivity folderSongActivity = new FolderSongActivity();
                // The list goes through setArrayList rather than the intent; the intent carries
                // only the screen name.
                folderSongActivity.setArrayList(allFileDatas);
                Intent intent = new Intent(MainActivity.this, FolderSongActivity.class);
                intent.putExtra("name", "Favourites");
                startActivityForResult(intent, 112);
            }
        });
        layout_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SongData> datas = new ArrayList<>();
                if (!SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("")) {
                    datas = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type);
                }
                FolderSongActivity folderSongActivity1 = new FolderSongActivity();
                folderSongActivity1.setArrayList(datas);
                Intent intent = new Intent(MainActivity.this, FolderSongActivity.class);
                intent.putExtra("name", "Recents");
                startActivityForResult(intent, 112);
            }
        });
        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each ignored tap also resets the window. After an accepted tap at t=1000 ms,
                    // taps at 1300 and 1700 are both ignored (deltas 300 and 400), and one at 2300
                    // is accepted.
                    delta = System.currentTimeMillis() - timeClickPause;
                    // ignore clicks coming faster than 500 ms after the last one
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                        return;
                    }
                    if (Constant.mListSongPlaylist.isEmpty()) {
                        ToastUtil.showToast(MainActivity.this, "No Media");
                    } else {
                        musicPlayerService = MusicPlayerService.getInstance();
                        // The first tap starts the current song by path through playSong; later
                        // taps toggle play and pause through clickPlayMusic, and only once the
                        // service has a MediaPlayer.
                        if (!Constant.isPlayingFirst) {
                            Constant.isPlayingFirst = true;
                            musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum)
                                            .getPath(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                                    Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
                        } else {
                            if (musicPlayerService.getMediaPlayer() != null) {
                                Constant.isPlayingFirst = true;
                                musicPlayerService.clickPlayMusic();
                            }
                        }
                    }
                    // Only accepted taps get here, so the window restarts from the last handled
                    // press.
                    timeClickPause = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        image_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
    }

    /**
     * isRegistered guards against EventBusException when onStart runs again after the activity was
     * stopped but not destroyed.
     */
    @Override
    protected void onStart() {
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
     * EventBus is unregistered here rather than in onStop, so events still reach this activity
     * while it is in the background.
     */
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
        // stop() halts the queue's cache and network dispatchers.
        if (queue != null) queue.stop();
        try {
            // Any exception from unregistering is printed and does not interrupt destruction.
            unregisterReceiver(new MyCallReceiver());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the default POSTING thread mode, this runs on the thread that posted the event, and it
     * touches views directly.
     */
    @Subscribe
    public void getEventBus(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case Constant.ACTION_PLAY:
                // While playing, the button shows the pause icon; ACTION_PAUSE switches it back to
                // the play icon.
                image_play.setImageResource(R.drawable.ic_notifi_pause);
                break;
            case Constant.ACTION_PAUSE:
                image_play.setImageResource(R.drawable.ic_notifi_play);
                break;
            case Constant.ACTION_UPDATE_SONG_INFO: {
                image_play.setImageResource(R.drawable.ic_notifi_pause);
                updateSongInfor();
                // The current entry is stored as JSON, so the next launch restores it as songData
                // and getSong can locate it again.
                SharedPreferencesUtil.setLastPlay(getApplicationContext(),
                        gson.toJson(Constant.mListSongPlaylist.get(Constant.positionInAlbum)));
                ArrayList<SongData> datas = new ArrayList<>();
                if (!SharedPreferencesUtil.getRecentMusicData(getApplicationContext()).equals("")) {
                    datas = gson.fromJson(SharedPreferencesUtil.getRecentMusicData(getApplicationContext()), type);
                }
                if (datas.size() == 0) {
                    datas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                } else {
                    // contains relies on SongData.equals, given a probe that has only its path
                    // set. A song already in recents is not added again and keeps its old place.
                    SongData songData = new SongData();
                    songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                    if (!(datas.contains(songData)))
                        datas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                }
                // Recents are only appended here, never trimmed, and the whole list is rewritten
                // on every song change.
                SharedPreferencesUtil.setRecentMusicData(getApplicationContext(), gson.toJson(datas));
            }
            break;
        }

    }

    /**
     * Shows the title, artist and album art of the entry at positionInAlbum; a stale index throws,
     * and the exception is printed.
     */
    public void updateSongInfor() {
        try {
            txt_song_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_singer.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            long albumid = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
            Glide.with(getApplicationContext()).load("content://media/external/audio/albumart/" + albumid)
                    .apply(new RequestOptions().placeholder(R.drawable.disk_player))
                    .into(image_play_song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStorageAudioAndPhonePermissions() {
        List<String> permissionNeeds = new ArrayList<>();
        List<String> permissionList = new ArrayList<>();

        if (!addPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionNeeds.add("Read Storage");
        if (!addPermission(permissionList, Manifest.permission.RECORD_AUDIO))
            permissionNeeds.add("Record Audio");
        if (!addPermission(permissionList, Manifest.permission.READ_PHONE_STATE))
            permissionNeeds.add("Phone state");


        if (permissionList.size() > 0) {
            if (permissionNeeds.size() > 0) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
                return;
            }
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
            return;
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    public boolean isStoragePermissionGranted() {
        // Below API 23, permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // This starts the request and returns false, so onCreate skips init; init then
                // runs from onRequestPermissionsResult.
                requestStorageAudioAndPhonePermissions();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 comes from the system write-settings screen opened by
        // requestWriteSettingsPermission; the grant is read back through Settings.System.canWrite,
        // since that screen returns no permission result.
        if (requestCode == 1001) {
            if (Settings.System.canWrite(MainActivity.this)) {
            }
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 112: {
                    // new Handler() binds to this thread's looper (the main thread here), so the
                    // Runnable runs there 1000 ms after any list screen returns RESULT_OK.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        public void run() {

                        }
                    }, 1000);
                }
                break;
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This checks only the first result and not the request code. A 1001 result from
        // requestWriteSettingsPermission also lands here and runs init and click again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            init();
            click();
        }
        if (requestCode == 1001) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    public static void requestWriteSettingsPermission(Activity context) {
        // On API 23 and up, WRITE_SETTINGS cannot be granted through the runtime dialog; the user
        // must allow it on the system screen for this package, which is opened with request code
        // 1001.
        boolean permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = android.provider.Settings.System.canWrite(context);
        } else {
            permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }

        if (!permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, 1001);
            } else {
                // Below API 23 the result comes back through onRequestPermissionsResult with code
                // 1001, not through onActivityResult.
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, 1001);
            }
        }
    }
}
