/*
 * compareTo follows this order; LogFilter uses it as its severity threshold.
 */
package org.fusesource.web.console.client.common;

/**
 * Log levels from the least to the most severe, so a level's ordinal orders the levels.
 */
public enum LogLevel {
    ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF
}
