/*
 * Callback through which a WidgetNode delivers the widget it built.
 */
package org.fusesource.web.console.client;

import com.google.gwt.user.client.ui.Widget;

/**
 * Receives the widget that a tree node created, to show it.
 */
public interface WidgetHandler {

    void onWidget(Widget widget);
}
