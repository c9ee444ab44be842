/*
 * Implements a Joget permission plugin that is used both as a userview permission and as a form
 * permission. isAuthorize reads the current user's level rows from app_fd_vcm_signup and grants
 * access when any of them equals one of the semicolon-separated allowedGroupIds; an optional
 * shortcut first admits ROLE_ADMIN users. The webService call builds its role options from a
 * single comma-joined list of names that getRole reads from app_fd_vcm_mst_role. Both paths borrow
 * connections from the setupDataSource bean and log SQL failures instead of throwing.
 */
package id.co.valroza.asc.digitization.plugin.userview.permission;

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

public class UserViewPermission extends UserviewPermission implements PluginWebSupport, FormPermission {

    /**
     * Returned as the plugin's name, description and label alike.
     */
    private final String pluginName = "ASC - Smart Patrol VCM - User View Permission";
    private final String pluginClassName = getClass().getName();

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public String getVersion() {
        return "7.0.0";
    }

    @Override
    public String getDescription() {
        return pluginName;
    }

    @Override
    public String getLabel() {
        return pluginName;
    }

    @Override
    public String getClassName() {
        return this.pluginClassName;
    }

    @Override
    public String getPropertyOptions() {
        // The property form defined here supplies allowAdminJoget and allowedGroupIds, which
        // isAuthorize reads.
        return AppUtil.readPluginResource(pluginClassName, "/properties/UserViewPermission.json");
    }

    @Override
    public boolean isAuthorize() {
        boolean isAuthorized = false;
        String allowAdminJoget = getPropertyString("allowAdminJoget");
        String currentUser = WorkflowUtil.getCurrentUsername();
        // Tokens are not trimmed, so "1; 3" yields " 3", which never equals a role of "3". An
        // empty setting yields no tokens and therefore denies everyone who is not let through by
        // the admin shortcut.
        StringTokenizer strToken = new StringTokenizer(getPropertyString("allowedGroupIds"), ";");

        // Only the exact value "yes" enables this shortcut, and it returns before any database
        // work.
        if (allowAdminJoget != null && allowAdminJoget.equals("yes") && WorkflowUtil.isCurrentUserInRole("ROLE_ADMIN")) {
            return true;
        }
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        String query = "SELECT c_level AS role\n"
                + "FROM app_fd_vcm_signup\n"
                + "where c_username = ? ";

        List<String> listRoleUser = new ArrayList<>();
        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query);) {

            // A user with several signup rows contributes every row's level. With "1;3" configured
            // and levels ["3"], the check passes.
            ps.setString(1, currentUser);
            try (ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {
                    listRoleUser.add(rs.getString("role"));
                }
            }

            // Authorized when any of the user's roles matches a configured group id
            while (strToken.hasMoreTokens()) {
                String groupId = (String) strToken.nextElement();
                for (String role : listRoleUser) {
                    if (groupId.equals(role)) {
                        isAuthorized = true;
                    }
                }

            }

        } catch (SQLException e) {
            // Any SQL failure skips the matching loop, so the result stays false and access is
            // denied.
            LogUtil.info(UserViewPermission.class.getName(), "Error : " + e.getMessage());
        }
        return isAuthorized;
    }

    // Writes the available roles as a JSON array of label/value options
    @Override
    public void webService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        JSONArray jsonArray = new JSONArray();
        String roleName = getRole();
        // Label and value come from the same comma list, and replacing spaces never adds or
        // removes commas, so both arrays have the same length. "Site Admin,Guard" gives values
        // "Site Admin", "Guard" and labels "site_admin", "guard". No roles give no options.
        String roleLabel = roleName.replace(" ", "_").toLowerCase();
        String[] label = roleLabel.split(",");
        // Splitting an empty string would yield one empty element, so without this check an empty
        // option would be emitted.
        String[] value = roleName.isEmpty() ? new String[0] : roleName.split(",");

        for (int i = 0; i < value.length; i++) {
            Map<String, String> role = new HashMap<>();
            role.put("label", label[i]);
            role.put("value", value[i]);
            jsonArray.put(role);
        }
        try {
            jsonArray.write(response.getWriter());
        } catch (JSONException ex) {
            LogUtil.info(UserViewPermission.class.getName(), "Error : " + ex.getMessage());
        }
         
    }

    private String getRole() {
        String role = "";
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        // GROUP_CONCAT returns a single row, and its value is NULL when the table has no rows.
        String query = "select GROUP_CONCAT(c_role_name SEPARATOR ',') as c_role_name from app_fd_vcm_mst_role";
        try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(query);) {
            try {
                ResultSet result = ps.executeQuery();
                
                while (result.next()) {
                    
                    // Only one aggregate row is expected, so the loop keeps the last value it
                    // reads.
                    role = result.getString("c_role_name");

                }
            } catch (SQLException sqlEx) {
                LogUtil.error(getClass().getName(), sqlEx, "Error message di sini : " + sqlEx.getMessage());
            }
        } catch (SQLException e) {
            // When the connection or statement fails, the role stays "", so webService writes an
            // empty JSON array.
            LogUtil.error(getClass().getName(), e, "Error message di sini : " + e.getMessage());
        }
        // This turns the NULL from an empty table into "", which webService relies on for its
        // isEmpty check.
        return role != null ? role : "";

    }

}
