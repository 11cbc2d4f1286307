/*
 * Implemented by tree user objects; Console calls createWidget when the item is selected.
 */
package org.fusesource.web.console.client;

import com.google.gwt.user.client.ui.TreeItem;

/**
 * A node of the console's tree that creates the widget shown when its item is chosen.
 */
public interface WidgetNode {

    void createWidget(TreeItem item, WidgetHandler widgetHandler);
}
