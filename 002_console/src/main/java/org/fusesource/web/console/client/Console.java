/*
 * Builds the console page when the GWT module loads: a navigation tree on the left and a content
 * panel filling the rest of the width. Choosing a tree item asks the WidgetNode stored as its user
 * object to create a widget. It passes a handler that sizes that widget to fill the panel and
 * swaps it in. Only one widget shows at a time, since setWidget replaces whatever the panel held.
 */
package org.fusesource.web.console.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

import org.fusesource.web.console.client.logging.LoggingWidgetNode;

/**
 * Starts the console: a tree of screens, each item holding the WidgetNode that creates the widget
 * shown beside the tree when the item is chosen.
 */
public class Console implements EntryPoint {

    public void onModuleLoad() {
        final SimplePanel content = new SimplePanel();
        content.setSize("100%", "100%");
        // Shared by every tree item; each call replaces the panel's previous widget.
        final WidgetHandler handler = new WidgetHandler() {
            public void onWidget(Widget widget) {
                widget.setSize("100%", "100%");
                content.setWidget(widget);
            }
        };

        Tree tree = new Tree();
        tree.addTextItem("Logging").setUserObject(new LoggingWidgetNode());
        tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
            public void onSelection(SelectionEvent<TreeItem> event) {
                TreeItem item = event.getSelectedItem();
                // Items whose user object is not a WidgetNode do nothing when chosen.
                if (item.getUserObject() instanceof WidgetNode) {
                    ((WidgetNode) item.getUserObject()).createWidget(item, handler);
                }
            }
        });

        HorizontalPanel panel = new HorizontalPanel();
        panel.setSize("100%", "100%");
        panel.add(tree);
        panel.add(content);
        // Gives the content cell all spare width, so the tree keeps only the width it needs.
        panel.setCellWidth(content, "100%");
        RootPanel.get().add(panel);
    }
}
