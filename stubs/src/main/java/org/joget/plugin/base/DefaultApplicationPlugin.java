/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.plugin.base;

import java.util.Map;

public abstract class DefaultApplicationPlugin extends ExtDefaultPlugin {

    public abstract Object execute(Map props);
}
