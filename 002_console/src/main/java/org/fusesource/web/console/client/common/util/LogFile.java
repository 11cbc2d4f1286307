/*
 * Returned in an array by getLogFiles. name and path are set only by the constructor, and the
 * empty constructor serves GWT deserialization.
 */
package org.fusesource.web.console.client.common.util;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A log file that can be searched: its short name and its full path on the server.
 */
public class LogFile implements IsSerializable {
    private String name;
    private String path;

    public LogFile() {
    }

    public LogFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
