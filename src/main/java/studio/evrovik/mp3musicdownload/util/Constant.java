/*
 * Holds application-wide constants and mutable static playback state. The final strings are
 * broadcast actions for player and notification controls and key names for preferences and
 * storage. The non-final statics hold the current play list, the playlist songs, the playing name,
 * the album position and the play-all, repeat and shuffle modes. Any class can read and change
 * these fields directly.
 */
package studio.evrovik.mp3musicdownload.util;

import java.util.ArrayList;

import studio.evrovik.mp3musicdownload.object.SongData;

public class Constant {

    public final static String WIRE_PROTOCOL_VERSION = "5";
    /**
     * Name of the SharedPreferences file.
     */
    public static final String SHARED_PREFS = "ConnectPreferences";
    public final static String ALL_FAV_SONG = "ALL_FAV_SONG";
    public static final String ACTION_UPDATE_TIME = "volum_booster_update_currentime";
    public static final String ACTION_UPDATE_SONG_INFO ="volum_booster_update_song_info";
    public static final String ACTION_START_CHANGE_SEEKBAR = "volum_booster_start_change_seekbar";
    public static final String ACTION_STOP_CHANGE_SEEKBAR = "volum_booster_stop_change_seekbar";
    public static final String ACTION_PRE = "volume_booster_pre";
    public static final String ACTION_PAUSE = "volume_booster_pause";
    public static final String ACTION_PLAY = "volume_booster_play";
    /**
     * Mutable despite sitting among the constants; starts empty.
     */
    public static String Play_name = "";
    public static final String ACTION_NEXT = "volume_booster_next";

    public static final String ACTION_CLOSE_NOTIFICATION = "volum_booster_close_noti";
    public static final String ACTION_CLICK_NOTIFICATION = "volum_booster_click_notification";
    /**
     * Current play list, one list shared by every caller.
     */
    public static ArrayList<SongData> PLAY_LIST = new ArrayList<>();
    public final static String LAST_PLAY = "LAST_PLAY";
    public final static String PLAYLIST_KEY = "playlist";
    public final static String RECENT = "RECENT";


    public static boolean isplay=false;


    public static ArrayList<SongData> mListSongPlaylist = new ArrayList<>();


    public static boolean playall=true;

    /**
     * Index into the current album list, starting at 0.
     */
    public static  int positionInAlbum=0;
    public static boolean isPlayingFirst=false;
    public static boolean isallfolder=false;






   /**
    * Both play modes start off and can be on at the same time.
    */
   public static boolean repeate =false;
   public static boolean shuffle =false;

}
