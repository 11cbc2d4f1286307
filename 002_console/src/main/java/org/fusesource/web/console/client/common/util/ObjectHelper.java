/*
 * Null-aware equality used by LogFilter.equals: equal(null, null) is true, equal(null, x) is
 * false.
 */
package org.fusesource.web.console.client.common.util;

public class ObjectHelper {
    /**
     * Returns true when both values are null or the first equals the second.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
