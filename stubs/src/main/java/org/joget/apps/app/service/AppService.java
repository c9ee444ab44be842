/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.app.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.joget.apps.form.lib.TextField;
import org.joget.apps.form.model.Form;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.service.FormUtil;
import org.joget.commons.util.LogUtil;

public class AppService {

    /** Here a process is its own origin. */
    public String getOriginProcessId(String id) {
        // Returns the id unchanged, unlike Joget, which resolves a subprocess to the process that
        // started it.
        return id;
    }

    /**
     * The form formDefId with one field per c_ column of app_fd_formDefId, and the row of
     * formData's primary key loaded into formData.
     */
    public Form viewDataForm(String appId, String version, String formDefId, String saveButtonLabel,
            String submitButtonLabel, String cancelButtonLabel, FormData formData, String formUrl, String cancelUrl) {
        // Builds text fields from the table's c_ columns and ignores the app, buttons and URLs,
        // unlike Joget, which builds the stored form definition.
        Form form = new Form();
        form.setProperty(FormUtil.PROPERTY_ID, formDefId);
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        String query = "SELECT * FROM app_fd_" + formDefId + " WHERE id = ?";
        try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, formData.getPrimaryKeyValue());
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                boolean found = rs.next();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String column = meta.getColumnLabel(i);
                    if (column.startsWith("c_")) {
                        TextField field = new TextField();
                        field.setProperty(FormUtil.PROPERTY_ID, column.substring(2));
                        form.addChild(field);
                        if (found) {
                            formData.addLoadedValue(column.substring(2), rs.getString(i));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            LogUtil.error(getClass().getName(), e, "viewDataForm: " + e.getMessage());
        }
        return form;
    }
}
