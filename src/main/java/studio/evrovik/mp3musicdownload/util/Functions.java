/*
 * Holds static helpers for songs. They show a song's details in a full-screen dialog and format
 * durations. They add a track, artist, album or folder to a playlist picked from a bottom sheet or
 * created on the spot. They also set a song as the ringtone through MediaStore and share a song
 * file through FileProvider. The picker flow runs addtoplaylist, then addLayout rows, then
 * CreatePlaylist. These share the static playlist, baseBottomDialog and callback fields, and
 * callback must be set by constructing a Functions before a new playlist's save button is clicked.
 */
package studio.evrovik.mp3musicdownload.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import studio.evrovik.mp3musicdownload.R;
import studio.evrovik.mp3musicdownload.bottomdialog.BaseBottomDialog;
import studio.evrovik.mp3musicdownload.bottomdialog.BottomDialog;
import studio.evrovik.mp3musicdownload.object.SongData;
import studio.evrovik.mp3musicdownload.view.CircleImageView;

public class Functions {
    /**
     * Rows for the picker. addtoplaylist replaces this list with a fresh database read each time,
     * and each entry's album field is used as a playlist name.
     */
    public static ArrayList<SongData> playlist = new ArrayList<>();
    /**
     * The picker last shown by addtoplaylist; row clicks dismiss it before doing anything else.
     */
    public static BaseBottomDialog baseBottomDialog;
    /**
     * Last MediaStore id found by SetAsRingtone's update branch, used to build the ringtone uri.
     */
    private static Object mediaId;
    /**
     * Static, so every new Functions instance replaces the handler that CreatePlaylist's save
     * button calls, and the handler must be set before a save click succeeds.
     */
    public static Callback callback;

    /**
     * Only stores the handler in the shared static field; the instance itself carries no state.
     */
    public Functions(Callback refresh) {
        this.callback = refresh;
    }

    /**
     * Fills the song detail layout from itemDetails and loads album art through Glide with a disk
     * placeholder. It then shows the dialog stretched to the full display width and height.
     */
    public static void showDialogOptions(Context context, final SongData itemDetails) {
        final Dialog builder = new Dialog(context, R.style.Theme_AppCompat_Dialog);
        builder.setContentView(R.layout.songdetail);
        TextView header = builder.findViewById(R.id.text);
        TextView path = builder.findViewById(R.id.path);
        TextView artist = builder.findViewById(R.id.width);
        TextView duration = builder.findViewById(R.id.height);
        TextView size = builder.findViewById(R.id.mimetype);
        TextView album = builder.findViewById(R.id.date);
        LinearLayout dialogLayout = builder.findViewById(R.id.dialog_layout);
        final CircleImageView imageView = builder.findViewById(R.id.song_image);

        try {
            long albumId = itemDetails.getAlbumId();
            String uri = "content://media/external/audio/albumart"
                    + "/" + albumId;
            Glide.with(context)
                    .load(uri)
                    .apply(new RequestOptions().placeholder(R.drawable.disk_player))
                    .into(imageView);
        } catch (Exception exception) {
            // album art is optional; the placeholder stays
        }
        final ImageView mCLose = builder.findViewById(R.id.btn_close);

        // Concatenating with an empty string shows a null field as the text "null" instead of
        // throwing.
        header.setText("" + itemDetails.getTitle());
        path.setText("" + itemDetails.getAlbum());
        artist.setText("" + itemDetails.getArtist());
        duration.setText(convertDuration(itemDetails.getDuration()) + " min");

        // The size view is filled only when the file exists; otherwise it keeps whatever text the
        // layout gives it.
        File file = new File(itemDetails.getPath());
        if (file.exists()) {
            double FileSize = file.length();
            // Bytes become KB, and 1024 KB or more become MB. 2621440 bytes is 2560 KB, so the
            // text is "2.5 MB", while 512000 bytes gives " 500 KB" with its leading space.
            double f = FileSize / 1024.0;
            if (f >= 1024.0) {
                f = f / 1024.0;
                size.setText(new DecimalFormat("##.##").format(f) + " MB");
            } else {
                size.setText(" " + new DecimalFormat("##.##").format(f) + " KB");
            }
        }
        album.setText("" + itemDetails.getPath());

        builder.show();

        mCLose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        // Window attributes are changed after show(): the current ones are copied and only width
        // and height are overridden with the display size in pixels.
        builder.getWindow().setBackgroundDrawable(null);
        Resources mResources = context.getResources();
        DisplayMetrics displayMetrics = mResources.getDisplayMetrics();
        int wi = displayMetrics.widthPixels;
        int he = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(builder.getWindow().getAttributes());
        layoutParams.width = (int) (1.0f * wi);
        layoutParams.height = (int) (1.0f * he);
        builder.getWindow().setAttributes(layoutParams);
    }

