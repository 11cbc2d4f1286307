/*
 * Shows logging events from the agent service in a grid whose row 0 holds filter inputs, with a
 * detail form below it for the selected event. Changing the level list, or releasing a key in a
 * text box, builds a fresh filter. If that filter differs from the one last sent, it triggers a
 * refresh, throttled by minimumTimeBetweenQueries with at most one timer pending. load stores the
 * filter it sends, and onGridResults fills rows from 1 and keeps the event list so a selected grid
 * row can be mapped back to its event. load, results and failures all reset timeOfLastQuery and
 * pendingRefresh.
 */
package org.fusesource.web.console.client.logging;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.widgetideas.table.client.FixedWidthGrid;
import com.google.gwt.widgetideas.table.client.ScrollTable;
import com.google.gwt.widgetideas.table.client.SelectionGrid;

import java.util.List;
import java.util.Set;

import org.fusesource.web.console.client.AgentServiceHelper;
import org.fusesource.web.console.client.WidgetHandler;
import org.fusesource.web.console.client.common.LogEvent;
import org.fusesource.web.console.client.common.LogFilter;
import org.fusesource.web.console.client.common.LogLevel;
import org.fusesource.web.console.client.common.LogResults;
import org.fusesource.web.console.client.common.util.ObjectHelper;
import org.fusesource.web.console.client.common.util.StringHelper;
import org.fusesource.web.console.client.util.FlexTableHelper;
import org.fusesource.web.console.client.util.GridPanelSupport;
import org.fusesource.web.console.client.util.HtmlHelper;
import org.fusesource.web.console.client.util.WidgetHelper;
import org.fusesource.web.console.client.widget.LazyWidget;

/**
 * A component which shows log messages, allowing the user to filter them and to
 * select a log message to display the details of the logging event
 */
public class LogEventsPanel extends GridPanelSupport {
    /**
     * Holds the filter most recently sent by load; onUserInputChanged compares against it to skip
     * queries whose filter has not changed.
     */
    private LogFilter filter = new LogFilter();
    private LazyWidget widget;
    private ListBox levelField = new ListBox();
    private TextBox threadField = new TextBox();
    private TextBox loggerField = new TextBox();
    private TextBox messageField = new TextBox();
    private FlexTable logDetail = new FlexTable();
    private FlexTable splitPanel = new FlexTable();
    /**
     * Holds events from the last result in display order, so grid row r holds list index r - 1; it
     * is null until the first result arrives.
     */
    private List<LogEvent> list;
    /**
     * Millisecond stamp of the last load, result or failure, used to throttle new queries.
     */
    private long timeOfLastQuery;
    /**
     * Minimum gap in milliseconds between queries, 1000 by default.
     */
    private int minimumTimeBetweenQueries = 1000;
    /**
     * True while a throttling timer is scheduled, so further input changes do not schedule
     * another.
     */
    private boolean pendingRefresh;


    public LogEventsPanel() {
        // The headers fix the column indexes (0 Level, 1 Time, 2 Logger, 3 Message) that the width
        // settings, the filter row and onGridResults rely on.
        super(new String[]{"Level", "Time", "Logger", "Message"});
        widget = new LazyWidget(this);


        dataTable.setSelectionPolicy(SelectionGrid.SelectionPolicy.ONE_ROW);
        scrollTable.setResizePolicy(ScrollTable.ResizePolicy.FLOW);
        // Only Time, Logger and Message get widths; the Level column keeps its default.
        scrollTable.setColumnWidth(1, 100);
        scrollTable.setColumnWidth(2, 100);
        scrollTable.setColumnWidth(3, 400);

        levelField.addChangeListener(new ChangeListener() {
            public void onChange(Widget widget) {
                onUserInputChanged();
            }
        });

        // The three text boxes share one listener, which reacts only when a key is released.
        KeyboardListener keyboardListener = new KeyboardListener() {
            public void onKeyDown(Widget sender, char keyCode, int modifiers) {
            }

            public void onKeyPress(Widget sender, char keyCode, int modifiers) {
            }

            public void onKeyUp(Widget sender, char keyCode, int modifiers) {
                onUserInputChanged();
            }
        };
        threadField.addKeyboardListener(keyboardListener);
        loggerField.addKeyboardListener(keyboardListener);
        messageField.addKeyboardListener(keyboardListener);


        // lets populate the log detail panel
        int row = 0;
        logDetail.setStyleName("form");
        // This label order must match the value rows written by populateDetailPanel: Message,
        // Thread name, Location, NDC and Stack trace in rows 0 to 4.
        FlexTableHelper.setLabel(logDetail, row++, 0, "Message");
        FlexTableHelper.setLabel(logDetail, row++, 0, "Thread name");
        FlexTableHelper.setLabel(logDetail, row++, 0, "Location");
        FlexTableHelper.setLabel(logDetail, row++, 0, "NDC");
        FlexTableHelper.setLabel(logDetail, row++, 0, "Stack trace");

        splitPanel.setSize("100%", "100%");
        // Places the grid above the detail form; the grid cell takes half the height and the
        // detail cell is aligned to the top.
        splitPanel.setWidget(0, 0, scrollTable);
        splitPanel.setWidget(1, 0, logDetail);
        splitPanel.getColumnFormatter().setWidth(0, "100%");
        splitPanel.getFlexCellFormatter().setHeight(0, 0, "50%");
        splitPanel.getFlexCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);

