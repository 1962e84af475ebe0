/*
 * Runs the app once on Robolectric: it boots a device with permissions given, adds songs to the
 * media store, launches the home screen with the services it starts, and prints the home's text
 * fields. It asserts nothing, so it passes whatever the screen shows.
 */
package studio.evrovik.mp3musicdownload;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app on a device with three sample songs and prints
 * what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // True grants every permission, so the home scans songs at launch instead of asking for
        // access and showing empty counts.
        Device.boot(true);
        MediaStoreStandIn.addSong("Morning Light", "Ana Ray", "Dawn", 1, 185000);
        MediaStoreStandIn.addSong("River Song", "The Fords", "Water", 2, 242000);
        MediaStoreStandIn.addSong("City Nights", "Ana Ray", "Dawn", 1, 201000);
        Activity home = Device.launch().get();
        System.out.println("Song:       " + text(home, R.id.txt_song_name));
        System.out.println("Singer:     " + text(home, R.id.txt_singer));
        System.out.println("Songs:      " + text(home, R.id.total_all_song));
        System.out.println("Favourites: " + text(home, R.id.total_favourite));
        System.out.println("Playlists:  " + text(home, R.id.total_playlist));
        System.out.println("Recents:    " + text(home, R.id.total_recent));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
