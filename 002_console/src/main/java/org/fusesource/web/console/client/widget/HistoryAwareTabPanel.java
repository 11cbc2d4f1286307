/*
 * Lets the browser history select a tab and refresh the tabs. showHistoryTokens takes the first
 * token as a tab index, selects that tab, and hands the rest of the same list to the tab's widget
 * if it is history aware. This makes a nested path of tokens select nested tabs. refresh updates
 * only the visible tab, then every extra Refreshable registered through addRefreshable.
 */
package org.fusesource.web.console.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.fusesource.web.console.client.util.WidgetHelper;

/**
 * A tab panel which is aware of the history mechanism allowing it to change tab on history events
 */
public class HistoryAwareTabPanel extends TabPanel implements HistoryAwareWidget, Refreshable {
    /**
     * These are refreshed after the selected tab on every refresh, in the order they were added. A
     * duplicate entry is refreshed twice, and remove drops only the first match.
     */
    List<Refreshable> refreshables = new ArrayList<Refreshable>();

    public HistoryAwareTabPanel() {
    }

    /**
     * Lets restore this widgets state from the history tokens
     */
    public void showHistoryTokens(LinkedList<String> tokens) {
        // The tokens list is consumed in place. For example, ["2", "5"] selects tab 2 and passes
        // ["5"] to its widget. If the token is not a number or is out of range, the token is still
        // removed but the remaining tokens are passed to nobody.
        if (!tokens.isEmpty()) {
            String token = tokens.removeFirst();
            try {
                int index = Integer.parseInt(token);
                if (index >= 0 && index < getWidgetCount()) {
                    System.out.println(">>>> restoring history selecting tab: " + index);
                    selectTab(index);
                    // The deck panel holds the tab contents at the same indices as the tabs, so
                    // the child at this index is the widget that was just shown.
                    Widget childWidget = getDeckPanel().getWidget(index);
                    if (childWidget instanceof HistoryAwareWidget) {
                        HistoryAwareWidget historyAwareWidget = (HistoryAwareWidget) childWidget;
                        historyAwareWidget.showHistoryTokens(tokens);
                    }
                } else {
                    System.out.println("Cannot select tab: " + index + " as it is out of range!");
                }
            } catch (NumberFormatException e) {
                GWT.log("Failed to parse history token: " + token, e);
            }
        }
    }

    public void refresh() {
        Widget widget = getSelectedWidget();
        if (widget != null) {
            WidgetHelper.refresh(widget);
        }
        // lets refresh the other refreshables
        for (Refreshable refreshable : refreshables) {
            WidgetHelper.refresh(refreshable);
        }
    }

    /**
     * Returns null when the deck shows nothing, which happens when the visible index is -1, or
     * when the index is past the last widget.
     */
    public Widget getSelectedWidget() {
        Widget widget = null;
        DeckPanel deckPanel = getDeckPanel();
        int visibleWidget = deckPanel.getVisibleWidget();
        if (visibleWidget >= 0 && visibleWidget < deckPanel.getWidgetCount()) {
            widget = deckPanel.getWidget(visibleWidget);
        }
        return widget;
    }


    public void addRefreshable(Refreshable refreshable) {
        refreshables.add(refreshable);
    }

    public void removeRefreshable(Refreshable refreshable) {
        refreshables.remove(refreshable);
    }
}
