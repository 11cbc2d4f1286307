/*
 * Thin wrapper over GWT.log, which prints only in development mode; debug passes no throwable.
 */
package org.fusesource.web.console.client.util;

import com.google.gwt.core.client.GWT;

/**
 * Writes the client's diagnostic messages to the GWT log.
 */
public class Log {

    public static void debug(String message) {
        GWT.log(message, null);
    }

    public static void error(String message, Throwable caught) {
        GWT.log(message, caught);
    }
}
