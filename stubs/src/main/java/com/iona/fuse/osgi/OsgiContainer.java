/*
 * Starts an embedded Felix framework stored in a fresh temp directory, an RMI registry and JMX
 * connector bound to the local host address on port 1089, and registers the commands MBean. stop
 * shuts down the connector, registry, MBean and framework in turn. main blocks forever.
 */
package com.iona.fuse.osgi;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the OSGi container that the console manages: an embedded Apache Felix framework
 * whose commands MBean is served over JMX at service:jmx:rmi:///jndi/rmi://HOST:1089/jmxosgi, where
 * HOST is this machine's own address, listening on that address only.
 */
public class OsgiContainer {
    public static final int PORT = 1089;
    public static final String NAME = "OSGI:name=FUSE OsgiCommands";

    private final Framework framework;
    private final Registry registry;
    private final JMXConnectorServer connectorServer;

    public OsgiContainer() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
        framework = new FrameworkFactory().newFramework(config);
        framework.start();

        final InetAddress address = InetAddress.getLocalHost();
        String host = address.getHostAddress();
        System.setProperty("java.rmi.server.hostname", host);
        RMIServerSocketFactory sockets = port -> new ServerSocket(port, 0, address);
        registry = LocateRegistry.createRegistry(PORT, null, sockets);

        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        mbeanServer.registerMBean(new OsgiCommands(framework.getBundleContext()),
                new ObjectName(NAME));
        Map<String, Object> environment = new HashMap<String, Object>();
        environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets);
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + PORT + "/jmxosgi"), environment,
                mbeanServer);
        connectorServer.start();
        System.out.println("OSGi container listening at " + connectorServer.getAddress());
    }

    public void stop() throws Exception {
        connectorServer.stop();
        UnicastRemoteObject.unexportObject(registry, true);
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(NAME));
        framework.stop();
        framework.waitForStop(10000);
    }

    public static void main(String[] args) throws Exception {
        new OsgiContainer();
        Thread.currentThread().join();
    }
}
