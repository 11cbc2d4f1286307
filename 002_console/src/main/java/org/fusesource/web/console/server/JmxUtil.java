/*
 * Converts ObjectNames into ObjectNameRef values keyed by canonical name, and reads typed values
 * out of CompositeData. Each getter returns null when the item is absent or has another type,
 * rather than converting or throwing. ActivemqUtil uses getBoolean and getLong to fill
 * DestinationMessage fields.
 */
package org.fusesource.web.console.server;

import java.util.ArrayList;
import java.util.Date;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.fusesource.web.console.client.common.ObjectNameRef;

public class JmxUtil {

    /**
     * An empty argument list gives an empty list. A null element fails inside toRef.
     */
    public static ArrayList<ObjectNameRef> toRefList(ObjectName... objectNames) {
        ArrayList<ObjectNameRef> answer = new ArrayList<ObjectNameRef>(objectNames.length);
        for (ObjectName objectName : objectNames) {
            answer.add(toRef(objectName));
        }
        return answer;
    }

    public static ObjectNameRef[] toRefArray(ObjectName... objectNames) {
        ObjectNameRef[] answer = new ObjectNameRef[objectNames.length];
        int index = 0;
        for (ObjectName objectName : objectNames) {
            answer[index++] = toRef(objectName);
        }
        return answer;
    }

    public static ObjectNameRef toRef(ObjectName objectName) {
        // The canonical name sorts the key properties, so the same MBean always gives the same
        // string. For example, "d:b=2,a=1" becomes "d:a=1,b=2".
        return new ObjectNameRef(objectName.getCanonicalName());
    }

    public static String getString(CompositeData compositeData, String name) {
        Object value = compositeData.get(name);
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    /**
     * Only real Boolean values are returned. A String such as "true" gives null and is not parsed.
     */
    public static Boolean getBoolean(CompositeData compositeData, String name) {
        Object value = compositeData.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return null;
    }

    public static Integer getInteger(CompositeData compositeData, String name) {
        Object value = compositeData.get(name);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return null;
    }

    /**
     * A Date becomes milliseconds since the epoch and a Long is returned as it is. An Integer or
     * String gives null and is not widened or parsed.
     */
    public static Long getLong(CompositeData compositeData, String name) {
        Object value = compositeData.get(name);
        if (value instanceof Date) {
            Date date = (Date) value;
            return date.getTime();
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        return null;
    }
}
