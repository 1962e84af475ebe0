/*
 * Stand-in for the unserved com.ypyproductions.utils library: only the one helper the app calls,
 * written from its callers.
 */
package com.ypyproductions.utils;

public class StringUtils {

    /**
     * True for null or empty text.
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }
}
