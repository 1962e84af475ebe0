/*
 * Wraps a SQLite database named Music_Player with three tables: playlist names, songs assigned to
 * named playlists, and songs grouped by folder. Callers construct it with a Context, call open()
 * before any insert, query or delete, because open creates both the helper and the db handle, and
 * call close() when done. Insert methods take every column as a string and return the value of
 * SQLiteDatabase.insert, the new row id or -1 on failure. Query methods build their WHERE text by
 * wrapping values in single quotes after doubling each quote inside. They return a distinct-row
 * cursor already moved to its first row. Playlist songs link to a playlist by its name, not by its
 * id.
 */
package studio.evrovik.mp3musicdownload.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {

    private Context context;
    private SQLiteDatabase db;
    private DatabaseHelper DBHelper;

    private static final String TAG = "DBAdapter";

    private static final String DATABASE_NAME = "Music_Player";

    /**
     * no_of_song has no declared type, so it accepts any value, and insertPlaylisname leaves it
     * null; no unique constraint stops two playlists from sharing a name.
     */
    private static final String DATABASE_PLAYLIST = "create table playlist (id integer primary key autoincrement,"+
            "playlist_name text not null,"
            + "no_of_song);";

    /**
     * Every column is text not null, so a null argument makes the insert fail and
     * insertPlaylistSong return -1.
     */
    private static final String DATABASE_PLAYLIST_SONG= "create table playlist_song (audio_id text not null,"+
            "audio_name text not null,"
            + "audio_duration text not null,"
            + "artist text not null,"
            + "album_name text not null,"
            + "playlist_name text not null,"
            + "data text not null,"
            + "album_id text not null,"
            + "size text not null);";

    /**
     * Same layout as playlist_song, with folder_name in place of playlist_name.
     */
    private static final String DATAABSE_FOLDER_SONG= "create table folder_song (audio_id text not null,"+
            "audio_name text not null,"
            + "audio_duration text not null,"
            + "artist text not null,"
            + "album_name text not null,"
            + "folder_name text not null,"
            + "data text not null,"
            + "album_id text not null,"
            + "size text not null);";


    private static final String PLAYLIST_SONG = "playlist_song";
    private static final String FOLDER_SONG="folder_song";

    private static class DatabaseHelper extends SQLiteOpenHelper
    {

        DatabaseHelper(Context context)
        {
            // Schema version 1; onUpgrade runs only when this number is raised.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs once, when the database file is first created.
            db.execSQL(DATABASE_PLAYLIST);
            db.execSQL(DATABASE_PLAYLIST_SONG);
            db.execSQL(DATAABSE_FOLDER_SONG);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            String DATABASE_DROP = "DROP TABLE IF EXISTS " + "titles";
            db.execSQL(DATABASE_DROP);
            onCreate(db);
        }
    }

    public DBAdapter(Context ctx)
    {
        this.context = ctx;
    }

    //---opens the database---
    public DBAdapter open() throws SQLException
    {
        DBHelper = new DatabaseHelper(context);
        // getReadableDatabase normally returns the same object as getWritableDatabase once that
        // one is open, so db stays writable for the insert and delete methods.
        db = DBHelper.getWritableDatabase();
        db = DBHelper.getReadableDatabase();
        return this;
    }

    //---closes the database---
    public void close()
    {
        // Closes the helper's database; db must not be used again until open() is called.
        DBHelper.close();
    }

    //---insert a Playlist Name into the database---
    public long insertPlaylisname(String playlistName)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("playlist_name", playlistName);
        // Only the name is set: id is generated and no_of_song stays null.
        return db.insert("playlist", null, initialValues);
    }

    //---insert a Playlist Song into the database---
    public long insertPlaylistSong(String audioID,String audioName, String audioDuration, String artist,
                             String albumName, String playlistName,String data,String albumId,String size)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("audio_id", audioID);
        initialValues.put("audio_name", audioName);
        initialValues.put("audio_duration", audioDuration);
        initialValues.put("artist", artist);
        initialValues.put("album_name", albumName);
        initialValues.put("playlist_name", playlistName);
        initialValues.put("data",data);
        initialValues.put("album_id", albumId);
        initialValues.put("size", size);
        // Nothing checks for an existing row, so adding the same path to a playlist twice stores
        // two rows; getPlaylistSongDATA can be used to test first.
        return db.insert(PLAYLIST_SONG, null, initialValues);
    }

    //---insert a Folder Song into the database---
    public long insertFolderSong(String audioID,String audioName, String audioDuration, String artist, String albumName,
                                 String folderName,String data,String albumId,String Size)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("audio_id", audioID);
        initialValues.put("audio_name", audioName);
        initialValues.put("audio_duration", audioDuration);
        initialValues.put("artist", artist);
        initialValues.put("album_name", albumName);
        initialValues.put("folder_name", folderName);
        initialValues.put("data", data);
        initialValues.put("album_id",albumId);
        initialValues.put("size",Size);
        return db.insert(FOLDER_SONG, null, initialValues);
    }

    //---get Playlist Name---
    public Cursor getPlaylist_name(String playlist_name)
    {
        // String.valueOf turns a null name into the text "null"; doubling quotes keeps a name such
        // as Rock 'n' Roll inside the literal as Rock ''n'' Roll.
        String playlistName = String.valueOf(playlist_name).replace("'","''");

        String table = "playlist";
        String[] columns = new String[]
                {
                        "id", "playlist_name"
                };
        String selectionArgs = "playlist_name='"+playlistName+"'";

        // distinct=true drops duplicate rows; the trailing nulls mean no grouping, having, order
        // or limit. On an empty result moveToFirst returns false, so callers must check the count
        // before reading.
        Cursor c = db.query(true,table,columns, selectionArgs,null, null,
                null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    //---get Playlist---
    public Cursor getPlaylist()
    {

        String table = "playlist";
        String[] columns = new String[]
                {
                        "id", "playlist_name"
                };
        // A null selection returns every playlist.
        String selectionArgs = null;

        Cursor c = db.query(true,table,columns, selectionArgs,null, null,
                null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    //---get Playlist song details---
    public Cursor getPlaylistSong(String playlist_name)
    {
        String playlistName = String.valueOf(playlist_name).replace("'","''");

        String table = PLAYLIST_SONG;
        String[] columns = new String[]
                {
                        "audio_id", "audio_name","audio_duration",
                        "artist","album_name","playlist_name",
                        "data","album_id","size"
                };
        String selectionArgs = "playlist_name='"+playlistName+"'";
        Cursor c = db.query(true,table,columns, selectionArgs,null, null,
                null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    //---get Playlist song details by data path---
    public Cursor getPlaylistSongDATA(String data,String playlist_name)
    {
        // Unlike playlist_name, data goes through no String.valueOf, so a null path throws
        // NullPointerException.
        String rowId = data.replaceAll("'","''");
        String playlistName = String.valueOf(playlist_name).replace("'","''");

        String table = PLAYLIST_SONG;
        String[] columns = new String[]
                {
                        "audio_id", "audio_name","audio_duration",
                        "artist","album_name","playlist_name",
                        "data","album_id","size"
                };
        // Matches one path within one playlist only, so the same file in other playlists is not
        // returned.
        String selectionArgs = "data='"+rowId+"'"+" AND playlist_name='"+playlistName+"'";
        Cursor c = db.query(true,table,columns, selectionArgs,null, null,
                null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    //---get Folder song details---
    public Cursor getFolderSong(String data)
    {
        // data must be non-null here as well.
        String dataName = data.replaceAll("'","''");

        String table = FOLDER_SONG;
        String[] columns = new String[]
                {
                        "audio_id", "audio_name","audio_duration",
                        "artist","album_name","folder_name",
                        "data","album_id","size"
                };
        String selectionArgs = "data='"+dataName+"'";
        Cursor c = db.query(true,table,columns, selectionArgs,null, null,
                null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    //---get Folder song details---
    public Cursor getFolderSongData(String foldername)
    {
        String folderName = String.valueOf(foldername).replace("'","''");

        String table = FOLDER_SONG;
        String[] columns = new String[]
                {
                        "audio_id", "audio_name","audio_duration",
                        "artist","album_name","folder_name",
                        "data","album_id","size"
                };
        // Returns every song stored under this folder name.
        String selectionArgs = "folder_name='"+folderName+"'";
        Cursor c = db.query(true,table,columns, selectionArgs,null, null,
                null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;

    }

    //---delete a song by its data path from folders and playlists---
    public void deleteFolderSong(String data) {

        // Removes rows with this path from every folder and from every playlist, not from one
        // only.
        String dataName = data.replaceAll("'","''");

        String whereClause = "data='" + dataName+"'";
        db.delete(FOLDER_SONG, whereClause, null);
        db.delete(PLAYLIST_SONG,whereClause,null);

    }

    //---delete a playlist and all its songs---
    public void deleteAllPlylistSong(String playlist_name)
    {
        String playlistName = String.valueOf(playlist_name).replace("'","''");

        String whereClausePlaylist = "playlist_name='"+playlistName+"'";
        // Both deletes match by name, so all playlist rows sharing this name go, together with all
        // of their songs; the schema has no foreign keys linking the two tables.
        db.delete("playlist", whereClausePlaylist, null);

        String whereClause = "playlist_name='" + playlistName + "'";
        db.delete(PLAYLIST_SONG, whereClause, null);
    }

}
