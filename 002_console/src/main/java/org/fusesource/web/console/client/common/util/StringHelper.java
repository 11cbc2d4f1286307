/*
 * Static string helpers for display: blank checks after trimming, truncation with an ellipsis, and
 * an English plural suffix.
 */
package org.fusesource.web.console.client.common.util;

import java.util.Collection;

public class StringHelper {
    public static boolean isNotBlankOrNull(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isNullOrBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static String shrink(String text, int length) {
        // The result can be three characters longer than length; shrinking abcdef to 3 gives
        // abc... with six characters.
        if (text.length() <= length) {
            return text;
        }
        return text.substring(0, length) + "...";
    }

    public static String plural(int size) {
        // Only sizes above one give s, so zero and one both give an empty suffix.
        if (size > 1) {
            return "s";
        }
        return "";
    }

    public static String plural(Collection collection) {
        return plural(collection.size());
    }
}
