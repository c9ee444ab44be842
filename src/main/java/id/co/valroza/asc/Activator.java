/*
 * Registers eighteen plugin instances as OSGi services when the bundle starts, and unregisters
 * them when it stops. Each service is published under its class's fully qualified name with no
 * properties. start fills a fresh list of registrations and stop walks that list, so stop depends
 * on start having run on the same instance.
 */
package id.co.valroza.asc;

import java.util.ArrayList;
import java.util.Collection;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers every plugin of the bundle as a service under its class name.
 */
public class Activator implements BundleActivator {

    /**
     * Written by start and read by stop; it stays null until start runs, so stop needs start to
     * have run first.
     */
    protected Collection<ServiceRegistration> registrationList;

    public void start(BundleContext context) {
        // A new list is made on each start, so stop only sees the registrations from the latest
        // start.
        registrationList = new ArrayList<ServiceRegistration>();

        // Each call builds a new instance and registers it under that class's name; the returned
        // registration is kept so stop can withdraw exactly that service.
        registrationList.add(context.registerService(ImportDepartmentData.class.getName(), new ImportDepartmentData(), null));
        registrationList.add(context.registerService(ImportUserData.class.getName(), new ImportUserData(), null));
        registrationList.add(context.registerService(UpdateInterval.class.getName(), new UpdateInterval(), null));
        registrationList.add(context.registerService(SLAAuditTrail.class.getName(), new SLAAuditTrail(), null));
        registrationList.add(context.registerService(SLADuration.class.getName(), new SLADuration(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.cmts.plugin.SchedulerEmailNotification.class.getName(), new id.co.valroza.asc.cmts.plugin.SchedulerEmailNotification(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.cmts.plugin.MandatorySubmit.class.getName(), new id.co.valroza.asc.cmts.plugin.MandatorySubmit(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.cmts.plugin.Permission.class.getName(), new id.co.valroza.asc.cmts.plugin.Permission(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.digitization.plugin.form.validator.NoEquipmentValidator.class.getName(), new id.co.valroza.asc.digitization.plugin.form.validator.NoEquipmentValidator(), null));
        // Two classes share the simple name UserViewPermission, here and on the Smart Patrol line
        // below; their different package names keep them registered as separate services.
        registrationList.add(context.registerService(id.co.valroza.asc.digitization.plugin.userview.permission.UserViewPermission.class.getName(), new id.co.valroza.asc.digitization.plugin.userview.permission.UserViewPermission(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.maintenance.plugin.ApiElement.class.getName(), new id.co.valroza.asc.maintenance.plugin.ApiElement(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.maintenance.plugin.DcmUserViewPermission.class.getName(), new id.co.valroza.asc.maintenance.plugin.DcmUserViewPermission(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.maintenance.plugin.DepartmentUserViewPermission.class.getName(), new id.co.valroza.asc.maintenance.plugin.DepartmentUserViewPermission(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.sp.plugin.form.validator.ImportDataValidator.class.getName(), new id.co.valroza.asc.sp.plugin.form.validator.ImportDataValidator(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.sp.plugin.form.validator.NIKValidator.class.getName(), new id.co.valroza.asc.sp.plugin.form.validator.NIKValidator(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.sp.plugin.form.validator.PasswordValidator.class.getName(), new id.co.valroza.asc.sp.plugin.form.validator.PasswordValidator(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.sp.plugin.userview.permission.UserViewPermission.class.getName(), new id.co.valroza.asc.sp.plugin.userview.permission.UserViewPermission(), null));
        registrationList.add(context.registerService(id.co.valroza.asc.wms.plugin.CheckValidateMaterial.class.getName(), new id.co.valroza.asc.wms.plugin.CheckValidateMaterial(), null));
    }

    public void stop(BundleContext context) {
        // Registrations are withdrawn in the order they were made; if one unregister call throws,
        // the rest of the list is not reached.
        for (ServiceRegistration registration : registrationList) {
            registration.unregister();
        }
    }
}
