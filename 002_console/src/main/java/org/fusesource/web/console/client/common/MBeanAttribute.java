/*
 * Has no setters; LocalAgentServiceImpl.createMBeanAttribute fills it from an MBeanAttributeInfo
 * and the value read, turned to text.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An MBean attribute with its current value as text.
 */
public class MBeanAttribute implements IsSerializable {
    private String name;
    private String type;
    private String description;
    private String value;

    public MBeanAttribute() {
    }

    public MBeanAttribute(String name, String type, String description, String value) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Empty when the value was null or unreadable, as LocalAgentServiceImpl writes it; an array
     * reads like "[1, 2]".
     */
    public String getValue() {
        return value;
    }
}
