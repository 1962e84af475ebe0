/*
 * Holds one constant, the parameter key string "state".
 */
package studio.evrovik.mp3musicdownload.util;

public final class ServerProtocol {
    public static final String DIALOG_PARAM_STATE = "state";
}
