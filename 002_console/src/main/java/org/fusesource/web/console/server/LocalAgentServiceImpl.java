/*
 * Serves every AgentService call in the same JVM. JMX calls use one MBeanServer, found lazily on
 * first use and shared by later calls: the one SpringLoader returns, or else the platform server.
 * Queue calls reach ActiveMQ MBeans through typed JMX proxies, and log and OSGi calls go to
 * BrowserAppender, LoggingServiceUtil and a fresh OsgiUtil. Values cross as text, with toString
 * flattening results and convert parsing arguments. Lookup failures become
 * IllegalArgumentException with the cause attached, while message operations throw their checked
 * exceptions through.
 */
package org.fusesource.web.console.server;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.jmx.DestinationViewMBean;
import org.apache.activemq.broker.jmx.QueueViewMBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fusesource.web.console.client.common.AgentService;
import org.fusesource.web.console.client.common.AgentServiceAsync;
import org.fusesource.web.console.client.common.AgentServiceException;
import org.fusesource.web.console.client.common.DestinationMessage;
import org.fusesource.web.console.client.common.LogFilter;
import org.fusesource.web.console.client.common.LogResults;
import org.fusesource.web.console.client.common.MBeanAttribute;
import org.fusesource.web.console.client.common.MBeanName;
import org.fusesource.web.console.client.common.MBeanOperation;
import org.fusesource.web.console.client.common.OsgiBundle;
import org.fusesource.web.console.client.common.util.LogFile;
import org.fusesource.web.console.client.common.util.SearchResults;
import org.fusesource.web.console.client.common.util.StringHelper;
import org.fusesource.web.console.server.logging.BrowserAppender;

/**
 * The agent service working in this JVM against the console's broker and its MBeanServer.
 */
public class LocalAgentServiceImpl implements AgentService {
    private static final Log LOG = LogFactory.getLog(LocalAgentServiceImpl.class);
    /**
     * Maps primitive type names, as JMX signatures write them, to wrapper classes, since
     * Class.forName cannot load "int" and the wrappers offer valueOf(String).
     */
    private static final Map<String, Class> PRIMITIVES = new HashMap<String, Class>();

    static {
        // Parallel arrays: wrappers[i] belongs to names[i], so keep their order in step.
        Class[] wrappers = {Boolean.class, Byte.class, Character.class, Short.class, Integer.class, Long.class,
                Float.class, Double.class};
        String[] names = {"boolean", "byte", "char", "short", "int", "long", "float", "double"};
        for (int i = 0; i < names.length; i++) {
            PRIMITIVES.put(names[i], wrappers[i]);
        }
    }

    /**
     * Guarded by this object's lock through the synchronized getter and setter.
     */
    private MBeanServer mbeanServer;
    private BrokerService brokerService;

    /**
     * Returns what GwtAsyncProxy builds around a new instance; each call makes a separate instance
     * with its own MBeanServer lookup.
     */
    public static AgentServiceAsync newInstance() {
        return GwtAsyncProxy.newAsyncProxy(AgentServiceAsync.class, new LocalAgentServiceImpl());
    }

    /**
     * Synchronized so that concurrent requests run findMBeanServer, and the Spring start, only
     * once per instance.
     */
    public synchronized MBeanServer getMbeanServer() {
        if (mbeanServer == null) {
            mbeanServer = findMBeanServer();
        }
        return mbeanServer;
    }

    /**
     * A server set here before the first call means findMBeanServer never runs.
     */
    public synchronized void setMbeanServer(MBeanServer mbeanServer) {
        this.mbeanServer = mbeanServer;
    }

    public void setBrokerService(BrokerService brokerService) {
        this.brokerService = brokerService;
    }

    /**
     * Starts the console's Spring context and returns its broker's MBeanServer, or the platform
     * MBeanServer when the context cannot start.
     */
    public MBeanServer findMBeanServer() {
        try {
            MBeanServer answer = SpringLoader.loadSpring(this);
            if (answer != null) {
                return answer;
            }
        } catch (Exception e) {
            // Falls through to the platform MBeanServer, so a failed start still leaves a server
            // to query.
            LOG.error("Could not start the console's broker: " + e, e);
        }
        return ManagementFactory.getPlatformMBeanServer();
    }

    // JMX
    // -----------------------------------------------------------------------

