/*
 * A GWT RPC servlet that exposes AgentService to the browser. Every method forwards to one
 * LocalAgentServiceImpl. This class adds only servlet concerns: eager setup in init and extra
 * reporting of unexpected failures. Each servlet instance owns its own delegate, and all requests
 * that instance handles share it. Arguments, results and declared exceptions pass through
 * unchanged, so the delegate alone decides what each call does.
 */
package org.fusesource.web.console.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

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

public class AgentServiceImpl extends RemoteServiceServlet implements AgentService {

    /**
     * Created along with the servlet instance and never replaced. The container may run requests
     * on several threads at once, so every call shares this one delegate concurrently.
     */
    private LocalAgentServiceImpl delegate = new LocalAgentServiceImpl();

    /**
     * Starts the console's broker and Camel when the servlet container starts this servlet.
     */
    @Override
    public void init() {
        // The container calls init once, before any request. The returned server is discarded; the
        // call is made only for its setup effects.
        delegate.getMbeanServer();
    }

    public MBeanAttribute createMBeanAttribute(MBeanAttributeInfo info, Object value) {
        return delegate.createMBeanAttribute(info, value);
    }

    public MBeanOperation createMBeanOperation(MBeanOperationInfo info) {
        return delegate.createMBeanOperation(info);
    }

    public String[] createTreePath(ObjectName objectName) {
        return delegate.createTreePath(objectName);
    }

    public MBeanServer findMBeanServer() {
        return delegate.findMBeanServer();
    }

    /**
     * The three overloads take one name, many names, or many names plus a given set of attributes.
     * Each is passed to the matching delegate overload, so every result row lines up with the row
     * the delegate returns.
     */
    public MBeanAttribute[] getAttributes(String objectName) {
        return delegate.getAttributes(objectName);
    }

    public MBeanAttribute[][] getAttributes(String[] objectNames) {
        return delegate.getAttributes(objectNames);
    }

    public MBeanAttribute[][] getAttributes(String[] objectNames, MBeanAttribute[] attributes) {
        return delegate.getAttributes(objectNames, attributes);
    }

    public List getDestinationMessages(String destinationName) {
        return delegate.getDestinationMessages(destinationName);
    }

    public LogFile[] getLogFiles() {
        return delegate.getLogFiles();
    }

    /**
     * maxResult and includeStacks are passed through untouched. Limits and filtering are applied
     * only in the delegate.
     */
    public SearchResults getLogs(String file, String level, int maxResult, boolean includeStacks) {
        return delegate.getLogs(file, level, maxResult, includeStacks);
    }

    public MBeanAttribute[] getMBeanInfo(ObjectName objectName) throws ReflectionException, InstanceNotFoundException, IntrospectionException {
        return delegate.getMBeanInfo(objectName);
    }

    public MBeanName[] getMBeans() {
        return delegate.getMBeans();
    }

    public MBeanName[] getMBeans(String filter, List folderPaths) {
        return delegate.getMBeans(filter, folderPaths);
    }

    public MBeanServer getMbeanServer() {
        return delegate.getMbeanServer();
    }

    public MBeanOperation[] getOperations(String name) {
        return delegate.getOperations(name);
    }

    /**
     * Any exception from the delegate reaches the RPC layer as declared, and GWT then sends it to
     * the client.
     */
    public String invoke(String name, String operationName, String[] params, String[] signature) throws Exception {
        return delegate.invoke(name, operationName, params, signature);
    }

    /**
     * Calls the static factory on LocalAgentServiceImpl. It does not wrap this servlet's delegate,
     * so the returned service does not share that instance.
     */
    public AgentServiceAsync newInstance() {
        return LocalAgentServiceImpl.newInstance();
    }

    public void setMbeanServer(MBeanServer mbeanServer) {
        delegate.setMbeanServer(mbeanServer);
    }

    public String toString(Object value) {
        return delegate.toString(value);
    }

    /**
     * The OSGi operations declare AgentServiceException, so a failure reaches the GWT client as a
     * checked error and not as an unexpected failure. Bundles are addressed by their numeric id,
     * except install, which takes a URL.
     */
    public void installOsgiBundle(String url) throws AgentServiceException {
        delegate.installOsgiBundle(url);
    }

    public OsgiBundle[] listOsgiBundle() throws AgentServiceException {
        return delegate.listOsgiBundle();
    }

    public void startOsgiBundle(long id) throws AgentServiceException {
        delegate.startOsgiBundle(id);
    }

    public void stopOsgiBundle(long id) throws AgentServiceException {
        delegate.stopOsgiBundle(id);
    }

    public void uninstallOsgiBundle(long id) throws AgentServiceException {
        delegate.uninstallOsgiBundle(id);
    }

    /**
     * Unlike the message operations below, this call declares no checked exception, so its
     * failures reach the client only as unexpected failures.
     */
    public boolean moveMessageTo(String messageId, String destinationSource, String targetDestination) {
        return delegate.moveMessageTo(messageId, destinationSource, targetDestination);
    }

    public String sendMessage(String destinationName, DestinationMessage message) throws Exception {
        return delegate.sendMessage(destinationName, message);
    }

    /**
     * Each of these bulk operations takes the MBean object name and a list of message ids.
     * Exceptions propagate to the caller.
     */
    public void deleteMessages(String objectName, List<String> messageIDList) throws Exception {
        delegate.deleteMessages(objectName, messageIDList);
    }

    public void copyMessages(String objectName, List<String> messageIDList, String destinationQueueName) throws Exception {
        delegate.copyMessages(objectName, messageIDList, destinationQueueName);
    }

    public void moveMessages(String objectName, List<String> messageIDList, String destinationQueueName) throws Exception {
        delegate.moveMessages(objectName, messageIDList, destinationQueueName);
    }

    public int retryMessages(String objectName, List<String> messageIDList) throws Exception {
        return delegate.retryMessages(objectName, messageIDList);
    }

    public LogResults getLogEvents(LogFilter filter) {
        return delegate.getLogEvents(filter);
    }

    @Override
    protected void doUnexpectedFailure(Throwable throwable) {
        if (throwable != null) {
            System.out.println("Caught: " + throwable);
            throwable.printStackTrace();
        }
        super.doUnexpectedFailure(throwable);
    }
}
