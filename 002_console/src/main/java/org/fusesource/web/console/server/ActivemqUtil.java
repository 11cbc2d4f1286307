/*
 * Reaches Spring and ActiveMQ only by reflection. It loads their classes by name through the
 * thread context class loader, so the code still runs when those libraries are absent.
 * loadActivemq creates and starts a Spring context from fuse-console.xml. getDestinationMessages
 * browses a destination MBean and converts each CompositeData entry into a DestinationMessage.
 * moveMessageTo calls moveMessageTo on a queue MBean proxy. Each missing prerequisite goes through
 * isNull, which prints and logs, and then makes the caller return early with null or false.
 */
package org.fusesource.web.console.server;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fusesource.web.console.client.common.DestinationMessage;

public class ActivemqUtil {
    private static final Log LOG = LogFactory.getLog(ActivemqUtil.class);


    /**
     * The checks run in this order: Spring class present, String constructor, config resource on
     * the classpath, context instance, start method. Any check that fails prints its message and
     * returns null. If the Spring class is missing, the method skips straight to the end.
     */
    public static MBeanServer loadActivemq() throws Exception {
        System.out.println("Loading Spring!!!");
        Class springContext = loadClass("org.springframework.context.support.ClassPathXmlApplicationContext");
        System.out.println("About to load: " + springContext);
        if (springContext != null) {
            Constructor cons = springContext.getConstructor(new Class[]{String.class});
            if (isNull(cons, "No Contructor found with String paramater for type: " + springContext.getName())) {
                return null;
            }

            // lets get the file to load...
            URL configFile = Thread.currentThread().getContextClassLoader().getResource("fuse-console.xml");
            if (isNull(configFile, "No fuse-console.xml")) {
                return null;
            }
            Object context = cons.newInstance(new Object[]{"/fuse-console.xml"});
            if (isNull(context, "Object not created  for type : " + springContext.getName())) {
                return null;
            }

            System.out.println("Starting context: " + context);
            Method startMethod = context.getClass().getMethod("start", new Class[]{});
            if (isNull(startMethod, "Context: " + context + " does not have a start() method")) {
                return null;
            }

            // Any exception thrown by start() reaches the caller wrapped in an
            // InvocationTargetException.
            startMethod.invoke(context);

            System.out.println("Context " + context + " has started!");
        }

        return null;
    }

    /**
     * Returns null instead of throwing when the class is missing, so callers can report the
     * problem through isNull and stop early.
     */
    private static Class loadClass(String name) {
        try {
            return Thread.currentThread().getContextClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * True means the caller should abort. The message goes to standard output and to the debug
     * log.
     */
    private static boolean isNull(Object obj, String msg) {
        if (obj == null) {
            System.out.println(msg);
            LOG.debug(msg);
            return true;
        }
        else return false;
    }

    /**
     * destinationName must be a full JMX object name string. A malformed name throws before any
     * class is loaded.
     */
    public static DestinationMessage[] getDestinationMessages(String destinationName, MBeanServer mbeanServer) throws Exception {
        ObjectName destinationMBeanName = new ObjectName(destinationName);
        Class destinationViewMbean = loadClass("org.apache.activemq.broker.jmx.DestinationViewMBean");
        if (isNull(destinationViewMbean, "Could not load  DestinationViewMbean class")) {
            return null;
        }

        // The MBean interface is known only as a Class at run time, so browseMessages has to be
        // called reflectively on the proxy.
        Object destination = MBeanServerInvocationHandler.newProxyInstance(mbeanServer, destinationMBeanName, destinationViewMbean, true);
        Method browseMessages = destination.getClass().getMethod("browseMessages", new Class[]{});
        if (isNull(browseMessages, "Method browseMessages() does not appear visible on type: " + destinationViewMbean.getName())) {
            return null;
        }

        List msgList = (List) browseMessages.invoke(destination, new Object[]{});


        Iterator iter = msgList.iterator();
        // The array has one slot per browsed entry. Each CompositeData entry fills the next slot
        // in order.
        DestinationMessage[] msgs = new DestinationMessage[msgList.size()];

        int index = 0;
        while (iter.hasNext()) {
            Object object = iter.next();

            if (object instanceof CompositeData) {
                CompositeData data = (CompositeData) object;

                DestinationMessage message = new DestinationMessage();

                msgs[index] = message;
                // A missing JMS property becomes a single space, not null. Redelivered and
                // timestamp come from JmxUtil and may be null, and the timestamp accepts either a
                // Date or a Long.
                message.setMessageId((data.get("JMSMessageID") == null ? " " : data.get("JMSMessageID").toString()));
                message.setDeliveryMode((data.get("JMSDeliveryMode") == null ? " " : data.get("JMSDeliveryMode").toString()));
                message.setRedelivered(JmxUtil.getBoolean(data, "JMSRedelivered"));
                message.setReplyTo((data.get("JMSReplyTo") == null ? " " : data.get("JMSReplyTo").toString()));
                message.setText((data.get("Text") == null ? " " : data.get("Text").toString()));
                message.setPriority((data.get("JMSPriority") == null ? " " : data.get("JMSPriority").toString()));
                message.setTimestamp(JmxUtil.getLong(data, "JMSTimestamp"));
                index++;

            }
            else {
                LOG.error("Unknown type : " + object);
            }
        }
        return msgs;
    }

    public static boolean moveMessageTo(String messageId, String destinationSource, String targetDestination, MBeanServer mbeanServer) throws Exception {
        // The name assumes a broker named localhost and a queue. For example, "orders" gives
        // "org.apache.activemq:BrokerName=localhost,Destination=orders,Type=Queue". The source
        // name must not contain characters that ObjectName treats as special, such as ',', '=' or
        // ':'.
        String destName = "org.apache.activemq:BrokerName=localhost,Destination=" + destinationSource + ",Type=Queue";
        ObjectName destinationMBeanName = new ObjectName(destName);
        Class queueViewMbean = loadClass("org.apache.activemq.broker.jmx.QueueViewMBean");
        if (isNull(queueViewMbean, "Could not load  QueueViewMBean class")) {
            return false;
        }

        Object queue = MBeanServerInvocationHandler.newProxyInstance(mbeanServer, destinationMBeanName, queueViewMbean, true);
        Method moveMessageTo = queue.getClass().getMethod("moveMessageTo", new Class[]{String.class, String.class});
        if (isNull(moveMessageTo, "Method moveMessageTo() does not appear visible on type: " + queueViewMbean.getName())) {
            return false;
        }

        // Returns the broker's Boolean answer, unboxed.
        return (Boolean) moveMessageTo.invoke(queue, messageId, targetDestination);
    }
}
