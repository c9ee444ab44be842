/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.api.model;

import java.util.Map;

import org.joget.plugin.base.ExtDefaultPlugin;

/** An API plugin: its operations are the methods marked with Operation. */
public abstract class ApiPluginAbstract extends ExtDefaultPlugin {

    public abstract String getIcon();

    public abstract String getTag();

    public abstract Map<String, ApiDefinition> getDefinitions();
}
