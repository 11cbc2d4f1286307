/*
 * Creates a new logging events panel each time a tree node's widget is requested, hands its
 * wrapper widget to the handler, then refreshes that widget through WidgetHelper.
 */
package org.fusesource.web.console.client.logging;

import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

import org.fusesource.web.console.client.WidgetHandler;
import org.fusesource.web.console.client.WidgetNode;
import org.fusesource.web.console.client.util.WidgetHelper;

public class LoggingWidgetNode implements WidgetNode {
    public void createWidget(TreeItem item, WidgetHandler widgetHandler) {
        LogEventsPanel panel = new LogEventsPanel();
        Widget widget = panel.getWidget();
        widgetHandler.onWidget(widget);
        WidgetHelper.refresh(widget);
    }
}
