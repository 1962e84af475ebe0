package studio.evrovik.mp3musicdownload.util;

/**
 * Constants for event parameter values.
 */
public class AppEventsConstants {

    /**
     * Event values are strings: "1" means yes, "0" means no.
     */
    public static final String EVENT_PARAM_VALUE_YES = "1";

    @Deprecated
    public static final String EVENT_PARAM_VALUE_NO = "0";



}
