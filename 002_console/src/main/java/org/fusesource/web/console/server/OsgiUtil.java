/*
 * Drives an OSGi command MBean over JMX so that callers can list, install, uninstall, start and
 * stop bundles. The constructor builds an RMI service URL from the local host address on port
 * 1089, connects, and creates a typed proxy for the MBean named by OBJECTNAME. Every later
 * operation goes through that proxy after checking that the connection and the proxy were set. Any
 * failure while connecting or during a remote call is rethrown as AgentServiceException, which
 * carries only the original message.
 */
package org.fusesource.web.console.server;

import com.iona.fuse.osgi.OsgiCommandsMBean;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fusesource.web.console.client.common.AgentServiceException;
import org.fusesource.web.console.client.common.OsgiBundle;

public class OsgiUtil {

    private static final Log LOG = LogFactory.getLog(OsgiUtil.class);
    private static final String OBJECTNAME = "OSGI:name=FUSE OsgiCommands";

    private String jmxRmiStr;
    private JMXServiceURL jmxUrl;
    private JMXConnector jmxConnector;
    private MBeanServerConnection mbsc;
    private OsgiCommandsMBean osgi;

    /**
     * Connects eagerly, so constructing an instance waits on the remote server and fails with
     * AgentServiceException if it cannot be reached.
     */
    public OsgiUtil() throws AgentServiceException {
        try {
            jmxRmiStr = "service:jmx:rmi:///jndi/rmi://"
                            + InetAddress.getLocalHost().getHostAddress()
                            + ":1089/jmxosgi";
        } catch (UnknownHostException e) {
            // Used when the local host address cannot be resolved, so a connection is still
            // attempted.
            jmxRmiStr = "service:jmx:rmi:///jndi/rmi://localhost:1089/jmxosgi";
        }
        LOG.info("OSGI JMX Server URL : " + jmxRmiStr);
        try {
            jmxUrl = new JMXServiceURL(jmxRmiStr);
            jmxConnector = JMXConnectorFactory.connect(jmxUrl);
            mbsc = jmxConnector.getMBeanServerConnection();
            ObjectName objectName = new ObjectName(OBJECTNAME);
            // The final true makes the proxy also implement NotificationEmitter, so listeners
            // could be registered through it.
            osgi = MBeanServerInvocationHandler
                            .newProxyInstance(mbsc, objectName,
                                            OsgiCommandsMBean.class, true);
            LOG.info("OSGI JMX Connection created");
        } catch (Exception e) {
            throw new AgentServiceException(e.getMessage());
        }
    }

    /**
     * Builds one OsgiBundle for each ObjectName the MBean returns by copying that name's key
     * properties. The array has the same length as the returned names, and a null name leaves null
     * at the same index.
     */
    public OsgiBundle[] listOsgiBundles() throws AgentServiceException {
        if (mbsc == null) {
            throw new AgentServiceException(
                            "Mbean Server Connection not initialized");
        }
        if (osgi == null) {
            throw new AgentServiceException(
                            "Encountered problem creating OSGI proxy instance");
        }
        OsgiBundle[] bundles = null;
        try {
            ObjectName[] objectNames = osgi.getBundles();
            Hashtable props;
            int size = objectNames.length;
            bundles = new OsgiBundle[size];
            for (int i = 0; i < size; i++) {
                if (objectNames[i] != null) {
                    // Each bundle attribute travels as a key property of its ObjectName; a missing
                    // key leaves that field null.
                    props = objectNames[i].getKeyPropertyList();
                    bundles[i] = new OsgiBundle();
                    bundles[i].setId((String) props.get("id"));
                    bundles[i].setLastModified((String) props.get("lastModified"));
                    bundles[i].setLocation((String) props.get("location"));
                    bundles[i].setState((String) props.get("state"));
                    bundles[i].setName((String) props.get("name"));
                    bundles[i].setVersion((String) props.get("version"));
                    bundles[i].setActivator((String) props.get("activator"));
                    bundles[i].setCategory((String) props.get("category"));
                    bundles[i].setCopyright((String) props.get("copyright"));
                    bundles[i].setDescription((String) props.get("description"));
                    bundles[i].setManifest_version((String) props.get("manifest_version"));
                    bundles[i].setVendor((String) props.get("vendor"));
                    bundles[i].setExport_package((String) props.get("export_package"));
                }
            }
        } catch (Exception e) {
            throw new AgentServiceException(e.getMessage());
        }
        return bundles;
    }

    /**
     * Hands the location string to the MBean unchanged.
     */
    public void installBundle(String url) throws AgentServiceException {
        if (mbsc == null) {
            throw new AgentServiceException(
                            "Mbean Server Connection not initialized");
        }
        try {
            osgi.install(url);
        } catch (Exception e) {
            throw new AgentServiceException(e.getMessage());
        }
    }

    /**
     * Takes the numeric bundle id, while listOsgiBundles reports ids as strings.
     */
    public void unInstallBundle(long id) throws AgentServiceException {
        if (mbsc == null) {
            throw new AgentServiceException(
                            "Mbean Server Connection not initialized");
        }
        if (osgi == null) {
            throw new AgentServiceException(
                            "Encountered problem creating OSGI proxy instance");
        }
        try {
            osgi.unInstall(id);
        } catch (Exception e) {
            throw new AgentServiceException(e.getMessage());
        }
    }

    public void startBundle(long id) throws AgentServiceException {
        if (mbsc == null) {
            throw new AgentServiceException(
                            "Mbean Server Connection not initialized");
        }
        if (osgi == null) {
            throw new AgentServiceException(
                            "Encountered problem creating OSGI proxy instance");
        }
        try {
            osgi.startBundle(id);
        } catch (Exception e) {
            throw new AgentServiceException(e.getMessage());
        }
    }

    public void stopBundle(long id) throws AgentServiceException {
        if (mbsc == null) {
            throw new AgentServiceException(
                            "Mbean Server Connection not initialized");
        }
        if (osgi == null) {
            throw new AgentServiceException(
                            "Encountered problem creating OSGI proxy instance");
        }
        try {
            osgi.stopBundle(id);
        } catch (Exception e) {
            throw new AgentServiceException(e.getMessage());
        }
    }

}
