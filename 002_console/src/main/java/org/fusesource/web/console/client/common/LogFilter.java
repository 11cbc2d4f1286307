/*
 * Built by the client and passed to getLogEvents, it decides each event in matches: first the
 * severity threshold, then three substring tests that must all pass. equals compares all four
 * fields, so two filters with the same settings are equal.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import org.fusesource.web.console.client.common.util.ObjectHelper;
import org.fusesource.web.console.client.common.util.StringHelper;

/**
 * Selects the log events at or above a level whose thread, logger and message contain the given
 * texts. A null level or a blank text accepts any event.
 */
public class LogFilter implements IsSerializable {
    private LogLevel level;
    private String threadName;
    private String loggerName;
    private String message;

    public boolean matches(LogEvent event) {
        // Relies on LogLevel's declaration order. With level WARN, an ERROR event passes and an
        // INFO event fails. An event without a level fails whenever a level is set.
        if (level != null && (event.getLevel() == null || event.getLevel().compareTo(level) < 0)) {
            return false;
        }
        return contains(event.getThreadName(), threadName) && contains(event.getLoggerName(), loggerName)
                && contains(event.getMessage(), message);
    }

    protected boolean contains(String value, String text) {
        // Case-sensitive substring test: text "Broker" matches thread "ActiveMQ Broker" but not
        // "broker-1". A null value fails unless the text is null or blank.
        return StringHelper.isNullOrBlank(text) || (value != null && value.indexOf(text) >= 0);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof LogFilter)) {
            return false;
        }
        LogFilter that = (LogFilter) object;
        // Levels are enum constants, so == compares them correctly, null included.
        return level == that.level && ObjectHelper.equal(threadName, that.threadName)
                && ObjectHelper.equal(loggerName, that.loggerName) && ObjectHelper.equal(message, that.message);
    }

    @Override
    public int hashCode() {
        // Uses only message, which equals also compares, so equal filters still share a hash code.
        return message == null ? 0 : message.hashCode();
    }

    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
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
}
