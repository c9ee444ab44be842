/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.model;

import org.joget.plugin.base.ExtDefaultPlugin;

public abstract class FormBinder extends ExtDefaultPlugin {
}
