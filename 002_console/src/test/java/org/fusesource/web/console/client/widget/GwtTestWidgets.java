/*
 * Tests the console's shared widgets in a browser with small helper classes. Counter counts
 * refresh calls and HistoryLabel keeps the history tokens it is handed. The tab panel test sends
 * token lists through showHistoryTokens and checks tab selection, token forwarding and refresh
 * fan-out. The form test builds a grid through FormSupport's helpers and reads the cells back.
 */
package org.fusesource.web.console.client.widget;

import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import java.util.LinkedList;

import org.fusesource.web.console.client.common.util.CollectionHelper;

/**
 * The console's shared widgets in a browser.
 */
public class GwtTestWidgets extends GWTTestCase {

    public String getModuleName() {
        return "org.fusesource.web.console.ConsoleTest";
    }

    static class Counter implements Refreshable {
        int count;

        public void refresh() {
            count++;
        }
    }

    static class HistoryLabel extends Label implements HistoryAwareWidget {
        LinkedList<String> tokens;

        public void showHistoryTokens(LinkedList<String> tokens) {
            this.tokens = tokens;
        }
    }

    public void testHistoryAwareTabPanel() {
        HistoryAwareTabPanel panel = new HistoryAwareTabPanel();
        Counter tabContent = new Counter();
        Counter other = new Counter();
        HistoryLabel child = new HistoryLabel();
        panel.add(new LazyWidget(tabContent), "lazy");
        panel.add(child, "child");
        panel.addRefreshable(other);

        // Tokens "1", "a", "b" select tab index 1, the child label. The child then receives only
        // the rest, "a" and "b", so the panel consumes the leading token.
        panel.showHistoryTokens(new LinkedList<String>(CollectionHelper.toList("1", "a", "b")));
        assertEquals(1, panel.getTabBar().getSelectedTab());
        assertEquals(CollectionHelper.toList("a", "b"), child.tokens);

        // After tab 0, the lazy tab, is shown and the panel is refreshed, both the wrapped content
        // and the separately registered refreshable have counted exactly one refresh.
        panel.showHistoryTokens(new LinkedList<String>(CollectionHelper.toList("0")));
        panel.refresh();
        assertEquals(1, tabContent.count);
        assertEquals(1, other.count);

        // A tab index out of range, 7 against two tabs, falls back to tab 0.
        panel.showHistoryTokens(new LinkedList<String>(CollectionHelper.toList("7")));
        assertEquals(0, panel.getTabBar().getSelectedTab());
        // A LazyWidget built with no content must refresh without throwing.
        new LazyWidget().refresh();
    }

    public void testFormSupport() {
        // An anonymous subclass with an instance initializer reaches the protected helpers. Each
        // puts its label in the given column and its field one column to the right.
        FormSupport form = new FormSupport() {
            {
                addLabelAndField(0, 0, "Name", "broker");
                addLabelAndReadOnlyField(1, 0, "Id", 42);
                addLabelAndText(2, 0, "Note", null);
            }
        };
        assertEquals("Name", form.grid.getText(0, 0));
        assertEquals("broker", ((TextBox) form.grid.getWidget(0, 1)).getText());
        assertFalse(((TextBox) form.grid.getWidget(0, 1)).isReadOnly());
        // The read-only field shows the int 42 as the text "42".
        assertEquals("42", ((TextBox) form.grid.getWidget(1, 1)).getText());
        assertTrue(((TextBox) form.grid.getWidget(1, 1)).isReadOnly());
        // A null text leaves the field cell empty.
        assertEquals("", form.grid.getText(2, 1));
    }
}
