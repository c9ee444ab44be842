/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.plugin.base;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtDefaultPlugin {

    private Map<String, Object> properties = new HashMap<String, Object>();

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** The property as text, "" when unset. */
    public String getPropertyString(String name) {
        Object value = properties.get(name);
        return value != null ? value.toString() : "";
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = new HashMap<String, Object>(properties);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public abstract String getName();

    public abstract String getVersion();

    public abstract String getDescription();

    public abstract String getLabel();

    public abstract String getClassName();

    public abstract String getPropertyOptions();
}
