/*
 * Moves one server logging event to the browser as a GWT-serializable bean. LogFilter.matches
 * tests its level, thread name, logger name and message; the remaining fields are only carried
 * along.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A logging event captured on the server to be shown in the browser.
 */
public class LogEvent implements IsSerializable {
    /**
     * A null level fails every LogFilter that sets a level.
     */
    private LogLevel level;
    /**
     * HtmlHelper.format renders a Date as yyyy-MM-dd HH:mm:ss.
     */
    private Date timeStamp;
    private String loggerName;
    private String message;
    private String threadName;
    private String location;
    private String ndc;
    /**
     * One string per entry, so the trace crosses GWT RPC as plain text rather than as a Throwable.
     */
    private String[] stackTrace;

    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNdc() {
        return ndc;
    }

    public void setNdc(String ndc) {
        this.ndc = ndc;
    }

    public String[] getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String[] stackTrace) {
        this.stackTrace = stackTrace;
    }
}
