package studio.evrovik.mp3musicdownload.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String NAME_PREF = "swipe_pref";

    /**
     * Reads from the "swipe_pref" file. getBoolean throws ClassCastException if the key holds a
     * non-boolean.
     */
    public static boolean isTagEnable(Context context, String key, boolean defaultValue) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }
}
