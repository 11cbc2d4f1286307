/*
 * Runs the log events screen in a browser against the console's service, using a subclass that
 * records every result list the grid receives and every event shown in the detail panel. The test
 * polls those records with a repeating timer. It waits for the first load, types a message filter
 * once, then waits for a smaller result list before checking the filter and the row selection.
 */
package org.fusesource.web.console.client.logging;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.widgetideas.table.client.FixedWidthGrid;

import java.util.ArrayList;
import java.util.List;

import org.fusesource.web.console.client.common.LogEvent;
import org.fusesource.web.console.client.common.LogResults;
import org.fusesource.web.console.client.util.WidgetHelper;

/**
 * The log events screen in a browser, filled from the console's service.
 */
public class GwtTestLogEventsPanel extends GWTTestCase {

    public String getModuleName() {
        return "org.fusesource.web.console.ConsoleTest";
    }

    /**
     * Records each result list, and types and selects as a user does.
     */
    static class RecordingPanel extends LogEventsPanel {
        List<List<LogEvent>> results = new ArrayList<List<LogEvent>>();
        LogEvent selected;

        /**
         * Each result list is appended in arrival order, so index 0 holds the first, unfiltered
         * load and the last entry holds the newest. The row count returned by the superclass must
         * match what the table now holds.
         */
        protected int onGridResults(FixedWidthGrid dataTable, Object gridResults) {
            int rows = super.onGridResults(dataTable, gridResults);
            results.add(((LogResults) gridResults).getEvents());
            assertEquals(rows, dataTable.getRowCount());
            return rows;
        }

        /**
         * Keeps the event before delegating, so the test can compare it by identity with an entry
         * of a recorded result list.
         */
        protected void populateDetailPanel(LogEvent event) {
            selected = event;
            super.populateDetailPanel(event);
        }

        /**
         * Turns any service failure into a test failure instead of leaving the test to wait out
         * its timeout.
         */
        protected void onFailure(org.fusesource.web.console.client.WidgetHandler handler, String message, Throwable caught) {
            fail(message + ": " + caught);
        }

        /**
         * The test treats row 0, column 3 of the data table as the message filter box. setText
         * alone fires no event, so a native key-up is dispatched to make the panel react as it
         * would to typing.
         */
        void typeMessageFilter(String text) {
            TextBox box = (TextBox) dataTable.getWidget(0, 3);
            box.setText(text);
            DomEvent.fireNativeEvent(Document.get().createKeyUpEvent(false, false, false, false, 'd'), box);
        }

        void selectRow(int row) {
            dataTable.selectRow(row, true);
        }
    }

    public void testFillFilterAndSelect() {
        final RecordingPanel panel = new RecordingPanel();
        // Attaching the widget to the root panel puts it in the live DOM before refresh starts the
        // asynchronous load.
        RootPanel.get().add(panel.getWidget());
        WidgetHelper.refresh(panel.getWidget());
        // The GWT test stays open for up to 60000 ms, until finishTest is called or that time runs
        // out.
        delayTestFinish(60000);
        new Timer() {
            boolean typed;

            public void run() {
                // Every 300 ms tick returns at once until the first load has arrived.
                if (panel.results.isEmpty()) {
                    return;
                }
                List<LogEvent> all = panel.results.get(0);
                // The filter is typed only on the first tick that sees results, and the typed flag
                // stops it from being typed again. The unfiltered load must hold more than two
                // events for the later size comparison to mean anything.
                if (!typed) {
                    assertTrue(all.size() > 2);
                    panel.typeMessageFilter("started");
                    typed = true;
                    return;
                }
                List<LogEvent> filtered = panel.results.get(panel.results.size() - 1);
                // A latest list smaller than the first one shows that the filtered load has
                // arrived. Until then the timer keeps polling.
                if (filtered.size() < all.size()) {
                    // The timer is cancelled before the asserts, so a failing assert cannot be
                    // followed by further ticks.
                    cancel();
                    assertTrue(filtered.size() > 1);
                    for (LogEvent event : filtered) {
                        assertTrue(event.getMessage().contains("started"));
                    }
                    // Row 0 holds the filter box, so data rows are offset by one: selecting row 2
                    // shows filtered event 1 in the detail panel.
                    panel.selectRow(2);
                    assertSame(filtered.get(1), panel.selected);
                    finishTest();
                }
            }
        }.scheduleRepeating(300);
    }
}