    public MBeanName[] getMBeans() {
        return getMBeans(null, null);
    }

    /**
     * Returns the MBeans whose names contain the filter and whose tree paths lie under one of the
     * folder paths, each written as its segments joined by "/".
     */
    public MBeanName[] getMBeans(String filter, List folderPaths) {
        List<MBeanName> answer = new ArrayList<MBeanName>();
        // queryNames(null, null) returns every registered name; filtering happens per name below.
        for (Object object : getMbeanServer().queryNames(null, null)) {
            ObjectName objectName = (ObjectName) object;
            String name = objectName.getCanonicalName();
            String[] treePath = createTreePath(objectName);
            // Case-sensitive substring of the canonical name, whose keys are sorted: "type=Queue"
            // matches "org.apache.activemq:destinationName=foo,type=Queue".
            if ((StringHelper.isNullOrBlank(filter) || name.contains(filter)) && isInFolder(treePath, folderPaths)) {
                answer.add(new MBeanName(name, treePath));
            }
        }
        return answer.toArray(new MBeanName[answer.size()]);
    }

    protected boolean isInFolder(String[] treePath, List folderPaths) {
        if (folderPaths == null || folderPaths.isEmpty()) {
            return true;
        }
        // For example, {org.apache.activemq, Broker, localhost} joins to
        // "org.apache.activemq/Broker/localhost".
        String path = String.join("/", treePath);
        for (Object folder : folderPaths) {
            String text = (String) folder;
            // An exact match, or a prefix that ends at a segment boundary:
            // "org.apache.activemq/Broker" matches the path above but not ".../BrokerX". A blank
            // entry matches everything.
            if (StringHelper.isNullOrBlank(text) || path.equals(text) || path.startsWith(text + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the domain followed by the key property values in the order the name lists them.
     */
    public String[] createTreePath(ObjectName objectName) {
        List<String> answer = new ArrayList<String>();
        answer.add(objectName.getDomain());
        // The keys come in the order the name was written, unlike the canonical name, which sorts
        // them.
        String keys = objectName.getKeyPropertyListString();
        boolean quoted = false;
        int start = 0;
        // Runs one step past the end with a pretend ',' so the last key is emitted like the
        // others.
        for (int i = 0; i <= keys.length(); i++) {
            char c = i < keys.length() ? keys.charAt(i) : ',';
            // Inside quotes a backslash skips the next character, so an escaped quote does not end
            // the value.
            if (c == '\\' && quoted) {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                // The key runs from start to the next '='. getKeyProperty returns the value,
                // keeping the quotes of quoted values, so type=Broker,brokerName=localhost adds
                // Broker, then localhost.
                String key = keys.substring(start, keys.indexOf('=', start));
                answer.add(objectName.getKeyProperty(key));
                start = i + 1;
            }
        }
        return answer.toArray(new String[answer.size()]);
    }

    public MBeanAttribute[] getMBeanInfo(ObjectName objectName) throws ReflectionException, InstanceNotFoundException,
            IntrospectionException {
        MBeanServer server = getMbeanServer();
        MBeanAttributeInfo[] infos = server.getMBeanInfo(objectName).getAttributes();
        MBeanAttribute[] answer = new MBeanAttribute[infos.length];
        for (int i = 0; i < infos.length; i++) {
            Object value = null;
            // Each attribute is read on its own, so a failing getter nulls only that value, which
            // shows as an empty string, and the rest of the MBean still loads.
            try {
                value = server.getAttribute(objectName, infos[i].getName());
            } catch (Exception e) {
                LOG.debug("Could not read " + infos[i].getName() + " of " + objectName + ": " + e);
            }
            answer[i] = createMBeanAttribute(infos[i], value);
        }
        return answer;
    }

    public MBeanAttribute[] getAttributes(String objectName) {
        try {
            return getMBeanInfo(new ObjectName(objectName));
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read the attributes of " + objectName + ": " + e, e);
        }
    }

    public MBeanAttribute[][] getAttributes(String[] objectNames) {
        // A name that fails aborts the whole batch with the exception from getAttributes.
        MBeanAttribute[][] answer = new MBeanAttribute[objectNames.length][];
        for (int i = 0; i < objectNames.length; i++) {
            answer[i] = getAttributes(objectNames[i]);
        }
        return answer;
    }

    /**
     * Returns, for each MBean, the chosen attributes it has, in the order they were chosen.
     */
    public MBeanAttribute[][] getAttributes(String[] objectNames, MBeanAttribute[] attributes) {
        MBeanAttribute[][] answer = getAttributes(objectNames);
        for (int i = 0; i < answer.length; i++) {
            List<MBeanAttribute> chosen = new ArrayList<MBeanAttribute>();
            // The outer loop over the chosen attributes fixes the order. Names the MBean lacks are
            // skipped, and a name chosen twice appears twice.
            for (MBeanAttribute attribute : attributes) {
                for (MBeanAttribute found : answer[i]) {
                    if (found.getName().equals(attribute.getName())) {
                        chosen.add(found);
                    }
                }
            }
            answer[i] = chosen.toArray(new MBeanAttribute[chosen.size()]);
        }
        return answer;
    }

    public MBeanAttribute createMBeanAttribute(MBeanAttributeInfo info, Object value) {
        return new MBeanAttribute(info.getName(), info.getType(), info.getDescription(), toString(value));
    }

    public MBeanOperation[] getOperations(String name) {
        try {
            // Both a malformed name and a missing MBean end in the IllegalArgumentException below.
            MBeanOperationInfo[] infos = getMbeanServer().getMBeanInfo(new ObjectName(name)).getOperations();
            MBeanOperation[] answer = new MBeanOperation[infos.length];
            for (int i = 0; i < infos.length; i++) {
                answer[i] = createMBeanOperation(infos[i]);
            }
            return answer;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read the operations of " + name + ": " + e, e);
        }
    }

    public MBeanOperation createMBeanOperation(MBeanOperationInfo info) {
        MBeanParameterInfo[] signature = info.getSignature();
        String[] names = new String[signature.length];
        String[] types = new String[signature.length];
        for (int i = 0; i < signature.length; i++) {
            names[i] = signature[i].getName();
            types[i] = signature[i].getType();
        }
        return new MBeanOperation(info.getName(), info.getDescription(), info.getReturnType(), names, types);
    }

    /**
     * Invokes the operation with each text argument converted to the type its signature names.
     */
    public String invoke(String name, String operationName, String[] params, String[] signature) throws Exception {
        // signature needs at least params.length entries.
        Object[] arguments = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            // For example, {"42", "true"} with {"int", "boolean"} become Integer 42 and Boolean
            // true.
            arguments[i] = convert(params[i], signature[i]);
        }
        // The original signature goes to the MBeanServer, so "int" still selects the primitive
        // overload while the boxed argument is passed.
        return toString(getMbeanServer().invoke(new ObjectName(name), operationName, arguments, signature));
    }

    protected Object convert(String text, String typeName) throws Exception {
        // A name that is neither a primitive nor a loadable class throws ClassNotFoundException.
        Class type = PRIMITIVES.containsKey(typeName) ? PRIMITIVES.get(typeName) : Class.forName(typeName);
        // A null text stays null whatever the type; a String needs no parsing.
        if (text == null || type == String.class) {
            return text;
        }
        if (type == Character.class) {
            // Character has no valueOf(String), so its first char is taken; an empty text throws
            // StringIndexOutOfBoundsException.
            return text.charAt(0);
        }
        // Calls the type's static valueOf(String) reflectively, for example Long.valueOf("7"). A
        // type without one throws NoSuchMethodException, and bad text arrives wrapped in
        // InvocationTargetException.
        return type.getMethod("valueOf", String.class).invoke(null, text);
    }

    public String toString(Object value) {
        if (value == null) {
            // Null maps to an empty string, not "null".
            return "";
        }
        if (value instanceof ObjectName) {
            // Uses the same form that getMBeans lists.
            return ((ObjectName) value).getCanonicalName();
        }
        // Array handles primitive and object arrays alike, and each element recurses: int[]{1, 2}
        // gives "[1, 2]", String[][]{{"a"},{"b"}} gives "[[a], [b]]", and null elements print as
        // empty.
        if (value.getClass().isArray()) {
            StringBuilder builder = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(value); i++) {
                builder.append(i > 0 ? ", " : "").append(toString(Array.get(value, i)));
            }
            return builder.append("]").toString();
        }
        return value.toString();
    }

    // Queue messages
    // -----------------------------------------------------------------------

    public List getDestinationMessages(String destinationName) {
        try {
            DestinationMessage[] messages = ActivemqUtil.getDestinationMessages(destinationName, getMbeanServer());
            // A null answer becomes an empty list; a non-null one is copied into a growable
            // ArrayList rather than kept as Arrays.asList's fixed-size view.
            return messages == null ? new ArrayList() : new ArrayList(Arrays.asList(messages));
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not browse " + destinationName + ": " + e, e);
        }
    }

    public boolean moveMessageTo(String messageId, String destinationSource, String targetDestination) {
        try {
            return ActivemqUtil.moveMessageTo(messageId, destinationSource, targetDestination, getMbeanServer());
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not move " + messageId + ": " + e, e);
        }
    }

    public String sendMessage(String destinationName, DestinationMessage message) throws Exception {
        // Only the message text is sent, and the other fields are not passed; the result is what
        // sendTextMessage returns.
        return getView(destinationName, DestinationViewMBean.class).sendTextMessage(message.getText());
    }

    protected <T> T getView(String objectName, Class<T> viewType) throws Exception {
        // Builds a typed JMX proxy, which the true flag also makes a NotificationEmitter. The
        // proxy does not check that the MBean exists, so a wrong name fails on the first call, not
        // here.
        return MBeanServerInvocationHandler.newProxyInstance(getMbeanServer(),
                new ObjectName(objectName), viewType, true);
    }

    public void deleteMessages(String objectName, List<String> messageIDList) throws Exception {
        QueueViewMBean queue = getView(objectName, QueueViewMBean.class);
        // Ids are handled in list order, and an exception on one stops the loop after the earlier
        // ids are already removed.
        for (String messageId : messageIDList) {
            queue.removeMessage(messageId);
        }
    }

    public void copyMessages(String objectName, List<String> messageIDList, String destinationQueueName)
            throws Exception {
        QueueViewMBean queue = getView(objectName, QueueViewMBean.class);
        // Same order and stop-on-exception rule as deleteMessages.
        for (String messageId : messageIDList) {
            queue.copyMessageTo(messageId, destinationQueueName);
        }
    }

    public void moveMessages(String objectName, List<String> messageIDList, String destinationQueueName)
            throws Exception {
        QueueViewMBean queue = getView(objectName, QueueViewMBean.class);
        for (String messageId : messageIDList) {
            // Same order and stop-on-exception rule as deleteMessages.
            queue.moveMessageTo(messageId, destinationQueueName);
        }
    }

    /**
     * Sends each message in a dead-letter queue back to its original destination and returns how
     * many were.
     */
    public int retryMessages(String objectName, List<String> messageIDList) throws Exception {
        QueueViewMBean queue = getView(objectName, QueueViewMBean.class);
        int count = 0;
        for (String messageId : messageIDList) {
            // Counts only the ids for which retryMessage returns true: 3 ids with one false give
            // 2.
            if (queue.retryMessage(messageId)) {
                count++;
            }
        }
        return count;
    }

    // Logging
    // -----------------------------------------------------------------------

    public LogResults getLogEvents(LogFilter filter) {
        // All callers share the one BrowserAppender instance and the events it holds.
        return BrowserAppender.getInstance().getLogEvents(filter);
    }

    public LogFile[] getLogFiles() {
        return LoggingServiceUtil.getLogFiles();
    }

    public SearchResults getLogs(String file, String level, int maxResult, boolean includeStacks) {
        return LoggingServiceUtil.getMatchingItems(file, level, maxResult, includeStacks);
    }

    // OSGi
    // -----------------------------------------------------------------------

    public void installOsgiBundle(String url) throws AgentServiceException {
        // Each OSGi call builds a new OsgiUtil and lets its AgentServiceException pass to the
        // caller.
        new OsgiUtil().installBundle(url);
    }

    public OsgiBundle[] listOsgiBundle() throws AgentServiceException {
        return new OsgiUtil().listOsgiBundles();
    }

    public void startOsgiBundle(long id) throws AgentServiceException {
        new OsgiUtil().startBundle(id);
    }

    public void stopOsgiBundle(long id) throws AgentServiceException {
        new OsgiUtil().stopBundle(id);
    }

    public void uninstallOsgiBundle(long id) throws AgentServiceException {
        new OsgiUtil().unInstallBundle(id);
    }
}
