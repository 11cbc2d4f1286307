/*
 * A GWT RPC-serializable holder pairing a total row count with an array of log messages; GWT
 * serialization needs the no-argument constructor to rebuild it.
 */
package org.fusesource.web.console.client.common.util;

import com.google.gwt.user.client.rpc.IsSerializable;

public class SearchResults implements IsSerializable {
    private static final long serialVersionUID = 1L;
    private int rowCount;
    private LogMessage[] results;

    public SearchResults() {
    }

    public SearchResults(int rowCount, LogMessage[] results) {
        this.rowCount = rowCount;
        this.results = results;
    }

    public int getRowCount() {
        return rowCount;
    }

    public LogMessage[] getResults() {
        return results;
    }
}
