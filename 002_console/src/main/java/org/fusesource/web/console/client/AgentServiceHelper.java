/*
 * Lazily creates the GWT RPC proxy for AgentService on the first request, then hands that same
 * proxy to every later caller.
 */
package org.fusesource.web.console.client;

import com.google.gwt.core.client.GWT;

import org.fusesource.web.console.client.common.AgentService;
import org.fusesource.web.console.client.common.AgentServiceAsync;

/**
 * Holds the one RPC proxy of the agent service that the client's widgets share.
 */
public class AgentServiceHelper {
    private static AgentServiceAsync agentService;

    public static AgentServiceAsync getAgentService() {
        if (agentService == null) {
            agentService = GWT.create(AgentService.class);
        }
        return agentService;
    }
}
