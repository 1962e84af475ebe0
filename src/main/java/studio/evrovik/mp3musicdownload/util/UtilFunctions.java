/*
 * Copies songs from the device's MediaStore audio table into playlists kept by DBAdapter, and
 * reads those playlists back as lists of SongData. The three add methods share one pattern: query
 * MediaStore by id, album or artist, check each row's file path against the named playlist, insert
 * the rows not yet there, then show a toast. The two read methods open the adapter, turn its
 * cursor rows into new SongData objects and close the cursors and adapter before returning. Every
 * method creates its own DBAdapter, and the class holds no fields, so nothing is shared between
 * calls.
 */
package studio.evrovik.mp3musicdownload.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import studio.evrovik.mp3musicdownload.object.SongData;

public class UtilFunctions {

	/**
	 * Adds the MediaStore track with the given _ID to playListName. Because _ID selects a single
	 * row, the loop normally runs once and the toast comes from that row. The success message uses
	 * the title from the songData argument, not the queried title. Any exception, such as the
	 * IllegalArgumentException from getColumnIndexOrThrow when a column is absent, ends the method
	 * with no message.
	 */
	public static void addTracksToPlaylist(Context context, String id,
			String playListName,SongData songData) {

		try {
			if (id != null) {
				
				DBAdapter adapter = new DBAdapter(context);
		
				System.out.println("databaseisklj "+id);
				// The id is passed as a bound argument for the ? placeholder rather than spliced
				// into the SQL text.
				String selection = MediaStore.Audio.Media._ID + " = ?";

				ContentResolver resolver = context.getContentResolver();
				Cursor cursor = resolver.query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						null, selection, new String[] { id }, null);
				ArrayList<SongData> songNames = new ArrayList<SongData>();
				cursor.moveToFirst();
				adapter.open();
				if (cursor != null) {

					do {

						SongData songData1 = new SongData();
						String track = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.TITLE));
						String artist = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						String album = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.ALBUM));
						long duration = cursor.getLong(cursor
								.getColumnIndex(MediaStore.Audio.Media.DURATION));
						String data = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.DATA));
						long albumId = cursor.getLong(cursor
								.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
						String songId = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media._ID));
						String size = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

						// Looks up this file path in the named playlist; any matching row means
						// the song is already there, so nothing is inserted.
						Cursor c1 = adapter.getPlaylistSongDATA(data,
								playListName);
						boolean inserted = true;
						if (c1.getCount() > 0) {
							c1.close();
							inserted = false;
						} else {
							// Duration and album id are stored as strings;
							// getPlylist_from_database parses them back with Long.parseLong.
							adapter.insertPlaylistSong(songId, track,
									String.valueOf(duration), artist, album,
									playListName, data, String.valueOf(albumId),
									size);
							c1.close();
						}
						songData1.setTitle(track);
						songData1.setAlbum(album);
						songData1.setArtist(artist);
						songData1.setSize(size);
						songData1.setDuration(duration);
						songData1.setPath(data);
						songData1.setAlbumId(albumId);
						// The media _ID is kept in the composer field; getPlylist_from_database
						// fills the same field from column 0.
						songData1.setComposer(songId);
						songNames.add(songData1);

						// The toast is shown only after the last row and is chosen by that row's
						// inserted flag.
						if (!cursor.moveToNext()) {
							if (inserted == false) {
								Toast.makeText(context, "Already Inserted",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										songData.getTitle() + " added into "
												+ playListName,
										Toast.LENGTH_LONG).show();
							}
							break;
						}

					} while (true);
					cursor.close();

				}
				adapter.close();

			}
		} catch (Exception e) {
			// failures are silently ignored
		}
	}
	
	/**
	 * Function to add album to playlist
	 * */
	public static void addAlbumToPlaylist(Context context, String album,
			String playListName) {
		
		DBAdapter adapter = new DBAdapter(context);
		adapter.open();

		// Matches rows whose ALBUM equals the given name exactly, whatever their artist.
		String selection = MediaStore.Audio.Media.ALBUM + " = ?";

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				selection, new String[] { album }, null);
		ArrayList<SongData> songNames = new ArrayList<SongData>();
		if (cursor != null && cursor.moveToFirst()) {

			// reflects only the last processed row
			boolean inserted;
			// Each branch below advances the cursor itself and breaks after the last row, so rows
			// whose DATA path does not exist or is not a regular file are skipped without being
			// inserted.
			do {

				SongData songData = new SongData();
				String track = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE));
				String artist = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				String albumName = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				long duration = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION));
				String data = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				inserted = false;
				long albumId = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				String songId = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media._ID));
				String size = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				songData.setTitle(track);
				songData.setAlbum(albumName);
				songData.setSize(size);
				songData.setArtist(artist);
				songData.setDuration(duration);
				songData.setPath(data);
				songData.setAlbumId(albumId);
				songData.setComposer(songId);

				File file = new File(data);
				if (file.exists()) {
					if (file.isFile()) {
						songNames.add(songData);
						Cursor c1 = adapter.getPlaylistSongDATA(data,
								playListName);
						if (c1 != null) {

							inserted = true;
							if (c1.getCount() > 0) {
								c1.close();
								inserted = false;
							} else {
								adapter.insertPlaylistSong(songId, track,
										String.valueOf(duration), artist,
										albumName, playListName, data,
										String.valueOf(albumId), size);
								c1.close();
							}
							if (!cursor.moveToNext()) {
								break;
							}
						} else if (!cursor.moveToNext()) {
							break;
						}
					} else if (!cursor.moveToNext()) {
						break;
					}
				} else if (!cursor.moveToNext()) {
					break;
				}
			} while (true);

			// Example: with three rows where the first two are inserted and the third is already
			// in the playlist, inserted ends false and "Already Inserted" is shown. It also ends
			// false when the last row's file does not exist.
			if (inserted == false) {
				Toast.makeText(context,
						"Already Inserted",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,
						album + " added into "
								+ playListName,
						Toast.LENGTH_LONG).show();
			}
			cursor.close();

		}
		adapter.close();
	}

	/**
	 * Function to add the tracks of an artist to playlist
	 * */
	public static void addArtistToPlaylist(Context context, String artist,
			String playListName) {

		DBAdapter adapter = new DBAdapter(context);
		adapter.open();

		String selection = MediaStore.Audio.Media.ARTIST + " = ?";

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				selection, new String[] { artist }, null);
		ArrayList<SongData> songNames = new ArrayList<SongData>();
		// An artist with no matching rows returns here after closing the cursor and adapter, with
		// no toast.
		if (!cursor.moveToFirst()) {
			cursor.close();
			adapter.close();
			return;
		}

		// reflects only the last processed row
		boolean inserted;
		do {
			SongData songData = new SongData();

			String track = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.TITLE));
			String artistName = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			String album = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			long duration = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media.DURATION));
			String data = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.DATA));
			long albumId = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			String songId = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media._ID));
			String size = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
			inserted = false;
			songData.setTitle(track);
			songData.setAlbum(album);
			songData.setSize(size);
			songData.setArtist(artistName);
			songData.setDuration(duration);
			songData.setPath(data);
			songData.setAlbumId(albumId);
			songData.setComposer(songId);
			File file = new File(data);
			if (file.exists()) {
				if (file.isFile()) {
					songNames.add(songData);
					Cursor c1 = adapter.getPlaylistSongDATA(data, playListName);
					inserted = true;
					if (c1.getCount() > 0) {
						c1.close();
						inserted = false;
					} else {
						adapter.insertPlaylistSong(songId, track,
								String.valueOf(duration), artistName, album,
								playListName, data, String.valueOf(albumId),
								size);
						c1.close();
					}
				}
			}
		} while (cursor.moveToNext());

		// A toast appears only when the final row was already in the playlist or its file was
		// skipped; a successful final insert shows no message.
		if (inserted == false) {
			Toast.makeText(context, "Already Inserted",
					Toast.LENGTH_SHORT).show();
		}
		cursor.close();
		adapter.close();
	}

	/**
	 * Builds one SongData per playlist row. Column 1 of getPlaylist is used as the playlist name
	 * and stored in the album field. The song count from a second getPlaylistSong query goes into
	 * numofSong as a string, so each playlist costs one extra query.
	 */
	public static ArrayList<SongData> getDatabaseData(Context context) {
		DBAdapter adapter = new DBAdapter(context);
		adapter.open();
		ArrayList<SongData> result = new ArrayList<SongData>();
		Cursor c = adapter.getPlaylist();

		if (c.moveToFirst()) {
			do {

				SongData songData = new SongData();
				songData.setAlbum(c.getString(1));
				Cursor c1 = adapter.getPlaylistSong(c.getString(1));
				songData.setNumofSong(String.valueOf(c1.getCount()));
				c1.close();

				result.add(songData);

			} while (c.moveToNext());
		}
		c.close();

		adapter.close();
		return result;
	}
	
	/**
	 * Rebuilds the playlist's songs from the adapter columns by position: 0 id, 1 title, 2
	 * duration, 3 artist, 4 album, 6 path, 7 album id, 8 size. A non-numeric duration or album id
	 * makes Long.parseLong throw NumberFormatException, which is not caught here.
	 */
	public static ArrayList<SongData> getPlylist_from_database(Context context,
			String playListName) {
		DBAdapter adapter = new DBAdapter(context);
		adapter.open();
		ArrayList<SongData> songNames = new ArrayList<SongData>();
		Cursor c1 = adapter.getPlaylistSong(playListName);
		// The count check guards the do-while, which would otherwise read from an empty cursor.
		if (c1.getCount() > 0) {
			c1.moveToFirst();
			do {
				SongData songData1 = new SongData();
				String track = c1.getString(1);
				String artist = c1.getString(3);
				String album = c1.getString(4);
				long duration = Long.parseLong(c1.getString(2));
				String data = c1.getString(6);
				long albumId = Long.parseLong(c1.getString(7));
				String size = c1.getString(8);
				String songId = c1.getString(0);

				songData1.setTitle(track);
				songData1.setAlbum(album);
				songData1.setArtist(artist);
				songData1.setDuration(duration);
				songData1.setPath(data);
				songData1.setAlbumId(albumId);
				songData1.setSize(size);
				songData1.setComposer(songId);
				songNames.add(songData1);
			} while (c1.moveToNext());
		}
		c1.close();
		adapter.close();
		return songNames;
	}

}
