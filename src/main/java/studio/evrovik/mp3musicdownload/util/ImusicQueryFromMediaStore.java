/*
 * Resolves the MediaStore album-art uri for an album id and checks whether its content decodes to
 * a bitmap.
 */
package studio.evrovik.mp3musicdownload.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class ImusicQueryFromMediaStore {

    /**
     * Method to get the album art for the current song
     */
    public static Uri getAlbumartURI(Context context, Long songAlbumId) {
        Uri songCover = null;
        Uri currentTrackUri = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Opening an album with no art throws FileNotFoundException, an IOException, which ends in
        // the fallback below.
        try {
            currentTrackUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), songAlbumId);
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(currentTrackUri, "r");
            if (null != pfd) {

                Bitmap bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                pfd.close();

                // If the file opens but does not decode, null is returned so callers can tell
                // there is no usable art.
                songCover = bm != null ? currentTrackUri : null;
                return songCover;
            }

        } catch (Error ignored) {
            // falls back to the album art uri built so far

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when opening returns null or throws an IOException or Error; the built uri is
        // returned unchecked.
        songCover = currentTrackUri;
        return songCover;
    }
}
