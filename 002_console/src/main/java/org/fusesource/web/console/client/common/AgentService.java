/*
 * Declares the synchronous GWT RPC contract between the console in the browser and the agent,
 * bound to the "agent" path relative to the module. LocalAgentServiceImpl implements it, and
 * AgentServiceAsync mirrors it method for method for the client.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

import org.fusesource.web.console.client.common.util.LogFile;
import org.fusesource.web.console.client.common.util.SearchResults;

/**
 * The console's RPC service: JMX browsing, queue messages, logs and OSGi bundles.
 */
@RemoteServiceRelativePath("agent")
public interface AgentService extends RemoteService {

    MBeanName[] getMBeans();

    /**
     * In LocalAgentServiceImpl, a null or blank filter and a null or empty folder list each accept
     * every MBean.
     */
    MBeanName[] getMBeans(String filter, List<String> folderPaths);

    MBeanAttribute[] getAttributes(String objectName);

    MBeanAttribute[][] getAttributes(String[] objectNames);

    /**
     * Only the attribute names are compared; each inner array follows the order of attributes.
     */
    MBeanAttribute[][] getAttributes(String[] objectNames, MBeanAttribute[] attributes);

    MBeanOperation[] getOperations(String name);

    /**
     * params and signature are parallel: signature[i] names the type that params[i] is converted
     * to before the call.
     */
    String invoke(String name, String operationName, String[] params, String[] signature) throws Exception;

    List<DestinationMessage> getDestinationMessages(String destinationName);

    boolean moveMessageTo(String messageId, String destinationSource, String targetDestination);

    String sendMessage(String destinationName, DestinationMessage message) throws Exception;

    void deleteMessages(String objectName, List<String> messageIDList) throws Exception;

    void copyMessages(String objectName, List<String> messageIDList, String destinationQueueName) throws Exception;

    void moveMessages(String objectName, List<String> messageIDList, String destinationQueueName) throws Exception;

    int retryMessages(String objectName, List<String> messageIDList) throws Exception;

    LogFile[] getLogFiles();

    SearchResults getLogs(String file, String level, int maxResult, boolean includeStacks);

    LogResults getLogEvents(LogFilter filter);

    /**
     * Only the OSGi calls declare AgentServiceException.
     */
    void installOsgiBundle(String url) throws AgentServiceException;

    OsgiBundle[] listOsgiBundle() throws AgentServiceException;

    void startOsgiBundle(long id) throws AgentServiceException;

    void stopOsgiBundle(long id) throws AgentServiceException;

    void uninstallOsgiBundle(long id) throws AgentServiceException;
}
