/*
 * Describes one MBean operation. parameterNames and parameterTypes are parallel arrays of equal
 * length, as LocalAgentServiceImpl.createMBeanOperation builds them.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An MBean operation with the names and types of its parameters.
 */
public class MBeanOperation implements IsSerializable {
    private String name;
    private String description;
    private String returnType;
    private String[] parameterNames;
    /**
     * Type names as MBeanParameterInfo.getType gives them, such as "int" or "java.lang.String";
     * LocalAgentServiceImpl.convert accepts both forms when these strings come back as invoke's
     * signature.
     */
    private String[] parameterTypes;

    public MBeanOperation() {
    }

    public MBeanOperation(String name, String description, String returnType, String[] parameterNames,
            String[] parameterTypes) {
        this.name = name;
        this.description = description;
        this.returnType = returnType;
        this.parameterNames = parameterNames;
        this.parameterTypes = parameterTypes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getReturnType() {
        return returnType;
    }

    public String[] getParameterNames() {
        return parameterNames;
    }

    public String[] getParameterTypes() {
        return parameterTypes;
    }
}
