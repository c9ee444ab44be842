/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.plugin.base;

import org.joget.apps.app.service.AppUtil;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class PluginManager {

    private final BundleContext context;

    public PluginManager(BundleContext context) {
        this.context = context;
    }

    public Object getBean(String name) {
        return AppUtil.getApplicationContext().getBean(name);
    }

    /** The plugin registered under this class name, null when none is. */
    public Object getPlugin(String className) {
        ServiceReference<?> reference = context.getServiceReference(className);
        return reference != null ? context.getService(reference) : null;
    }
}
