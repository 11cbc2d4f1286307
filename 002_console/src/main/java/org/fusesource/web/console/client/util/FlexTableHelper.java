/*
 * Pairs each write with a CSS class, "label" or "field", so the look comes from the stylesheet.
 */
package org.fusesource.web.console.client.util;

import com.google.gwt.user.client.ui.FlexTable;

/**
 * Writes form labels and fields into the cells of a FlexTable.
 */
public class FlexTableHelper {

    public static void setLabel(FlexTable table, int row, int col, String label) {
        // setText escapes the label, so it shows literally.
        table.setText(row, col, label);
        table.getFlexCellFormatter().setStyleName(row, col, "label");
    }

    /**
     * The text comes formatted by HtmlHelper, with the characters HTML reserves escaped, so it goes
     * in as HTML; null clears the field.
     */
    public static void setTextField(FlexTable table, int row, int col, String text) {
        setHtmlField(table, row, col, text);
    }

    public static void setHtmlField(FlexTable table, int row, int col, String html) {
        // Null becomes an empty cell, clearing what was there; the text is inserted as HTML
        // without being escaped here.
        table.setHTML(row, col, html == null ? "" : html);
        table.getFlexCellFormatter().setStyleName(row, col, "field");
    }
}
