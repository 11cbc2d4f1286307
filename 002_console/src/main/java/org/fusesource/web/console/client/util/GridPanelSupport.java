/*
 * Base for grid panels. The constructor builds a header row from the column names, a data grid
 * with one reserved row, and a ScrollTable joining them, and it forwards row selection to
 * onSelectionChanged. A subclass's load sends an RPC with a callback from createAsyncCallback. On
 * success the grid is cut back to row 0, the subclass writes rows from 1 on, and the count it
 * returns becomes the grid's size. refresh reruns load with no handler.
 */
package org.fusesource.web.console.client.util;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.widgetideas.table.client.FixedWidthFlexTable;
import com.google.gwt.widgetideas.table.client.FixedWidthGrid;
import com.google.gwt.widgetideas.table.client.ScrollTable;
import com.google.gwt.widgetideas.table.client.SourceTableSelectionEvents;
import com.google.gwt.widgetideas.table.client.TableSelectionListener;

import org.fusesource.web.console.client.WidgetHandler;
import org.fusesource.web.console.client.widget.Refreshable;

/**
 * A scrolling grid with a header of column names, filled from the results of an asynchronous
 * query. Row 0 of the data grid is kept for subclasses, so result rows start at 1.
 */
public abstract class GridPanelSupport implements Refreshable {
    protected FixedWidthFlexTable headerTable = new FixedWidthFlexTable();
    protected FixedWidthGrid dataTable = new FixedWidthGrid();
    protected ScrollTable scrollTable;

    public GridPanelSupport(String[] columnNames) {
        for (int col = 0; col < columnNames.length; col++) {
            headerTable.setHTML(0, col, columnNames[col]);
        }
        // One row, row 0, across all columns.
        dataTable.resize(1, columnNames.length);
        scrollTable = new ScrollTable(dataTable, headerTable);
        dataTable.addTableSelectionListener(new TableSelectionListener() {
            public void onAllRowsDeselected(SourceTableSelectionEvents sender) {
            }

            public void onCellHover(SourceTableSelectionEvents sender, int row, int cell) {
            }

            public void onCellUnhover(SourceTableSelectionEvents sender, int row, int cell) {
            }

            public void onRowDeselected(SourceTableSelectionEvents sender, int row) {
            }

            public void onRowHover(SourceTableSelectionEvents sender, int row) {
            }

            public void onRowUnhover(SourceTableSelectionEvents sender, int row) {
            }

            // Only selections notify subclasses; deselection and hover events are ignored.
            public void onRowsSelected(SourceTableSelectionEvents sender, int firstRow, int numRows) {
                onSelectionChanged();
            }
        });
    }

    /**
     * Sends the query whose results arrive through {@link #createAsyncCallback}.
     */
    public abstract void load(WidgetHandler handler);

    public void refresh() {
        // Passes null as the handler, so load and onFailure overrides must accept a null handler.
        load(null);
    }

    /**
     * Writes the results into the grid from row 1 on and returns the grid's new row count.
     */
    protected abstract int onGridResults(FixedWidthGrid dataTable, Object gridResults);

    protected AsyncCallback createAsyncCallback(final WidgetHandler handler, final String failureMessage) {
        return new AsyncCallback() {
            public void onSuccess(Object result) {
                // Shrinking first drops the old results, so stale rows never outlive a shorter
                // answer. For example, with 10 old rows and 3 new results the grid goes to 1 row,
                // onGridResults writes rows 1 to 3 and returns 4, and the grid ends at 4 rows.
                dataTable.resizeRows(1);
                dataTable.resizeRows(onGridResults(dataTable, result));
            }

            public void onFailure(Throwable caught) {
                // GridPanelSupport.this reaches the outer method, since the anonymous callback has
                // its own onFailure.
                GridPanelSupport.this.onFailure(handler, failureMessage, caught);
            }
        };
    }

    /**
     * Subclasses may override this; by default it writes to the GWT log and shows an alert with
     * the message and the cause's text.
     */
    protected void onFailure(WidgetHandler handler, String message, Throwable caught) {
        Log.error(message, caught);
        Window.alert(message + ": " + caught.getMessage());
    }

    protected void onSelectionChanged() {
    }
}
