/*
 * Static helpers for filling and reading a ListBox and for refreshing any widget that may
 * implement Refreshable.
 */
package org.fusesource.web.console.client.util;

import com.google.gwt.user.client.ui.ListBox;

import org.fusesource.web.console.client.widget.Refreshable;

public class WidgetHelper {

    public static void addItems(ListBox listBox, String[] items) {
        for (String item : items) {
            // addItem(String) uses the text as the value too, so getSelectedValue returns that
            // text.
            listBox.addItem(item);
        }
    }

    /**
     * Returns the value of the selected item, or null when none is selected.
     */
    public static String getSelectedValue(ListBox listBox) {
        int index = listBox.getSelectedIndex();
        // getSelectedIndex gives -1 when nothing is selected.
        return index < 0 ? null : listBox.getValue(index);
    }

    /**
     * Refreshes the widget if it is Refreshable; other widgets are left as they are.
     */
    public static void refresh(Object widget) {
        if (widget instanceof Refreshable) {
            ((Refreshable) widget).refresh();
        }
    }
}
