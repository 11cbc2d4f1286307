/*
 * Bundle commands the console calls over JMX.
 */
package com.iona.fuse.osgi;

import javax.management.ObjectName;

/**
 * Stand-in for the OSGi container's commands MBean interface, which no registry serves: only the
 * members the console calls. Each bundle is described by the key properties of one ObjectName.
 */
public interface OsgiCommandsMBean {

    ObjectName[] getBundles() throws Exception;

    void install(String url) throws Exception;

    void startBundle(long id) throws Exception;

    void stopBundle(long id) throws Exception;

    void unInstall(long id) throws Exception;
}
