/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.app.model;

public class AppDefinition {

    private final String id;
    private final Long version;

    public AppDefinition(String id, Long version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public Long getVersion() {
        return version;
    }
}
