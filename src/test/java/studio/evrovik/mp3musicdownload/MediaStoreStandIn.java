/*
 * Gives the tests a media store backed by an in-memory SQLite database. install registers the
 * provider for the authority "media". addSong writes a 1 KB file under external storage, inserts
 * the song's row through the app's content resolver, and registers the song's duration with
 * Robolectric's media player. Every insert, update and delete writes the audio table. Queries pick
 * the audio table or one of the two views from the URI's third path segment, so artists and albums
 * are always derived from the same rows. addSong's insert reaches this provider only after install
 * has registered it.
 */
package studio.evrovik.mp3musicdownload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's media store, which Robolectric lacks: a provider for the authority
 * "media" that keeps audio rows in an in-memory SQLite table and answers audio/media,
 * audio/artists and audio/albums with the columns the app reads.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Created in onCreate and kept by this provider instance, so every query and write sees the
     * same rows.
     */
    private SQLiteDatabase db;

    /** Registers the stand-in for the authority "media" and returns it. */
    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Writes a real file for the song under the external storage and lists it as the device would. */
    public static File addSong(String title, String artist, String album, long albumId, long duration) throws IOException {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Music/" + album);
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        // Writes 1024 zero bytes, so the file exists and the _size put below is 1024.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // The same absolute path is the key for the media info registered below, so a player given
        // this path as its data source finds the song's duration.
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The second argument is the preparation delay in ms; 0 makes the song prepare at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return file;
    }

    @Override
    public boolean onCreate() {
        // A null path opens a database held only in memory, so each new provider starts with no
        // rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, duration INTEGER, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, mime_type TEXT, is_ringtone INTEGER)");
        // One row per artist, with _id the artist's lowest song id; two songs by one artist in one
        // album give number_of_tracks 2 and number_of_albums 1.
        db.execSQL("CREATE VIEW artists AS SELECT MIN(_id) AS _id, artist, COUNT(*) AS number_of_tracks,"
                + " COUNT(DISTINCT album) AS number_of_albums FROM audio GROUP BY artist");
        // Grouped by album_id, so two songs with album id 1 give a single row with numsongs 2;
        // album_art is always NULL.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        return true;
    }

    private static String table(Uri uri) {
        // For a path like external/audio/artists, segment 2 picks the view; any other name, such
        // as media, falls back to the audio table. A path with fewer than three segments throws.
        switch (uri.getPathSegments().get(2)) {
            case "artists":
                return "artists";
            case "albums":
                return "albums";
            default:
                return "audio";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are null because the grouping is done inside the views.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI's own table is ignored. SQLite's new row id is appended, so the first insert
        // into .../audio/media returns .../audio/media/1, and a failed insert returns
        // .../audio/media/-1.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always go to the audio table; the views show the change at their next query.
        return db.update("audio", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
