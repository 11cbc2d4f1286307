/*
 * Keeps log4j events in memory for the web console. append converts each LoggingEvent into the
 * client-side LogEvent and adds it to a LogEventContainer, and getLogEvents returns the stored
 * events that pass a LogFilter. The first instance constructed becomes the shared one that
 * getInstance returns, whichever of log4j or getInstance created it. The container is built on
 * first use with the current maximumBufferSize, so later size changes have no effect unless a new
 * container is set.
 */
package org.fusesource.web.console.server.logging;

import java.util.Date;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.fusesource.web.console.client.common.LogEvent;
import org.fusesource.web.console.client.common.LogFilter;
import org.fusesource.web.console.client.common.LogLevel;
import org.fusesource.web.console.client.common.LogResults;

/**
 * Appends all the log events in memory so that they can be displayed in a
 * browser. By default the most recent 20000 log events are buffered in memory.
 * 
 */
public class BrowserAppender extends AppenderSkeleton {
    /**
     * Set by the first constructor call and not replaced by any later one.
     */
    private static BrowserAppender instance = null;
    private int maximumBufferSize = 20000;
    private LogEventContainer container;

    public static synchronized BrowserAppender getInstance() {
        if (instance == null) {
            // The constructor stores itself in instance, so the new object need not be assigned
            // here.
            new BrowserAppender();
        }
        return instance;
    }

    public BrowserAppender() {
        synchronized (BrowserAppender.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    /**
     * Events are kept as separate fields rather than formatted text, so log4j does not have to
     * supply a layout.
     */
    public boolean requiresLayout() {
        return false;
    }

    protected void append(LoggingEvent event) {
        LogEvent logEvent = toLogEvent(event);
        getContainer().add(logEvent);
    }

    public void close() {
    }

    public int getMaximumBufferSize() {
        return maximumBufferSize;
    }

    /**
     * Sets the maximum number of events to store in the ring buffer. The larger
     * this buffer then more chance you have of not missing any logs being
     * produced while paging thru results on a web page - but the more memory
     * you will need.
     */
    public void setMaximumBufferSize(int maximumBufferSize) {
        this.maximumBufferSize = maximumBufferSize;
    }

    /**
     * Synchronized so that concurrent first appends create just one container.
     */
    public synchronized LogEventContainer getContainer() {
        if (container == null) {
            container = new LogEventContainer(getMaximumBufferSize());
        }
        return container;
    }

    public void setContainer(LogEventContainer container) {
        this.container = container;
    }

    public LogResults getLogEvents(LogFilter filter) {
        return getContainer().findEvents(filter);
    }

    /**
     * Copies each field of the event. Location is left unset when log4j has none, and the stack
     * trace is the throwable's text lines, which log4j gives as null when no throwable is
     * attached.
     */
    protected LogEvent toLogEvent(LoggingEvent event) {
        LogEvent answer = new LogEvent();
        answer.setLevel(toLogLevel(event.getLevel()));
        LocationInfo info = event.getLocationInformation();
        if (info != null) {
            answer.setLocation(toString(info));
        }
        answer.setLoggerName(event.getLoggerName());
        answer.setMessage(toString(event.getMessage()));
        answer.setNdc(toString(event.getNDC()));
        answer.setThreadName(event.getThreadName());
        answer.setTimeStamp(new Date(event.timeStamp));
        String[] stackTrace = event.getThrowableStrRep();
        answer.setStackTrace(stackTrace);
        return answer;
    }

    /**
     * Unknown level values map to OFF.
     */
    private LogLevel toLogLevel(Level level) {
        switch (level.toInt()) {
        case Level.ALL_INT:
            return LogLevel.ALL;
        case Level.DEBUG_INT:
            return LogLevel.DEBUG;
        case Level.INFO_INT:
            return LogLevel.INFO;
        case Level.WARN_INT:
            return LogLevel.WARN;
        case Level.ERROR_INT:
            return LogLevel.ERROR;
        case Level.FATAL_INT:
            return LogLevel.FATAL;
        case Level.OFF_INT:
            return LogLevel.OFF;
        case Level.TRACE_INT:
            return LogLevel.TRACE;
        default:
            return LogLevel.OFF;
        }
    }

    /**
     * log4j reports unknown parts as "?". An unknown method gives null, an unknown line gives just
     * the method name, and otherwise the result looks like append:409.
     */
    protected String toString(LocationInfo value) {
        if (value == null) {
            return null;
        }
        String name = value.getMethodName();

        if (name == null || name.equals("?")) {
            return null;
        } else {
            String line = value.getLineNumber();
            if (line == null || line.equals("?")){
                return name;
            } else {
                return name + ":" + line;    
            }
        }
        
    }

    protected String toString(Object value) {
        return value != null ? value.toString() : null;
    }

}
