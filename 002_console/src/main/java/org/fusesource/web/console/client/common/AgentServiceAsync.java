/*
 * Client-side counterpart of AgentService; GWT.create in AgentServiceHelper returns a proxy of it.
 * Each method takes the same arguments as its synchronous twin plus a trailing AsyncCallback. The
 * callback's type argument is the synchronous return type, boxed for primitives (Boolean, Integer)
 * and Void for void. Calls return at once, and the result or a thrown exception reaches onSuccess
 * or onFailure later. Names, parameter order and types must stay in step with AgentService, or GWT
 * reports the mismatch.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

import org.fusesource.web.console.client.common.util.LogFile;
import org.fusesource.web.console.client.common.util.SearchResults;

/**
 * The asynchronous twin of {@link AgentService}: each call answers through its callback.
 */
public interface AgentServiceAsync {

    void getMBeans(AsyncCallback<MBeanName[]> callback);

    void getMBeans(String filter, List<String> folderPaths, AsyncCallback<MBeanName[]> callback);

    void getAttributes(String objectName, AsyncCallback<MBeanAttribute[]> callback);

    void getAttributes(String[] objectNames, AsyncCallback<MBeanAttribute[][]> callback);

    void getAttributes(String[] objectNames, MBeanAttribute[] attributes, AsyncCallback<MBeanAttribute[][]> callback);

    void getOperations(String name, AsyncCallback<MBeanOperation[]> callback);

    void invoke(String name, String operationName, String[] params, String[] signature, AsyncCallback<String> callback);

    void getDestinationMessages(String destinationName, AsyncCallback<List<DestinationMessage>> callback);

    /**
     * Boolean carries moveMessageTo's primitive result.
     */
    void moveMessageTo(String messageId, String destinationSource, String targetDestination, AsyncCallback<Boolean> callback);

    void sendMessage(String destinationName, DestinationMessage message, AsyncCallback<String> callback);

    void deleteMessages(String objectName, List<String> messageIDList, AsyncCallback<Void> callback);

    void copyMessages(String objectName, List<String> messageIDList, String destinationQueueName, AsyncCallback<Void> callback);

    void moveMessages(String objectName, List<String> messageIDList, String destinationQueueName, AsyncCallback<Void> callback);

    /**
     * Integer carries how many messages retryMessages counted.
     */
    void retryMessages(String objectName, List<String> messageIDList, AsyncCallback<Integer> callback);

    void getLogFiles(AsyncCallback<LogFile[]> callback);

    void getLogs(String file, String level, int maxResult, boolean includeStacks, AsyncCallback<SearchResults> callback);

    void getLogEvents(LogFilter filter, AsyncCallback<LogResults> callback);

    void installOsgiBundle(String url, AsyncCallback<Void> callback);

    void listOsgiBundle(AsyncCallback<OsgiBundle[]> callback);

    void startOsgiBundle(long id, AsyncCallback<Void> callback);

    void stopOsgiBundle(long id, AsyncCallback<Void> callback);

    void uninstallOsgiBundle(long id, AsyncCallback<Void> callback);
}
