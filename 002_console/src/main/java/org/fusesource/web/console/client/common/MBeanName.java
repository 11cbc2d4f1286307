/*
 * Built by LocalAgentServiceImpl.getMBeans, which pairs the canonical name with its tree path.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An MBean's name with its path in the tree of MBeans: the domain, then the key property values.
 */
public class MBeanName implements IsSerializable {
    private String name;
    /**
     * Keys in the order they were written: type=Broker,brokerName=localhost gives {domain, Broker,
     * localhost}, though the canonical name sorts the keys.
     */
    private String[] treePath;

    public MBeanName() {
    }

    public MBeanName(String name, String[] treePath) {
        this.name = name;
        this.treePath = treePath;
    }

    public String getName() {
        return name;
    }

    public String[] getTreePath() {
        return treePath;
    }
}
