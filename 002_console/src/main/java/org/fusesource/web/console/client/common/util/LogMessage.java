/*
 * Has no setters: both values come from the two-argument constructor, and the empty constructor
 * exists for GWT deserialization.
 */
package org.fusesource.web.console.client.common.util;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One line of a log file with its line number, counted from 1.
 */
public class LogMessage implements IsSerializable {
    private int lineNumber;
    private String line;

    public LogMessage() {
    }

    public LogMessage(int lineNumber, String line) {
        this.lineNumber = lineNumber;
        this.line = line;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getLine() {
        return line;
    }
}
