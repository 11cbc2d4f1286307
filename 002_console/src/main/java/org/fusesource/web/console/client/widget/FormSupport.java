/*
 * Builds label-and-value forms inside a FlexTable that is the only child of a FormPanel.
 * Subclasses call the add helpers with a row and column. Each paired helper puts a Label at (row,
 * col) and the value widget at (row, col + 1), so one form row takes two columns per field. The
 * panel and grid fields are shared by all helpers and are exposed to subclasses.
 */
package org.fusesource.web.console.client.widget;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;

public class FormSupport {
    protected FormPanel panel = new FormPanel();
    protected FlexTable grid = new FlexTable();

    public FormSupport() {
        // The grid must be placed in the panel before it is shown, because every helper writes
        // into the grid and never touches the panel again.
        panel.setWidget(grid);
        grid.setStyleName("form");
    }

    /**
     * Only prints the field's current text and the message to standard output. The field's look
     * and value are left unchanged.
     */
    public static void warning(TextBoxBase field, String message) {
        System.out.println("WARN: " + field.getText() + " " + message);
    }


    /**
     * For example, row 0 and col 2 puts the label in cell (0,2) and the read-only box in cell
     * (0,3).
     */
    protected TextBox addLabelAndReadOnlyField(int row, int col, String label, Object value) {
        addLabel(row, col++, label);
        return addReadOnlyField(row, col++, value);
    }

    protected TextBox addLabelAndField(int row, int col, String label) {
        return addLabelAndField(row, col, label, "");
    }

    protected TextBox addLabelAndField(int row, int col, String label, Object value) {
        addLabel(row, col++, label);
        return addField(row, col++, value);
    }

    protected void addLabelAndText(int row, int col, String label, Object value) {
        addLabel(row, col++, label);
        addText(row, col++, value);
    }

    /**
     * Unlike addField, the widget's cell is not left-aligned, so it keeps the table's default
     * alignment.
     */
    protected <T extends Widget> T addLabelAndWidget(int row, int col, String label, T widget) {
        addLabel(row, col++, label);
        grid.setWidget(row, col, widget);
        return widget;
    }

    protected TextBox addReadOnlyField(int row, int col, Object value) {
        TextBox textBox = addField(row, col, value);
        textBox.setReadOnly(true);
        return textBox;
    }

    /**
     * A null value leaves the box empty. Otherwise the max length is raised to the text length
     * when the text is longer, so setText never cuts the value short, and it is never lowered. The
     * cell is left-aligned.
     */
    protected TextBox addField(int row, int col, Object value) {
        TextBox textBox = new TextBox();
        if (value != null) {
            String text = value.toString();
            int length = text.length();
            if (length > textBox.getMaxLength()) {
                textBox.setMaxLength(length);
            }
            textBox.setText(text);
        }
        grid.setWidget(row, col, textBox);
        grid.getFlexCellFormatter().setHorizontalAlignment(row, col, HasHorizontalAlignment.ALIGN_LEFT);
        return textBox;
    }

    protected Label addLabel(int row, int col, String label) {
        Label widget = new Label(label);
        grid.setWidget(row, col, widget);
        return widget;
    }

    /**
     * Writes plain text, not a widget, so the cell cannot be edited. A null value gives an empty
     * cell, and the cell always gets the "field" style.
     */
    protected void addText(int row, int col, Object value) {
        String text = "";
        if (value != null) {
            text = value.toString();
        }
        grid.setText(row, col, text);
        grid.getFlexCellFormatter().setStyleName(row, col, "field");
    }
}
