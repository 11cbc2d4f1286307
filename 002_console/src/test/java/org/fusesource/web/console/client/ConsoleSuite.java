/*
 * Gathers the browser test classes into one GWTTestSuite that JUnit finds through the static
 * suite() method. A new browser test class runs here only once it gets its own addTestSuite line.
 */
package org.fusesource.web.console.client;

import com.google.gwt.junit.tools.GWTTestSuite;

import junit.framework.Test;

import org.fusesource.web.console.client.logging.GwtTestLogEventsPanel;
import org.fusesource.web.console.client.widget.GwtTestWidgets;

/**
 * The browser tests, grouped so that the module is compiled once for all of them.
 */
public class ConsoleSuite extends GWTTestSuite {

    public static Test suite() {
        GWTTestSuite suite = new GWTTestSuite("The console's browser tests");
        suite.addTestSuite(GwtTestLogEventsPanel.class);
        suite.addTestSuite(GwtTestWidgets.class);
        return suite;
    }
}
