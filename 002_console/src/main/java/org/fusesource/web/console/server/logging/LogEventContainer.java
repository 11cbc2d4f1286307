/*
 * Holds the newest log events in a list trimmed from its oldest end, and returns those a filter
 * accepts. add and findEvents both lock the events list, so appends from logging threads and
 * searches from the console never interleave.
 */
package org.fusesource.web.console.server.logging;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.fusesource.web.console.client.common.LogEvent;
import org.fusesource.web.console.client.common.LogFilter;
import org.fusesource.web.console.client.common.LogResults;

/**
 * A circular buffer of the most recent log events.
 * 
 */
public class LogEventContainer {
    private LinkedList<LogEvent> events = new LinkedList<LogEvent>();
    private int maximumBufferSize;

    public LogEventContainer() {
        this(20000);
    }

    public LogEventContainer(final int maximumBufferSize) {
        this.maximumBufferSize = maximumBufferSize;
    }

    public void add(LogEvent event) {
        synchronized (events) {
            events.add(event);
            // A size of zero or less turns trimming off, and the list then grows without limit.
            if (maximumBufferSize > 0) {
                while (events.size() > maximumBufferSize) {
                    events.removeFirst();
                }
            }
        }
    }

    /**
     * Results keep insertion order, oldest first. The filter runs while the lock is held, so
     * appends wait until the scan is done.
     */
    public LogResults findEvents(LogFilter filter) {
        List<LogEvent> answer = new ArrayList<LogEvent>();
        long lastID = 0; 
        synchronized (events) {
            for (LogEvent event : events) {
                if (filter.matches(event)) {
                    answer.add(event);
                }
            }
        }

        return new LogResults(lastID, answer);
    }
}