        widget.setWidget(splitPanel);

        WidgetHelper.addItems(levelField, new String[]{"DEBUG", "TRACE", "INFO", "WARN", "ERROR"});
        // Index 2 selects INFO as the initial level filter.
        levelField.setSelectedIndex(2);

        setFilterWidgets();
    }

    public void load(WidgetHandler handler) {
        // Stamps the query time and clears the pending flag before sending, so input changes
        // within the next minimumTimeBetweenQueries milliseconds are delayed.
        onRefreshCompleted();
        AsyncCallback callback = createAsyncCallback(handler, "Failed to load logging events");
        // Storing the sent filter lets onUserInputChanged ignore key releases that leave the
        // filter unchanged, such as arrow keys.
        filter = getFilterFromWidgets();
        AgentServiceHelper.getAgentService().getLogEvents(filter, callback);
    }

    // Properties
    // -----------------------------------------------------------------------

    /**
     * Returns the minimum time in milliseconds between queries to avoid sending
     * too many queries
     */
    public int getMinimumTimeBetweenQueries() {
        return minimumTimeBetweenQueries;
    }

    public void setMinimumTimeBetweenQueries(int minimumTimeBetweenQueries) {
        this.minimumTimeBetweenQueries = minimumTimeBetweenQueries;
    }

    public Widget getWidget() {
        return widget;
    }

    // Implementation methods
    // -----------------------------------------------------------------------
    protected void onUserInputChanged() {
        LogFilter newFilter = getFilterFromWidgets();
        if (!ObjectHelper.equal(filter, newFilter)) {
            // lets avoid sending too many queries to the server!
            long time = System.currentTimeMillis();
            // With the default 1000 ms, a change 400 ms after the last query falls inside the
            // window, so a timer is scheduled 1000 ms ahead; changes made meanwhile only see
            // pendingRefresh set and wait for it.
            if (time - timeOfLastQuery > minimumTimeBetweenQueries) {
                refresh();
            } else {
                // lets avoid multiple pending refreshes
                if (!pendingRefresh) {
                    pendingRefresh = true;
                    Timer timer = new Timer() {
                        public void run() {
                            // The timer calls refresh without comparing filters again.
                            refresh();
                        }
                    };
                    timer.schedule(minimumTimeBetweenQueries);
                }
            }
        }
    }

    protected void onRefreshCompleted() {
        // Because this runs both when load sends and when a result or failure arrives, the
        // throttle window restarts at each of those points.
        timeOfLastQuery = System.currentTimeMillis();
        pendingRefresh = false;
    }

    protected void setFilterWidgets() {
        int col = 0;
        int row = 0;
        // Row 0 of the data grid is the filter row, which is why results start at row 1 and
        // selection subtracts one.
        dataTable.getRowFormatter().setStyleName(0, "filter");
        dataTable.setWidget(row, col++, levelField);
        // Skips column 1 (Time), which has no filter widget, so the logger and message boxes sit
        // above columns 2 and 3.
        col++;
        dataTable.setWidget(row, col++, loggerField);
        dataTable.setWidget(row, col++, messageField);
    }

    protected LogFilter getFilterFromWidgets() {
        LogFilter filter = new LogFilter();
        String levelText = WidgetHelper.getSelectedValue(levelField);
        // An empty selection yields a null level; otherwise the selected text is turned into a
        // LogLevel by name.
        if (StringHelper.isNotBlankOrNull(levelText)) {
            filter.setLevel(LogLevel.valueOf(levelText));
        } else {
            filter.setLevel(null);
        }
        // Copies the text box contents as typed, empty strings included.
        filter.setThreadName(threadField.getText());
        filter.setLoggerName(loggerField.getText());
        filter.setMessage(messageField.getText());
        return filter;
    }

    protected void clear() {

    }

    protected int onGridResults(FixedWidthGrid dataTable, Object gridResults) {
        onRefreshCompleted();

        // The cast assumes the result is a LogResults; any other type throws ClassCastException.
        LogResults results = (LogResults) gridResults;
        list = results.getEvents();

        // add rows to the table
        int row = 1;
        int col;
        for (LogEvent event : list) {
            col = 0;
            String level = HtmlHelper.format(event.getLevel());
            // The formatted level serves both as the row style name and as the cell HTML, so each
            // level can be styled separately.
            dataTable.getRowFormatter().setStyleName(row, level);
            dataTable.setHTML(row, col++, level);
            dataTable.setHTML(row, col++, HtmlHelper.format(event.getTimeStamp()));
            dataTable.setHTML(row, col++, getLoggerName(event.getLoggerName()));
            dataTable.setHTML(row, col++, HtmlHelper.format(event.getMessage()));
            row++;
        }
        return row;
    }

    @Override
    protected void onFailure(WidgetHandler handler, String message, Throwable caught) {
        // Restarts the throttle window and clears the pending flag even when the query fails, so
        // later input can trigger a new refresh.
        onRefreshCompleted();
        super.onFailure(handler, message, caught);
    }

    protected String getLoggerName(String loggerName) {
        if (loggerName == null) {
            return "";
        }
        int index = loggerName.lastIndexOf('.');
        // For org.foo.Bar the last dot is at 7, so the cell shows Bar with the full name as a
        // hover title. A leading dot (index 0) or a trailing dot (index + 1 equal to the length)
        // falls back to the whole escaped name.
        if (index > 0) {
            index++;
            if (index < loggerName.length()) {
                String lastWord = loggerName.substring(index);
                return "<span title='" + escapeHtml(loggerName) + "'>" + escapeHtml(lastWord) + "</span>";
            }
        }
        return escapeHtml(loggerName);
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // Ampersands are replaced first so the ones inside the later entities are not escaped
        // again; a<b becomes a&lt;b.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();

        LogEvent selectedLogEvent = null;
        // Before any result arrives list is null, and selecting the filter row gives index -1;
        // both leave selectedLogEvent null, so the detail form is cleared.
        if (list != null) {
            Set<Integer> rows = dataTable.getSelectedRows();
            // Takes the first selected row that maps into the list; the grid is set to one-row
            // selection.
            for (Integer row : rows) {
                int index = row.intValue() - 1;
                if (index >= 0 && index < list.size()) {
                    selectedLogEvent = list.get(index);
                    break;
                }
            }
        }
        populateDetailPanel(selectedLogEvent);
    }

    protected void populateDetailPanel(LogEvent event) {
        int row = 0;
        // A null event clears all five value cells in column 1, next to the labels.
        if (event == null) {
            FlexTableHelper.setTextField(logDetail, row++, 1, null);
            FlexTableHelper.setTextField(logDetail, row++, 1, null);
            FlexTableHelper.setTextField(logDetail, row++, 1, null);
            FlexTableHelper.setTextField(logDetail, row++, 1, null);
            FlexTableHelper.setTextField(logDetail, row++, 1, null);
        } else {
            FlexTableHelper.setTextField(logDetail, row++, 1, HtmlHelper.format(event.getMessage()));
            FlexTableHelper.setTextField(logDetail, row++, 1, HtmlHelper.format(event.getThreadName()));
            FlexTableHelper.setTextField(logDetail, row++, 1, HtmlHelper.format(event.getLocation()));
            FlexTableHelper.setTextField(logDetail, row++, 1, HtmlHelper.format(event.getNdc()));
            // Only the stack trace goes in as HTML, built by toString with each line escaped.
            FlexTableHelper.setHtmlField(logDetail, row++, 1, toString(event.getStackTrace()));
        }
    }

    protected String toString(String[] lines) {
        // Each line becomes its own escaped paragraph inside a stacktrace span; null or empty
        // input gives just the empty span.
        StringBuilder builder = new StringBuilder("<span class='stacktrace'>");
        if (lines != null) {
            for (String line : lines) {
                builder.append("<p>");
                builder.append(escapeHtml(line));
                builder.append("</p>");
            }
        }
        builder.append("</span>");
        return builder.toString();
    }
}
