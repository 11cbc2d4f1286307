/*
 * Tests a single value of type T and answers whether it matches.
 */
package org.fusesource.web.console.client.common.util;

public interface Predicate<T> {
    boolean evaluate(T value);
}
