/*
 * Checks, for every class named in ActivatorTest.PLUGINS, that the property names its
 * getPropertyOptions JSON offers are exactly the names recorded for it in READS. The static block
 * fills READS when the class loads, before the test runs. The test then starts the host through
 * Host.context() and fetches each plugin from the registry by class name, so READS and PLUGINS
 * have to be kept in step whenever a plugin or a property is added.
 */
package id.co.valroza.asc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joget.plugin.base.ExtDefaultPlugin;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class PropertyOptionsTest {

    /**
     * Fully qualified class name to the property names that class reads; an empty set means the
     * plugin must offer no properties.
     */
    static final Map<String, Set<String>> READS = new HashMap<>();

    /**
     * A second call for the same class replaces the earlier set.
     */
    static void reads(String className, String... properties) {
        READS.put(className, new HashSet<>(Arrays.asList(properties)));
    }

    static {
        reads("id.co.valroza.asc.ImportDepartmentData", "formDefId", "fieldId");
        reads("id.co.valroza.asc.ImportUserData", "formDefId", "fieldId");
        reads("id.co.valroza.asc.UpdateInterval", "name", "value");
        reads("id.co.valroza.asc.SLAAuditTrail", "processId");
        reads("id.co.valroza.asc.SLADuration");
        reads("id.co.valroza.asc.cmts.plugin.SchedulerEmailNotification", "cc", "bcc", "joget_host", "sendToAdminOnly");
        reads("id.co.valroza.asc.cmts.plugin.MandatorySubmit");
        reads("id.co.valroza.asc.cmts.plugin.Permission", "allowedPosition", "allowAdminJoget", "allowOthers");
        reads("id.co.valroza.asc.digitization.plugin.form.validator.NoEquipmentValidator", "message", "document");
        reads("id.co.valroza.asc.digitization.plugin.userview.permission.UserViewPermission", "allowAdminJoget", "allowedGroupIds");
        reads("id.co.valroza.asc.maintenance.plugin.ApiElement");
        reads("id.co.valroza.asc.maintenance.plugin.DcmUserViewPermission", "allowAdminJoget", "allowedGroupIds");
        reads("id.co.valroza.asc.maintenance.plugin.DepartmentUserViewPermission", "allowAdminJoget", "allowedGroupIds");
        reads("id.co.valroza.asc.sp.plugin.form.validator.ImportDataValidator", "mandatory");
        reads("id.co.valroza.asc.sp.plugin.form.validator.NIKValidator", "mandatory", "message");
        reads("id.co.valroza.asc.sp.plugin.form.validator.PasswordValidator", "mandatory", "message");
        reads("id.co.valroza.asc.sp.plugin.userview.permission.UserViewPermission", "allowAdminJoget", "allowedGroupIds");
        reads("id.co.valroza.asc.wms.plugin.CheckValidateMaterial");
    }

    @Test
    void everyPluginOffersExactlyThePropertiesThatItReads() throws Exception {
        BundleContext context = Host.context();
        // Catches a count mismatch; a listed class without an entry fails later, since READS.get
        // then gives null and no set of names equals null.
        assertEquals(ActivatorTest.PLUGINS.length, READS.size());
        for (String className : ActivatorTest.PLUGINS) {
            ExtDefaultPlugin plugin = (ExtDefaultPlugin) context.getService(context.getServiceReference(className));
            String options = plugin.getPropertyOptions();
            Set<String> names = new HashSet<>();
            // Null or empty options leave names empty, which passes only for classes recorded with
            // no properties.
            if (options != null && !options.isEmpty()) {
                // Any "@@" left in the text fails the test, with the class and the whole text in
                // the message.
                assertFalse(options.contains("@@"), className + " " + options);
                // The text must be a JSON array of pages, each with a non-empty title and a
                // properties array whose entries have a name; a missing key throws and fails the
                // test.
                JSONArray pages = new JSONArray(options);
                for (int i = 0; i < pages.length(); i++) {
                    assertTrue(pages.getJSONObject(i).getString("title").length() > 0, className);
                    JSONArray properties = pages.getJSONObject(i).getJSONArray("properties");
                    for (int j = 0; j < properties.length(); j++) {
                        // Names from all pages go into one set, so order and repeats across pages
                        // do not matter.
                        names.add(properties.getJSONObject(j).getString("name"));
                    }
                }
            }
            // Set equality: a property offered but not read, or read but not offered, fails for
            // that class.
            assertEquals(READS.get(className), names, className);
        }
    }
}
