/*
 * Stores and reads string pairs in the app's private shared-preferences file named by
 * Constant.SHARED_PREFS. saveplaylist writes a title-to-id pair, and both readers look up a key,
 * returning "" when it is absent.
 */
package studio.evrovik.mp3musicdownload.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Support class
 *
 */
public class Utils {

	/**
	 * A missing key returns "". saveplaylist stores the playlist id under
	 * the title, so this returns that id.
	 */
	public static String getTitle(Context context, String title) {

		SharedPreferences settings = context.getSharedPreferences(
				Constant.SHARED_PREFS, Context.MODE_PRIVATE);

		String val = settings.getString(title, "");

		return val;
	}
	public static void saveplaylist(Context context, String title,
			String playlist_id) {

		SharedPreferences settings = context.getSharedPreferences(
				Constant.SHARED_PREFS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(title, playlist_id);

		// commit writes to storage synchronously before returning; its boolean result is not
		// checked.
		editor.commit();
	}

	public static String getplaylist(Context context, String playlist_id) {

		SharedPreferences settings = context.getSharedPreferences(
				Constant.SHARED_PREFS, Context.MODE_PRIVATE);

		// The key here is playlist_id, so a value is found only if something was saved under that
		// id as a key.
		String play_title = settings.getString(playlist_id, "");

		return play_title;
	}
}
