/*
 * Drives the OSGi bundle calls of the local agent service, first with no container and then
 * against an OsgiContainer opened for the test. The test writes a jar that holds only a bundle
 * manifest, installs it by URI, and follows it through start, stop and uninstall. After each step
 * it reads the bundle back by location through find. The container is stopped in finally, so a
 * failed step leaves no container running.
 */
package org.fusesource.web.console.server;

import com.iona.fuse.osgi.OsgiContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.fusesource.web.console.client.common.AgentServiceException;
import org.fusesource.web.console.client.common.OsgiBundle;
import org.fusesource.web.console.client.common.util.UtilFunctions;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Drives the OSGi bundle calls of the agent service against the container stand-in.
 */
public class OsgiBundlesTest {
    private LocalAgentServiceImpl service = new LocalAgentServiceImpl();

    /**
     * Strips the header quotes from every listed bundle before comparing locations, so the fields
     * read afterwards are unquoted. Returns null when no bundle has the location, which is how
     * uninstalling is checked.
     */
    private OsgiBundle find(String location) throws Exception {
        for (OsgiBundle bundle : service.listOsgiBundle()) {
            UtilFunctions.removeOsgiHeaderQuotes(bundle);
            if (bundle.getLocation().equals(location)) {
                return bundle;
            }
        }
        return null;
    }

    @Test
    public void bundleLifecycle() throws Exception {
        try {
            // Before any container exists, listing must fail with an AgentServiceException that
            // has a message.
            service.listOsgiBundle();
            fail("listed bundles with no container");
        } catch (AgentServiceException e) {
            assertNotNull(e.getMessage());
        }

        // Manifest-Version must be set, or the jar manifest writes no attributes.
        // Bundle-ManifestVersion 2 marks the jar as a bundle with a symbolic name.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", "console.test");
        manifest.getMainAttributes().putValue("Bundle-Name", "Console Test");
        manifest.getMainAttributes().putValue("Bundle-Version", "1.2.0");
        manifest.getMainAttributes().putValue("Export-Package", "console.test");
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        File jar = new File("target/console-test-bundle.jar");
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        String location = jar.toURI().toString();

        OsgiContainer container = new OsgiContainer();
        try {
            service.installOsgiBundle(location);
            OsgiBundle bundle = find(location);
            assertEquals("Console Test", bundle.getName());
            assertEquals("1.2.0", bundle.getVersion());
            assertEquals("console.test", bundle.getExport_package());
            // No Bundle-Vendor header was written, and the vendor reads back as an empty string
            // rather than null.
            assertEquals("", bundle.getVendor());
            assertEquals("INSTALLED", bundle.getState());

            // The id comes back as a string and is parsed for the calls that take a long.
            long id = Long.parseLong(bundle.getId());
            service.startOsgiBundle(id);
            // Each lifecycle call changes the state at once: ACTIVE after start, RESOLVED after
            // stop, and gone from the list after uninstall.
            assertEquals("ACTIVE", find(location).getState());
            service.stopOsgiBundle(id);
            assertEquals("RESOLVED", find(location).getState());
            service.uninstallOsgiBundle(id);
            assertNull(find(location));
        } finally {
            container.stop();
        }
    }
}