    /**
     * Turns milliseconds into m:ss, or h:mm:ss once an hour is reached. For 3725000 ms, hours is
     * 1, minutes is 125000/60000 = 2 and seconds is 5, giving "1:02:05". 185000 ms gives "3:05",
     * since minutes are not padded when there are no hours.
     */
    public static String convertDuration(long duration) {
        String out = null;
        long hours = 0;
        try {
            hours = (duration / 3600000);
        } catch (Exception e) {
            e.printStackTrace();
            return out;
        }
        long remaining_minutes = (duration - (hours * 3600000)) / 60000;
        String minutes = String.valueOf(remaining_minutes);
        if (minutes.equals(0)) {
            minutes = "00";
        }
        long remaining_seconds = (duration - (hours * 3600000) - (remaining_minutes * 60000)) / 1000;
        String seconds = String.valueOf(remaining_seconds);
        // Seconds always get two digits, so 5 becomes "05".
        if (seconds.length() < 2) {
            seconds = "0" + seconds;
        }

        if (hours > 0) {
            out = hours + ":" + (minutes.length() < 2 ? "0" : "") + minutes + ":" + seconds;
        } else {
            out = minutes + ":" + seconds;
        }
        return out;
    }

    /**
     * type selects the call each row makes: 0 addTracksToPlaylist with the composer, 1
     * addArtistToPlaylist, 2 addAlbumToPlaylist, 3 addFolderPlaylist. The last three pass the
     * song's album field.
     */
    public static void addtoplaylist(final Activity activity, final FragmentManager fm, final SongData songData, final int type) {


        playlist.clear();

        // Reloading here makes the rows include playlists created since the picker was last shown.
        playlist = UtilFunctions.getDatabaseData(activity);


        baseBottomDialog = BottomDialog.create(fm)
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        LinearLayout lytPlaylist = v.findViewById(R.id.lyt_playlist);
                        for (int i = 0; i < playlist.size(); i++) {
                            addLayout(activity, lytPlaylist, playlist.get(i).getAlbum(), songData, type);
                        }
                        // The create row is always added last, so with no saved playlists it is
                        // the only row.
                        addLayout(activity, lytPlaylist, "Create new Playlist", songData, type);
                    }
                })
                .setLayoutRes(R.layout.create_playlist)
                .setDimAmount(0.5f)
                .setTag("BottomDialog")
                .show();

    }


    /**
     * Inflates one clickable row into lyt_playlist. A click dismisses the picker, then either
     * opens the create dialog or adds straight to the playlist named on the row.
     */
    private static void addLayout(final Activity activity, LinearLayout lyt_playlist, final String playname, final SongData songData, final int type) {
        final View view = LayoutInflater.from(activity).inflate
                (R.layout.item_playlist_name, lyt_playlist, false);
        final TextView textView = view.findViewById(R.id.txt_playlist_name);
        textView.setText("" + playname);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (baseBottomDialog != null) {
                    baseBottomDialog.dismiss();
                }

                String clickPlaylist = textView.getText().toString();

                // Matching is on the row text ignoring case, so a saved playlist with this exact
                // name would also open the create dialog.
                if (clickPlaylist.equalsIgnoreCase("Create new Playlist")) {

                    CreatePlaylist(activity);
                    // Nothing runs yet. The save button calls callback.Refresh() once it has
                    // created the playlist and set Constant.Play_name to its name.
                    new Functions(new Functions.Callback() {
                        @Override
                        public void Refresh() {
                            if (type == 0) {
                                UtilFunctions.addTracksToPlaylist(activity, songData.getComposer(), Constant.Play_name, songData);
                            } else if (type == 2) {
                                UtilFunctions.addAlbumToPlaylist(activity, songData.getAlbum(), Constant.Play_name);
                            } else if (type == 1) {
                                UtilFunctions.addArtistToPlaylist(activity, songData.getAlbum(), Constant.Play_name);
                            } else if (type == 3) {
                                addFolderPlaylist(activity, songData.getAlbum(), Constant.Play_name);
                            }
                        }
                    });
                } else {
                    if (type == 0) {
                        UtilFunctions.addTracksToPlaylist(activity, songData.getComposer(), clickPlaylist, songData);
                    } else if (type == 2) {
                        UtilFunctions.addAlbumToPlaylist(activity, songData.getAlbum(), clickPlaylist);
                    } else if (type == 1) {
                        UtilFunctions.addArtistToPlaylist(activity, songData.getAlbum(), clickPlaylist);
                    } else if (type == 3) {
                        addFolderPlaylist(activity, songData.getAlbum(), clickPlaylist);
                    }
                }
            }
        });
        lyt_playlist.addView(view);
    }

    /**
     * Shows a name-entry dialog. Saving a new name inserts it, puts it in Constant.Play_name and
     * runs the shared callback. The dialog is asynchronous, so the method returns before the user
     * types anything.
     */
    public static String CreatePlaylist(final Activity activity) {
        final DBAdapter dbAdapter = new DBAdapter(activity);
        AlertDialog.Builder mBuilder;
        // From API 23 the dialog uses the Alert_Dialog theme; older versions use the activity's
        // own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Alert_Dialog));
        } else {
            mBuilder = new AlertDialog.Builder(activity);
        }
        View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_layout, null);
        final EditText mEdtPlaylistName = mView.findViewById(R.id.edt_playlist_name);
        Button mBtnCancle = mView.findViewById(R.id.btn_cancle);
        Button mBtnSave = mView.findViewById(R.id.btn_save);
        mBuilder.setView(mView);
        final String[] userName = new String[1];
        final AlertDialog dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String playname = mEdtPlaylistName.getText().toString();

                // An empty name only sets an error and keeps the dialog open; a name already in
                // the database only shows a toast. Any other save click dismisses the dialog.
                if (playname.matches("")) {
                    mEdtPlaylistName.setError("Enter Playlylist name");
                } else {

                    // The database is opened only for a non-empty name, and both branches below
                    // close it.
                    dbAdapter.open();

                    Cursor cr = dbAdapter.getPlaylist_name(playname);

                    // Any existing row with the same name counts as a duplicate.
                    if (cr.getCount() > 0) {
                        dbAdapter.close();
                        Toast.makeText(activity, "Already created", Toast.LENGTH_LONG).show();
                    } else {
                        dbAdapter.insertPlaylisname(playname);
                        dbAdapter.close();
                        Constant.Play_name = playname;
                        callback.Refresh();
                        displayRatingDialogue(activity);
                    }
                    cr.close();
                    dialog.dismiss();
                }
            }
        });
        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return userName[0];
    }

    public static void displayRatingDialogue(Activity activity) {
    }

    /**
     * Implemented by addLayout to add the chosen songs once a new playlist has been saved.
     */
    public interface Callback {
        public void Refresh();
    }

    /**
     * Points the default phone ringtone at the song file, inserting or updating its MediaStore row
     * first. Nothing happens without write-settings permission or when the path is not a regular
     * file.
     */
    public static void SetAsRingtone(Context context, SongData songData) {

        if (CheckRingtonePErmission(context)) {
            File file = new File(songData.getPath());


            if (file == null || !file.isFile())
                return;

            // Create a ContentValues for the particular media details and then set the tag
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, songData.getTitle());
            // The row is flagged as a ringtone, with a generic audio wildcard as its MIME type.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            Uri uri;
            if (getIdFromContentUri(context, file.getAbsolutePath()) == null) { // When its null that implies we should insert the file
                uri = context.getContentResolver()
                        .insert(
                                MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            } else { // Update the file in case its an existing entry.
                context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media._ID + " = ?", new String[]{getIdFromContentUri(context, file.getAbsolutePath())});
                mediaId = getIdFromContentUri(context, file.getAbsolutePath());
                // The uri is rebuilt from the row id under the external audio media path.
                uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", mediaId));
            }
            // Needs the write-settings permission checked at the top of this method.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);

            Toast.makeText(context, "Ringtone set", Toast.LENGTH_LONG).show();


        }


    }

    /**
     * Returns true below API 23, where no runtime check applies. From API 23 without
     * write-settings permission, it opens that settings page for this package and returns false,
     * so the caller has to run again after the user grants it.
     */
    public static boolean CheckRingtonePErmission(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(context);

            if (!settingsCanWrite) {
                // If do not have write settings permission then open the Write Settings panel.
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK lets a Context that is not an Activity start the settings screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {

                    return false;

                }

                return false;
            } else {

                return true;
            }


        } else {

            return true;

        }
    }

    /**
     * Looks up the MediaStore _ID of the external audio row whose DATA column equals path. Returns
     * null when path is null, no row matches or the query throws.
     */
    public static String getIdFromContentUri(Context context, String path) {
        if (path == null)
            return null;
        try {
            String[] projection = {MediaStore.Audio.Media._ID};
            String selection = MediaStore.MediaColumns.DATA + "=?";
            String[] selectionArguments = {path};
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArguments, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex(projection[0]);
                    String id = cursor.getString(idIndex);
                    cursor.close();
                    return id;

                }
                cursor.close();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }


    /**
     * Sends the file at the given path through the system chooser as audio, with a store link as
     * the text and the app name as the subject.
     */
    public static void share(Context context, String file) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");

        // The authority is the package name plus ".provider"; getUriForFile throws
        // IllegalArgumentException if the file lies outside that provider's configured paths.
        Uri fileUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider", new File(file));
        share.putExtra(Intent.EXTRA_STREAM, fileUri);


        share.putExtra(Intent.EXTRA_TEXT, "Download  From PlayStore  http://play.google.com/store/apps/details?id=" + context.getPackageName());
        share.putExtra(Intent.EXTRA_SUBJECT, (context.getResources().getString(R.string.app_name)));
        context.startActivity(Intent.createChooser(share, "Share Audio Clip"));

    }


    /**
     * Copies every song the folder query returns into the playlist named name, skipping songs
     * whose path is already in it. The toast reports only the last song's outcome, and an empty
     * folder gives no toast.
     */
    public static void addFolderPlaylist(Context context, String folderName, String name) {
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        ArrayList<SongData> da = new ArrayList<>();
        Cursor cr;
        cr = dbAdapter.getFolderSongData(folderName);

        int flag = 0;

        if (cr.moveToFirst() && cr.getCount() > 0) {
            do {
                SongData songDataList = new SongData();

                songDataList.setTitle(cr.getString(1));
                songDataList.setArtist(cr.getString(3));
                songDataList.setAlbum(cr.getString(4));
                // Column 7 must hold a numeric album id, or parseLong throws.
                songDataList.setAlbumId(Long.parseLong(cr.getString(7)));
                songDataList.setPath(cr.getString(6));
                // The duplicate check is per song, by path, within this one playlist.
                Cursor playlistCursor = dbAdapter.getPlaylistSongDATA(songDataList.getPath(), name);
                if (playlistCursor.getCount() > 0) {
                    playlistCursor.close();
                    flag = 0;
                } else {
                    // Columns 0 to 8 are passed in order, with the playlist name in place of
                    // column 5.
                    dbAdapter.insertPlaylistSong(cr.getString(0), cr.getString(1), cr.getString(2), cr.getString(3),
                            cr.getString(4), name, cr.getString(6), cr.getString(7), cr.getString(8));
                    playlistCursor.close();
                    flag = 1;
                }

                da.add(songDataList);

            }
            while (cr.moveToNext());
            if (flag == 0) {
                Toast.makeText(context, "already Inserted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "" + folderName + " added into " + name, Toast.LENGTH_LONG).show();
            }
        }
        // Cursor and database are closed on every path, including an empty result.
        cr.close();

        dbAdapter.close();
    }


}
