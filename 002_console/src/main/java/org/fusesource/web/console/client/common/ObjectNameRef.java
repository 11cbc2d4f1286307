/*
 * Wraps a single canonical-name string; the no-argument constructor serves GWT deserialization.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A JMX object name, by its canonical name, in a form the browser can hold.
 */
public class ObjectNameRef implements IsSerializable {
    private String canonicalName;

    public ObjectNameRef() {
    }

    public ObjectNameRef(String canonicalName) {
        this.canonicalName = canonicalName;
    }
}
