package studio.evrovik.mp3musicdownload.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The SharedPreferences and editor are static and set only by the constructor. Every static getter
 * or setter on SPNAME throws NullPointerException until one instance exists, and the last
 * constructed instance wins.
 */
public class SharedPreferencesUtil1 {
    private static final String SPNAME = "VolumeBoosterProSharesPrefrencesUtil";
    private static final String turnON_OFEQUALIZER = "turnON_OFEQUALIZER";
    private static final String numnberProgressBassBooster = "numnberProgressBassBooster";
    private static final String numnberProgressVirtualize = "numnberProgressVirtualize";
    private static final String numberPresetReverb = "numberPresetReverb";

    Context mcontext;
    public static SharedPreferences mSP = null;
    public static SharedPreferences.Editor mEditor = null;

    public SharedPreferencesUtil1(Context context) {
        this.mcontext = context;
        mSP = mcontext.getSharedPreferences(SPNAME,
                Context.MODE_PRIVATE);
        mEditor = mSP.edit();

    }

    /**
     * All values are stored as strings, and "0" is returned when the key is absent.
     */
    public static String getturnON_OFEQUALIZER() {
        return mSP.getString(turnON_OFEQUALIZER, "0");

    }

    public static String getnumnberProgressBassBooster() {
        return mSP.getString(numnberProgressBassBooster, "0");

    }

    public static String getnumnberProgressVirtualize() {
        return mSP.getString(numnberProgressVirtualize, "0");

    }
    public static String getnumnbernumberPresetReverb() {
        return mSP.getString(numberPresetReverb, "0");

    }

    public static void setnumnbernumberPresetReverb(String value) {
        mEditor.putString(numberPresetReverb, value);
        // commit() writes synchronously on the calling thread.
        mEditor.commit();

    }

    /**
     * The favourites, recent and last-play values use the default preferences file, not SPNAME,
     * and read back as "" when unset.
     */
    public static void setVideoData(Context context, String videoData) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.ALL_FAV_SONG, videoData).commit();
    }

    public static String getVideoData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.ALL_FAV_SONG, "");
    }

    public static void setRecentMusicData(Context context,String RecentVideoData)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.RECENT,RecentVideoData).commit();
    }

    public static String getRecentMusicData(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.RECENT,"");

    }

    public static void setLastPlay(Context context,String RecentVideoData)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.LAST_PLAY,RecentVideoData).commit();
    }

    public static String getLastPlay(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.LAST_PLAY,"");

    }
}
