/*
 * Holds a Refreshable that can be supplied after construction, and forwards refresh to it. Until
 * one is set, or after it is set to null, refresh only writes a debug log line. The panel's own
 * child widget is left unchanged.
 */
package org.fusesource.web.console.client.widget;

import com.google.gwt.user.client.ui.SimplePanel;

import org.fusesource.web.console.client.util.Log;

/**
 * A widget which on creation does nothing, until you invoke {@link #setRefreshable(Refreshable)}
 */
public class LazyWidget extends SimplePanel implements Refreshable {
    private Refreshable refreshable;

    public LazyWidget() {
    }

    public LazyWidget(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    public Refreshable getRefreshable() {
        return refreshable;
    }

    public void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * Refreshing has no effect until setRefreshable is called, so it is safe to add this to a
     * HistoryAwareTabPanel before the real work exists.
     */
    public void refresh() {
        if (refreshable != null) {
            refreshable.refresh();
        } else {
            Log.debug("No refreshable set yet on " + this);
        }
    }
}
