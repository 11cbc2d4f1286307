/*
 * Answer of getLogEvents: the matched events plus lastID, which only the two-argument constructor
 * sets and which has no getter here.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * The log events that matched a filter, with the id of the last event seen.
 */
public class LogResults implements IsSerializable {
    private long lastID;
    private List<LogEvent> events;

    /**
     * GWT RPC deserialization needs this.
     */
    public LogResults() {
    }

    public LogResults(long lastID, List<LogEvent> events) {
        this.lastID = lastID;
        this.events = events;
    }

    public List<LogEvent> getEvents() {
        return events;
    }
}
