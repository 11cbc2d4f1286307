/*
 * GWT-serializable bean returned once per bundle by listOsgiBundle. Every field, id and
 * lastModified included, is a String, so values reach the browser already as text. The start, stop
 * and uninstall calls of AgentService take the id as a long, so id has to be parsed before it can
 * be passed to them. The class has only fields and accessors, with no logic of its own.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An OSGi bundle as the container lists it: its id, state and manifest headers, all as text.
 */
public class OsgiBundle implements IsSerializable {
    /**
     * Text form of the id that startOsgiBundle, stopOsgiBundle and uninstallOsgiBundle take as a
     * long.
     */
    private String id;
    /**
     * Text, not a number or a Date.
     */
    private String lastModified;
    private String location;
    /**
     * Held as text, so it can only be compared as a string.
     */
    private String state;
    private String name;
    private String version;
    private String activator;
    private String category;
    private String copyright;
    private String description;
    /**
     * The underscore names carry into the accessors, so bean introspection sees the properties as
     * manifest_version and export_package.
     */
    private String manifest_version;
    private String vendor;
    private String export_package;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getActivator() {
        return activator;
    }

    public void setActivator(String activator) {
        this.activator = activator;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getManifest_version() {
        return manifest_version;
    }

    public void setManifest_version(String manifest_version) {
        this.manifest_version = manifest_version;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getExport_package() {
        return export_package;
    }

    public void setExport_package(String export_package) {
        this.export_package = export_package;
    }
}
