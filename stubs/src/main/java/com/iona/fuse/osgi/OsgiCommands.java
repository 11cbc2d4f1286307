/*
 * Serves the console's bundle commands from an embedded framework's BundleContext: getBundles
 * lists each bundle as an OSGI-domain ObjectName with quoted id, timestamp, location, state and
 * header values. The other commands find a bundle by id and throw IllegalArgumentException for an
 * unknown id.
 */
package com.iona.fuse.osgi;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.management.ObjectName;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the OSGi container's commands MBean: hands each command to the bundles of an
 * embedded framework. Each bundle is listed as an ObjectName whose key properties hold its id,
 * state and manifest headers, quoted, and empty where a header is missing.
 */
public class OsgiCommands implements OsgiCommandsMBean {
    private static final String[] STATES = {"UNINSTALLED", "INSTALLED", "RESOLVED", "STARTING", "STOPPING",
            "ACTIVE"};
    private static final String[][] HEADERS = {{"name", "Bundle-Name"}, {"version", "Bundle-Version"},
            {"activator", "Bundle-Activator"}, {"category", "Bundle-Category"}, {"copyright", "Bundle-Copyright"},
            {"description", "Bundle-Description"}, {"manifest_version", "Bundle-ManifestVersion"},
            {"vendor", "Bundle-Vendor"}, {"export_package", "Export-Package"}};

    private final BundleContext context;

    public OsgiCommands(BundleContext context) {
        this.context = context;
    }

    public ObjectName[] getBundles() throws Exception {
        Bundle[] bundles = context.getBundles();
        ObjectName[] answer = new ObjectName[bundles.length];
        for (int i = 0; i < bundles.length; i++) {
            Bundle bundle = bundles[i];
            Hashtable<String, String> properties = new Hashtable<String, String>();
            properties.put("id", ObjectName.quote(String.valueOf(bundle.getBundleId())));
            properties.put("lastModified", ObjectName.quote(String.valueOf(bundle.getLastModified())));
            properties.put("location", ObjectName.quote(bundle.getLocation()));
            // Bundle states are single bits: UNINSTALLED is 1, INSTALLED 2, and so on up to ACTIVE 32.
            properties.put("state", ObjectName.quote(STATES[Integer.numberOfTrailingZeros(bundle.getState())]));
            Dictionary<String, String> headers = bundle.getHeaders();
            for (String[] header : HEADERS) {
                String value = headers.get(header[1]);
                properties.put(header[0], ObjectName.quote(value == null ? "" : value));
            }
            answer[i] = new ObjectName("OSGI", properties);
        }
        return answer;
    }

    public void install(String url) throws Exception {
        context.installBundle(url);
    }

    public void startBundle(long id) throws Exception {
        getBundle(id).start();
    }

    public void stopBundle(long id) throws Exception {
        getBundle(id).stop();
    }

    public void unInstall(long id) throws Exception {
        getBundle(id).uninstall();
    }

    protected Bundle getBundle(long id) {
        Bundle bundle = context.getBundle(id);
        if (bundle == null) {
            throw new IllegalArgumentException("No bundle with id " + id);
        }
        return bundle;
    }
}
