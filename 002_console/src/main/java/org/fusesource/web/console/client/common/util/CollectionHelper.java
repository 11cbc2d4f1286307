package org.fusesource.web.console.client.common.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionHelper {
    /**
     * Converts the given variable array into a List
     */
    public static <T> List<T> toList(T... values) {
        // Returns a new modifiable list in argument order. A null array argument throws
        // NullPointerException.
        List<T> answer = new ArrayList<T>();
        for (T value : values) {
            answer.add(value);
        }
        return answer;
    }
}
