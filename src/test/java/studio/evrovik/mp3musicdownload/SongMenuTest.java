/*
 * Tests the song menu (details, ringtone, share, add to playlist, delete), the playlist screen,
 * the play icon on opening each list, and scans that skip missing files, on the same three seeded
 * songs as SongListsTest. Most helpers come from SongListsTest by static import; this class adds
 * ones that drive the add-to-playlist sheet and dialog and read playlists from the app's database.
 * Playlists are either made through the UI or written straight to the database with seedPlaylist,
 * and recents and favourites are seeded as Gson JSON of SongData with only the path set. Results
 * are checked against the database, the shared preferences, toasts and the files on disk.
 */
package studio.evrovik.mp3musicdownload;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.*;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.*;
import java.util.stream.Collectors;

import studio.evrovik.mp3musicdownload.activity.*;
import studio.evrovik.mp3musicdownload.fragment.*;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.service.MusicPlayerService;
import studio.evrovik.mp3musicdownload.util.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static studio.evrovik.mp3musicdownload.SongListsTest.*;

/** Jobs 5, 6, 7 and 12: the song menu and what it leads to, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    File morning, river, city;
    /**
     * Obtained when the test instance is built, which Java does before setUp runs.
     */
    Context app = Device.app();

    @Before
    public void setUp() throws Exception {
        File[] songs = threeSongs();
        morning = songs[0];
        river = songs[1];
        city = songs[2];
    }

    @Test
    public void songMenuDetailsRingtoneShare() throws Exception {
        AllSongActivity all = allSongs();
        View songs = tab(all, AllSongFragment.class);
        // After playing from an artist's list, the Songs tab's menu still acts on its own row.
        row(tab(all, ArtistFragment.class), 0).performClick();
        // Artist row 0 opens the two-song artist; its row 1 starts playback from that list before
        // the Songs tab menu is used.
        row(open(all, FolderSongActivity.class).getWindow().getDecorView(), 1).performClick();
        tap(menu(all, songs, 1), R.id.song_detail);
        // Songs tab row 1 is Morning Light, so the details show that row and not the song playing
        // from the artist list.
        assertEquals("Morning Light", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout), R.id.text));

        tap(menu(all, songs, 2), R.id.song_detail);
        View details = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout);
        assertEquals("River Song", text(details, R.id.text));
        // 242000 ms is 4 minutes and 2 seconds, shown as "4:02 min".
        assertEquals("4:02 min", text(details, R.id.height));

        // With write-settings denied, the app asks for the permission screen and no ringtone is
        // set.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        tap(menu(all, songs, 2), R.id.set_as_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(all.getApplication()).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        tap(menu(all, songs, 2), R.id.set_as_ringtone);
        Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_data = ?", new String[]{river.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        // Once allowed, the song's media row is flagged as a ringtone.
        assertEquals(1, row.getInt(row.getColumnIndex("is_ringtone")));
        // The default ringtone is the media URI with the row id from column 0 appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(0)),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        tap(menu(all, songs, 2), R.id.share);
        Intent chooser = shadowOf(all.getApplication()).getNextStartedActivity();
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream comes through the app's own content provider authority.
        assertEquals("studio.evrovik.mp3musicdownload.provider", shared.getAuthority());
    }

    /** Also the playlist rules (empty or existing name, a song not added twice). */
    @Test
    public void addToPlaylist() throws Exception {
        AllSongActivity all = allSongs();
        View songs = tab(all, AllSongFragment.class);

        tap(menu(all, songs, 0), R.id.add_to_playlist);
        AlertDialog create = pick(all, "Create new Playlist");
        // Saving with no name sets an error on the field and creates no playlist.
        create.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Playlylist name", ((EditText) create.findViewById(R.id.edt_playlist_name)).getError().toString());
        assertEquals(0, playlistNames().size());

        tap(menu(all, songs, 0), R.id.add_to_playlist);
        // Songs tab row 0 is City Nights, so Road starts with that one path.
        save(pick(all, "Create new Playlist"), "Road");
        assertEquals(paths(city), songsIn("Road"));

        tap(menu(all, songs, 0), R.id.add_to_playlist);
        // Existing playlists are listed first and the create row last.
        assertEquals(Arrays.asList("Road", "Create new Playlist"), playlistRows(all));
        // Picking Road again for the same song is refused with a toast and leaves Road unchanged.
        pick(all, "Road");
        assertEquals("Already Inserted", ShadowToast.getTextOfLatestToast());
        assertEquals(paths(city), songsIn("Road"));

        tap(menu(all, songs, 1), R.id.add_to_playlist);
        // Row 1 is Morning Light, but a name already in use is refused, so there is still only one
        // playlist.
        save(pick(all, "Create new Playlist"), "Road");
        assertEquals("Already created", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Road"), playlistNames());

        // Artist row 1 is the one-song artist, so the new playlist Blue holds River Song only.
        tap(row(tab(all, ArtistFragment.class), 1), R.id.image_menu);
        save(pick(all, "Create new Playlist"), "Blue");
        assertEquals(paths(river), songsIn("Blue"));

        tap(row(tab(all, AlbumsFragment.class), 0), R.id.image_menu);
        pick(all, "Blue");
        // Album row 0, Dawn, appends its two songs after the one already in Blue.
        assertEquals(paths(river, morning, city), songsIn("Blue"));

        tap(row(tab(all, FoldersFragment.class), 0), R.id.image_menu);
        pick(all, "Road");
        assertEquals("Dawn added into Road", ShadowToast.getTextOfLatestToast());
        // Road already held City Nights, so the Dawn folder adds only Morning Light.
        assertEquals(paths(city, morning), songsIn("Road"));

        // An artist or album that no song has adds nothing and doesn't crash.
        UtilFunctions.addArtistToPlaylist(all, "Nobody", "Road");
        UtilFunctions.addAlbumToPlaylist(all, "Nothing", "Road");
        assertEquals(paths(city, morning), songsIn("Road"));
    }

    /** Also the rule: a playlist's songs are deleted with it. */
    @Test
    public void playlists() throws Exception {
        // Written straight to the database, so the screen must read existing playlists on opening.
        seedPlaylist("Road", morning);
        seedPlaylist("Blue", river, city);
        Activity home = Device.launch().get();
        tap(home, R.id.layout_playlist);
        PlaylistActivity screen = open(home, PlaylistActivity.class);
        ListView list = screen.findViewById(R.id.list_playlist);
        layout(list);
        assertEquals("Road", text(list.getChildAt(0), R.id.txt_ply_name));
        assertEquals("1 songs", text(list.getChildAt(0), R.id.txt_ply_no_song));
        assertEquals("2 songs", text(list.getChildAt(1), R.id.txt_ply_no_song));

        // Position 1 is Blue, which opens the list screen titled with its name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        FolderSongActivity songs = open(screen, FolderSongActivity.class);
        assertList(songs, "Blue", "Total 2");
        assertEquals("River Song", text(row(songs.getWindow().getDecorView(), 0), R.id.txt_song_name));

        tap(list.getChildAt(1), R.id.menu_image);
        tap(sheet(screen), R.id.delete_song_file);
        tap(sheet(screen), R.id.btn_delete);
        // Lays the list out again so the child count shows the removed row.
        layout(list);
        assertEquals(1, list.getChildCount());
        assertEquals(Arrays.asList("Road"), playlistNames());
        assertEquals(paths(), songsIn("Blue"));

        // A cancelled pick and a URI that no provider answers leave the picked song as it was.
        Playlist_Fragment picker = (Playlist_Fragment) screen.getSupportFragmentManager().findFragmentById(R.id.framelayout_playlist);
        // The first result, with the audio table's URI, is expected to leave City Nights as the
        // picked name; the cancelled pick and the URI no provider answers must not change it.
        picker.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        picker.onActivityResult(10, Activity.RESULT_CANCELED, null);
        picker.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals("City Nights", Playlist_Fragment.artist_name);
    }

    /**
     * Delete from the Songs tab keeping the other recents and from the search
     * results; the rule: a deleted song leaves the folders and the playlists.
     */
    @Test
    public void deleteSong() throws Exception {
        // Recents hold Morning Light and River Song, favourites Morning Light and City Nights, and
        // Road holds Morning Light and River Song.
        SharedPreferencesUtil.setRecentMusicData(app, json(morning, river));
        SharedPreferencesUtil.setFavouriteMusicData(app, json(morning, city));
        seedPlaylist("Road", morning, river);
        AllSongActivity all = allSongs();
        View songs = tab(all, AllSongFragment.class);

        // Songs tab row 1 is Morning Light.
        tap(menu(all, songs, 1), R.id.delete_song_file);
        tap(sheet(all), R.id.btn_delete);
        assertFalse(morning.exists());
        // Only the deleted path is removed from recents and favourites; the other entries remain
        // in order.
        assertEquals(paths(river), paths(SharedPreferencesUtil.getRecentMusicData(app)));
        assertEquals(paths(city), paths(SharedPreferencesUtil.getFavouriteMusicData(app)));
        assertEquals(paths(river), songsIn("Road"));
        assertEquals(0, folderRows(morning));
        assertEquals(2, count(songs));

        tap(all, R.id.search);
        SearchActivity search = open(all, SearchActivity.class);
        RecyclerView results = search.findViewById(R.id.recylerview_search);
        ((EditText) search.findViewById(R.id.edt_search)).setText("river");
        waitFor(() -> count(results) == 1);
        tap(menu(search, results, 0), R.id.delete_song_file);
        tap(sheet(search), R.id.btn_delete);
        assertFalse(river.exists());
        // With both recent songs deleted the stored list is empty.
        assertEquals(paths(), paths(SharedPreferencesUtil.getRecentMusicData(app)));
        assertEquals(paths(), songsIn("Road"));
        assertEquals(0, folderRows(river));
        // The deleted song also leaves the search results at once.
        assertEquals(0, count(results));
    }

    /** Each list screen opens with the icon of the player's state. */
    @Test
    public void playIconOnOpening() throws Exception {
        Activity home = Device.launch().get();
        // Waits out the tap guard so the play tap on the home screen is not dropped.
        afterTapGuard();
        tap(home, R.id.image_play);
        idle();
        assertTrue(MusicPlayerService.getInstance().isPlaying());
        assertOpeningIcons(home, R.drawable.pause);
        afterTapGuard();
        tap(home, R.id.image_play);
        idle();
        assertFalse(MusicPlayerService.getInstance().isPlaying());
        assertOpeningIcons(home, R.drawable.play);
    }

    @Test
    public void scansSkipSongsWhoseFileIsMissing() throws Exception {
        // Removes two files while their media entries stay, so only City Nights should survive the
        // scans.
        assertTrue(morning.delete() && river.delete());
        AllSongActivity all = allSongs();
        assertEquals("Total 1", text(tab(all, AllSongFragment.class), R.id.total_song));
        View artists = tab(all, ArtistFragment.class), albums = tab(all, AlbumsFragment.class);
        assertEquals(1, count(artists));
        assertEquals(1, count(albums));
        assertEquals("1 Song", text(row(artists, 0), R.id.txt_total_song));
        // The album Dawn now counts only City Nights.
        assertEquals("1 Song", text(row(albums, 0), R.id.txt_no_song));
        View folders = tab(all, FoldersFragment.class);
        assertEquals(1, count(folders));
        assertEquals("Dawn", text(row(folders, 0), R.id.txt_artist_name));
        assertEquals(0, folderRows(morning));
        assertEquals(1, folderRows(city));
    }

    static List<String> playlistRows(AppCompatActivity activity) {
        // Names are read in the sheet's child order, which pick relies on to find a row.
        ViewGroup rows = sheet(activity).findViewById(R.id.lyt_playlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) names.add(text(rows.getChildAt(i), R.id.txt_playlist_name));
        return names;
    }

    /** Taps a row of the add-to-playlist sheet; returns the create dialog if that row opens it. */
    static AlertDialog pick(AppCompatActivity activity, String name) {
        ViewGroup rows = sheet(activity).findViewById(R.id.lyt_playlist);
        // A name not in the sheet gives index -1, no child, and a NullPointerException.
        tap(rows.getChildAt(playlistRows(activity).indexOf(name)), R.id.txt_playlist_name);
        idle();
        // Returns the latest alert dialog even when the row opened none, so for an existing
        // playlist the value is whatever dialog was shown last.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void save(AlertDialog create, String name) {
        ((EditText) create.findViewById(R.id.edt_playlist_name)).setText(name);
        create.findViewById(R.id.btn_save).performClick();
        idle();
    }

    static void assertOpeningIcons(Activity home, int icon) {
        // The two arrays pair by index: each home tile and the screen it must open, with the
        // recent tile opening the folder song list.
        int[] tiles = {R.id.layout_all_song, R.id.layout_recent, R.id.layout_playlist, R.id.image_search};
        Class<?>[] screens = {AllSongActivity.class, FolderSongActivity.class, PlaylistActivity.class, SearchActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertIcon(icon, open(home, screens[i].asSubclass(Activity.class)));
        }
    }

    static void seedPlaylist(String name, File... songs) {
        DBAdapter db = new DBAdapter(Device.app()).open();
        db.insertPlaylisname(name);
        // The title is the file name without ".mp3" and the other fields are fixed; songsIn
        // expects each path back in column 6.
        for (File f : songs) db.insertPlaylistSong("1", f.getName().replace(".mp3", ""), "1000", "a", "b", name, f.getAbsolutePath(), "1", "1");
        db.close();
    }

    static List<String> songsIn(String playlist) {
        return column(db -> db.getPlaylistSong(playlist), 6);
    }

    static List<String> playlistNames() {
        // Column 1 of the playlist table holds the names.
        return column(DBAdapter::getPlaylist, 1);
    }

    static String json(File... songs) {
        // Builds the JSON array the preferences store, with only each song's path set, in the
        // order given.
        return new Gson().toJson(paths(songs).stream().map(path -> {
            SongData song = new SongData();
            song.setPath(path);
            return song;
        }).toArray());
    }

    static List<String> paths(File... songs) {
        return Arrays.stream(songs).map(File::getAbsolutePath).collect(Collectors.toList());
    }

    static List<String> paths(String json) {
        // Reads stored recents or favourites back as their paths, so they compare directly with
        // paths(File...).
        return Arrays.stream(new Gson().fromJson(json, SongData[].class)).map(SongData::getPath).collect(Collectors.toList());
    }

    static void setWriteSettings(int mode) {
        // Sets the write-settings app-op for this process's uid and the app's package only.
        shadowOf((AppOpsManager) Device.app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Device.app().getPackageName(), mode);
    }
}
