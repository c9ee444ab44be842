/* Stand-in for the Joget platform: the host that starts the plugin bundle and calls a plugin. */
package host;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class HostRunner {

    /** Starts an OSGi framework on temporary storage and returns its context. */
    public static BundleContext startFramework() throws Exception {
        File storage = Files.createTempDirectory("felix").toFile();
        storage.deleteOnExit();
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        return framework.getBundleContext();
    }
}
