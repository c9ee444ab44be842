/*
 * Checks the bundle activator inside a running framework. After start, each class name in PLUGINS
 * must resolve to a service whose object is exactly that class. After stop, none of those names
 * may resolve any more.
 */
package id.co.valroza.asc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import host.HostRunner;

class ActivatorTest {

    /**
     * Fully qualified names of the plugins expected from the activator. A listed name that start
     * does not register fails the first loop. A name registered but left out of this list goes
     * untested.
     */
    static final String[] PLUGINS = {
        "id.co.valroza.asc.ImportDepartmentData", "id.co.valroza.asc.ImportUserData",
        "id.co.valroza.asc.UpdateInterval", "id.co.valroza.asc.SLAAuditTrail", "id.co.valroza.asc.SLADuration",
        "id.co.valroza.asc.cmts.plugin.SchedulerEmailNotification", "id.co.valroza.asc.cmts.plugin.MandatorySubmit",
        "id.co.valroza.asc.cmts.plugin.Permission",
        "id.co.valroza.asc.digitization.plugin.form.validator.NoEquipmentValidator",
        "id.co.valroza.asc.digitization.plugin.userview.permission.UserViewPermission",
        "id.co.valroza.asc.maintenance.plugin.ApiElement", "id.co.valroza.asc.maintenance.plugin.DcmUserViewPermission",
        "id.co.valroza.asc.maintenance.plugin.DepartmentUserViewPermission",
        "id.co.valroza.asc.sp.plugin.form.validator.ImportDataValidator",
        "id.co.valroza.asc.sp.plugin.form.validator.NIKValidator",
        "id.co.valroza.asc.sp.plugin.form.validator.PasswordValidator",
        "id.co.valroza.asc.sp.plugin.userview.permission.UserViewPermission",
        "id.co.valroza.asc.wms.plugin.CheckValidateMaterial"};

    @Test
    void startRegistersEveryPluginUnderItsClassNameAndStopUnregistersThem() throws Exception {
        BundleContext context = HostRunner.startFramework();
        Activator activator = new Activator();
        activator.start(context);
        for (String name : PLUGINS) {
            ServiceReference<?> reference = context.getServiceReference(name);
            assertNotNull(reference, name);
            // Comparing the class name, not just null, catches a service registered under one name
            // but backed by another class.
            assertEquals(name, context.getService(reference).getClass().getName());
        }
        activator.stop(context);
        for (String name : PLUGINS) {
            assertNull(context.getServiceReference(name), name);
        }
    }
}
