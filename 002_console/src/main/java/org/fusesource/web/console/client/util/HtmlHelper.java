/*
 * Its output suits FlexTableHelper.setTextField, which inserts the text as HTML.
 */
package org.fusesource.web.console.client.util;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

/**
 * Formats values as HTML text: null as an empty string, dates with date and time, and the
 * characters that HTML reserves escaped.
 */
public class HtmlHelper {
    private static DateTimeFormat dateFormat;

    public static String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            // The format is built once, on first use, and then reused.
            if (dateFormat == null) {
                dateFormat = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
            }
            return dateFormat.format((Date) value);
        }
        // & is replaced first, or the & in "&lt;" would be escaped again; for example "a<b&c"
        // becomes "a&lt;b&amp;c".
        return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
