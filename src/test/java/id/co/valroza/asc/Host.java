/*
 * Starts one OSGi framework for the whole test run, runs the Activator's start on it and hands
 * tests the registered plugin objects, then drives them as a form or userview would: validators on
 * a made-up form, permissions after a sign-in. The started BundleContext is the only shared state,
 * and plugin() and authorized() reach it through context(), so the first of them starts
 * everything. The SQL helpers read and write rows through the setupDataSource bean, each call on a
 * connection of its own, so tests can seed the tables the plugins query.
 */
package id.co.valroza.asc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.joget.apps.app.model.AppDefinition;
import org.joget.apps.app.service.AppUtil;
import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.model.FormValidator;
import org.joget.apps.userview.model.UserviewPermission;
import org.joget.workflow.util.WorkflowUtil;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import host.HostRunner;

/** The plugins as the platform holds them after the Activator's start, and rows for the tests. */
final class Host {

    /**
     * Null until the first context() call; after that, the same context serves every test in this
     * JVM.
     */
    private static BundleContext context;

    /**
     * Synchronized, so two threads calling at once cannot both see null, start two frameworks and
     * run the Activator's start twice.
     */
    static synchronized BundleContext context() throws Exception {
        if (context == null) {
            context = HostRunner.startFramework();
            new Activator().start(context);
            // Set in the same one-time block, so later calls find app id asc, version 1, as the
            // current app definition.
            AppUtil.setCurrentAppDefinition(new AppDefinition("asc", 1L));
        }
        return context;
    }

    /**
     * Looks the service up under the class's name, so a plugin is found only if it was registered
     * under that name; type.cast throws if the service is of another class.
     */
    static <T> T plugin(Class<T> type) throws Exception {
        ServiceReference<?> reference = context().getServiceReference(type.getName());
        return type.cast(context().getService(reference));
    }

    /** Validates the field elementId of a form of ids and values; gives the result and the errors. */
    static String validate(FormValidator validator, String elementId, String... idsAndValues) {
        FormData formData = new FormData();
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            // Pairs are id then value; a repeated id keeps its first position but takes the later
            // value, and an odd count throws on the missing last value.
            fields.put(idsAndValues[i], idsAndValues[i + 1]);
        }
        Element element = HostRunner.form(formData, fields, elementId);
        // Read back from the request parameters rather than from idsAndValues; it is null when
        // elementId was not among them, and the validator then gets an empty array.
        String value = formData.getRequestParameter(elementId);
        boolean valid = validator.validate(element, formData, value != null ? new String[] {value} : new String[0]);
        // Gives for instance "false {no=Nomor sudah dipakai}": the boolean, a space and the errors
        // map as text.
        return valid + " " + formData.getFormErrors();
    }

    /** Whether the permission, with these properties in turn, lets the user in; role may be null. */
    static boolean authorized(Class<? extends UserviewPermission> type, String user, String role, String... namesAndValues) throws Exception {
        UserviewPermission permission = plugin(type);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            permission.setProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        // A null role signs the user in with no roles; the properties are already set by the time
        // isAuthorize runs.
        WorkflowUtil.signIn(user, role != null ? new String[] {role} : new String[0]);
        return permission.isAuthorize();
    }

    /** Runs one statement with its values as parameters. */
    static void sql(String statement, Object... values) throws Exception {
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters count from 1, hence i + 1.
                ps.setObject(i + 1, values[i]);
            }
            ps.execute();
        }
    }

    /** Inserts one row: columns and values in turn. */
    static void insert(String table, Object... columnsAndValues) throws Exception {
        List<String> columns = new ArrayList<>();
        Object[] values = new Object[columnsAndValues.length / 2];
        // An odd count of arguments throws on the missing last value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            columns.add((String) columnsAndValues[i]);
            values[i / 2] = columnsAndValues[i + 1];
        }
        // For insert("t", "id", "A", "c_no", "N-1") this runs INSERT INTO t (id,c_no) VALUES (?,?)
        // with A and N-1; the table and column names go into the text as given, and only the
        // values are bound.
        sql("INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values);
    }

    /** The first column of each row. */
    static List<String> column(String query, Object... values) throws Exception {
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        List<String> result = new ArrayList<>();
        try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(query)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each row's first column as text; a query that matches nothing gives an empty
                    // list.
                    result.add(rs.getString(1));
                }
            }
        }
        return result;
    }
}
