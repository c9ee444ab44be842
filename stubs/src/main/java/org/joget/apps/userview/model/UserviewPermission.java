/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.userview.model;

import org.joget.plugin.base.ExtDefaultPlugin;

public abstract class UserviewPermission extends ExtDefaultPlugin {

    public abstract boolean isAuthorize();
}
