/*
 * Strips double quotes, in place, from the string fields of an OsgiBundle, passing each field
 * through removeQuote in turn.
 */
package org.fusesource.web.console.client.common.util;

import org.fusesource.web.console.client.common.OsgiBundle;

public class UtilFunctions {
    public static String removeQuote(String headerData) {
        // Each quote becomes a space before trimming, so "1.0" yields 1.0, but an inner quote
        // leaves a space behind: a"b yields a b.
        return headerData.replace('"', ' ').trim();
    }

    public static void removeOsgiHeaderQuotes(OsgiBundle osgiBundle) {
        // Calls removeQuote on thirteen fields; a null field throws NullPointerException partway
        // through, and the fields before it stay changed.
        osgiBundle.setId(removeQuote(osgiBundle.getId()));
        osgiBundle.setLastModified(removeQuote(osgiBundle.getLastModified()));
        osgiBundle.setLocation(removeQuote(osgiBundle.getLocation()));
        osgiBundle.setState(removeQuote(osgiBundle.getState()));
        osgiBundle.setName(removeQuote(osgiBundle.getName()));
        osgiBundle.setVersion(removeQuote(osgiBundle.getVersion()));
        osgiBundle.setActivator(removeQuote(osgiBundle.getActivator()));
        osgiBundle.setCategory(removeQuote(osgiBundle.getCategory()));
        osgiBundle.setCopyright(removeQuote(osgiBundle.getCopyright()));
        osgiBundle.setDescription(removeQuote(osgiBundle.getDescription()));
        osgiBundle.setManifest_version(removeQuote(osgiBundle.getManifest_version()));
        osgiBundle.setVendor(removeQuote(osgiBundle.getVendor()));
        osgiBundle.setExport_package(removeQuote(osgiBundle.getExport_package()));

    }

}
