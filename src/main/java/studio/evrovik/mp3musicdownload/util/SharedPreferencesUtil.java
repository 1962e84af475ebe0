/*
 * Reads and writes settings in three SharedPreferences stores. isTagEnable reads one named file. A
 * second named file is reached through the static mSP and mEditor for the fixed-key string
 * settings. The app's default preferences hold favourites, recent items and the last play. The mSP
 * methods need a SharedPreferencesUtil(Context) to be built first, since only that constructor
 * sets those static fields. Writes use commit, which saves synchronously.
 */
package studio.evrovik.mp3musicdownload.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtil {
    private static final String NAME_PREF = "swipe_pref";
    private static final String SPNAME = "VolumeBoosterProSharesPrefrencesUtil";
    private static final String turnON_OFEQUALIZER = "turnON_OFEQUALIZER";
    private static final String numnberProgressBassBooster = "numnberProgressBassBooster";
    private static final String numnberProgressVirtualize = "numnberProgressVirtualize";
    private static final String numberPresetReverb = "numberPresetReverb";

    Context mcontext;
    /**
     * Static and shared: each Context constructor call replaces both fields for every caller.
     */
    public static SharedPreferences mSP = null;
    public static SharedPreferences.Editor mEditor = null;

    // Leaves the preferences unset; only the Context constructor sets them.
    public SharedPreferencesUtil() {
    }

    public SharedPreferencesUtil(Context context) {
        this.mcontext = context;
        mSP = mcontext.getSharedPreferences(SPNAME,
                Context.MODE_PRIVATE);
        mEditor = mSP.edit();

    }

    public static boolean isTagEnable(Context context, String key, boolean defaultValue) {
        // Reads from its own file, separate from mSP and the default preferences.
        final SharedPreferences sharedPreferences = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static String getTurnOnOffEqualizer() {
        // Values are stored as strings, and unset keys read as "0".
        return mSP.getString(turnON_OFEQUALIZER, "0");

    }

    public static String getNumberProgressBassBooster() {
        return mSP.getString(numnberProgressBassBooster, "0");

    }

    public static String getNumberProgressVirtualize() {
        return mSP.getString(numnberProgressVirtualize, "0");

    }
    public static String getNumberPresetReverb() {
        return mSP.getString(numberPresetReverb, "0");

    }

    public static void setNumberPresetReverb(String value) {
        // commit writes synchronously on the calling thread and reports success as a boolean,
        // which is ignored here.
        mEditor.putString(numberPresetReverb, value);
        mEditor.commit();

    }

    public static void setFavouriteMusicData(Context context, String favouriteMusicData) {
        // Stores the whole favourites value as one string under Constant.ALL_FAV_SONG, replacing
        // any earlier value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.ALL_FAV_SONG, favouriteMusicData).commit();
    }

    public static String getFavouriteMusicData(Context context) {
        // An unset key reads as an empty string, as do the recent and last-play getters below.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.ALL_FAV_SONG, "");
    }

    public static void setRecentMusicData(Context context,String recentMusicData)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.RECENT,recentMusicData).commit();
    }

    public static String getRecentMusicData(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.RECENT,"");

    }

    public static void setLastPlay(Context context,String lastPlay)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.LAST_PLAY,lastPlay).commit();
    }

    public static String getLastPlay(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.LAST_PLAY,"");

    }
}
