/*
 * Contract for widgets that rebuild their state from history tokens. HistoryAwareTabPanel takes
 * the tokens it needs from the shared list and passes the rest on.
 */
package org.fusesource.web.console.client.widget;

import java.util.LinkedList;

/**
* A history aware widget can respond to history tokens changing
*/
public interface HistoryAwareWidget {
    String HISTORY_SEPARATOR = "/";

    void showHistoryTokens(LinkedList<String> tokens);
}
