/*
 * Decides whether the current user may see a userview element by matching the role codes on that
 * user's signup records against the semicolon-separated allowedGroupIds property, with an optional
 * shortcut for platform administrators. Through webService it also writes a JSON list of every
 * role code, which getRole reads as one comma-joined string. Both paths fetch the setupDataSource
 * bean on each call and keep no state between requests beyond the configured plugin properties.
 */
package id.co.valroza.asc.maintenance.plugin;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.apps.form.model.FormPermission;
import org.joget.apps.userview.model.UserviewPermission;
import org.joget.commons.util.LogUtil;
import org.joget.plugin.base.PluginWebSupport;
import org.joget.workflow.util.WorkflowUtil;
import org.json.JSONArray;
import org.json.JSONException;

public class DcmUserViewPermission extends UserviewPermission implements PluginWebSupport, FormPermission {

    /**
     * The same text is returned as name, description and label, so changing it changes all three.
     */
    String plugin_name = "ASC - Digital Checklist Maintenance - Userview Permission";

    private final String pluginClassName = getClass().getName();

    /**
     * The administrator check runs before any database access, so an administrator is admitted
     * even when the database cannot be reached. Any SQLException is logged and leaves the result
     * false, which denies access.
     */
    public boolean isAuthorize() {
        boolean isAuthorized = false;
        String allowAdminJoget = getPropertyString("allowAdminJoget");
        String currentUser = WorkflowUtil.getCurrentUsername();
        StringTokenizer strToken = new StringTokenizer(getPropertyString("allowedGroupIds"), ";");

        if (allowAdminJoget != null && allowAdminJoget.equals("yes")) {
            if (WorkflowUtil.isCurrentUserInRole("ROLE_ADMIN")) {
                return true;
            }
        }
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        // The LEFT JOIN keeps a signup row whose role id has no match. Its role column is then
        // null and never equals a token. A username with several signup rows yields one role per
        // row.
        String query = " SELECT sgn.c_username, role.c_autocode AS role FROM app_fd_dca_mstr_signup sgn LEFT JOIN app_fd_dca_mstr_role role ON sgn.c_role = role.id WHERE sgn.c_username = ? ";
        List<String> listRoleUser = new ArrayList<>();
        try (Connection con = ds.getConnection();
             PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, currentUser);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    listRoleUser.add(rs.getString("role"));
                }
            }
            // Every token is compared with every role, and the loop does not stop on a match, so
            // one equal pair is enough. For example, allowedGroupIds "ADM;TECH" and a user role
            // "TECH" give true. The comparison is case-sensitive and tokens are not trimmed.
            while (strToken.hasMoreTokens()) {
                String groupId = strToken.nextElement().toString();
                for (String role : listRoleUser) {
                    if (groupId.equals(role)) {
                        isAuthorized = true;
                    }
                }
            }
        } catch (SQLException e) {
            LogUtil.info(DcmUserViewPermission.class.getName(), "Error : " + e.getMessage());
        }
        return isAuthorized;
    }

    @Override
    public String getName() {
        return plugin_name;
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String getDescription() {
        return plugin_name;
    }

    @Override
    public void webService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        JSONArray jsonArray = new JSONArray();
        String roleName = getRole();
        LogUtil.info(this.getClass().getName(), "Cek Log" + roleName);
        // Label and value come from the same string, so each option's label equals its value.
        // "A,B" produces [{"label":"A","value":"A"},{"label":"B","value":"B"}]. An empty string is
        // forced to an empty array because split would return one empty element. The loop is
        // bounded by value, so the extra element in label is never read.
        String[] label = roleName.split(",");
        String[] value = roleName.isEmpty() ? new String[0] : roleName.split(",");
        for (int i = 0; i < value.length; i++) {
            Map<String, String> role = new HashMap<String, String>();
            role.put("label", label[i]);
            role.put("value", value[i]);
            jsonArray.put(role);
        }
        try {
            jsonArray.write(response.getWriter());
        } catch (JSONException ex) {
            LogUtil.info(DcmUserViewPermission.class.getName(), "Error : " + ex.getMessage());

        }
    }

    private String getRole() {
        String role = "";
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        // GROUP_CONCAT folds all role codes into a single row, so the loop keeps that one value.
        // On an empty table it yields NULL, which the return turns into "".
        String query = "SELECT GROUP_CONCAT(c_autocode SEPARATOR ',') as c_role_name from app_fd_dca_mstr_role ";
        try (Connection con = ds.getConnection();
             PreparedStatement ps = con.prepareStatement(query)) {
            // Failures in the query and in opening the connection are both logged and leave role
            // as "". In that case webService writes an empty array.
            try {
                ResultSet result = ps.executeQuery();
                LogUtil.info(this.getClass().getName(), "Cek query" + query);

                while (result.next()) {
                    role = result.getString("c_role_name");
                }
            } catch (SQLException e) {
                LogUtil.error(this.getClass().getName(), e, "Error message di sini : " + e.getMessage());
            }
        } catch (SQLException e) {
            LogUtil.error(this.getClass().getName(), e, "Error message di sini : " + e.getMessage());
        }
        return role != null ? role : "";
    }

    @Override
    public String getLabel() {
        return plugin_name;
    }

    @Override
    public String getClassName() {
        return pluginClassName;
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(pluginClassName, "/properties/UserViewPermission.json");
    }
}
