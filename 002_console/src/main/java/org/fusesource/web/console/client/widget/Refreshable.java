/*
 * Single-callback contract used by HistoryAwareTabPanel and LazyWidget to ask a widget or helper
 * to update itself.
 */
package org.fusesource.web.console.client.widget;

public interface Refreshable {

    void refresh();
}
