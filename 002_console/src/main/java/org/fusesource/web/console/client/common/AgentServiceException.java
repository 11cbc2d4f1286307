/*
 * Checked failure of the OSGi calls; IsSerializable lets GWT RPC deliver it to onFailure.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A failure of the agent service that is reported to the browser with its message.
 */
public class AgentServiceException extends Exception implements IsSerializable {

    /**
     * GWT RPC deserialization needs a no-argument constructor.
     */
    public AgentServiceException() {
    }

    public AgentServiceException(String message) {
        super(message);
    }
}
