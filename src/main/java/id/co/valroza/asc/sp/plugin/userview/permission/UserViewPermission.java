/*
 * Acts as a Joget userview and form permission plugin that decides access from the current user's
 * roles and serves role options over the web. isAuthorize grants access straight away when the
 * allowAdminJoget property is "yes" and the user holds ROLE_ADMIN. Otherwise it loads the user's
 * roles from the user and user-role tables through the setupDataSource bean, and grants access if
 * any semicolon-separated id in allowedGroupIds equals one of them. webService calls getRole for
 * every role name and writes them as a JSON array of label/value pairs.
 */
package id.co.valroza.asc.sp.plugin.userview.permission;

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
     * The one string serves as the plugin's name, description and label.
     */
    private final String pluginName = "ASC - Smart Patrol - User View Permission";
    /**
     * Taken from the runtime class, so getClassName and the resource lookup follow a subclass.
     */
    private final String pluginClassName = this.getClass().getName();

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
        return pluginClassName;
    }

    @Override
    public String getPropertyOptions() {
        // The property form definition comes from a JSON resource packaged with the plugin and is
        // located through the class name.
        return AppUtil.readPluginResource(getClassName(), "/properties/UserViewPermission.json");
    }

    @Override
    public boolean isAuthorize() {
        // Starting false means a SQL failure or no matching role denies access.
        boolean isAuthorized = false;

        String allowAdminJoget = getPropertyString("allowAdminJoget");
        String currentUser = WorkflowUtil.getCurrentUsername();
        // Ids are separated by ";" and empty tokens are skipped, so "guard;;supervisor" yields two
        // candidates.
        StringTokenizer strToken = new StringTokenizer(getPropertyString("allowedGroupIds"), ";");

        // The shortcut needs the exact value "yes", and a ROLE_ADMIN user without it still goes
        // through the role lookup below.
        if (allowAdminJoget != null && allowAdminJoget.equals("yes")
                && WorkflowUtil.isCurrentUserInRole("ROLE_ADMIN")) {
            isAuthorized = true;
        } else {
            DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
            // User rows link to role rows through b.c_parent_id = a.id, and the GROUP BY lists
            // each role at most once.
            String query = "SELECT a.c_role AS role\n"
                    + "FROM app_fd_sp_mst_user_role a\n"
                    + "         inner join app_fd_sp_mst_user b on a.id= b.c_parent_id\n"
                    + "where b.c_username = ?\n"
                    + "group by a.c_role";
            List<String> listRoleUser = new ArrayList<>();
            try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(query)) {
                // The username is bound as a parameter rather than concatenated into the SQL.
                ps.setString(1, currentUser);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        listRoleUser.add(rs.getString("role"));
                    }

                }
                // Authorized when any allowed group id matches one of the user's roles
                while (strToken.hasMoreTokens()) {
                    String groupId = (String) strToken.nextElement();

                    for (String role : listRoleUser) {
                        // The match is exact and case-sensitive, and the loops keep scanning after
                        // a match without changing the result.
                        if (groupId.equals(role)) {
                            isAuthorized = true;
                        }
                    }

                }
            } catch (SQLException sqlEx) {
                // The error is only logged, and the method then returns the default false.
                LogUtil.info(UserViewPermission.class.getName(), "Error : " + sqlEx.getMessage());
            }
        }
        return isAuthorized;

    }

    @Override
    public void webService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        JSONArray jsonArray = new JSONArray();

        String roleName = this.getRole();
        // Labels are built from the same joined string as the values, and commas are kept, so both
        // arrays split to the same length and index i pairs them. For example, "Shift
        // Leader,Guard" gives labels "shift_leader", "guard" with values "Shift Leader", "Guard".
        // No roles give no options.
        String roleLabel = roleName.replace(" ", "_").toLowerCase();
        String[] roleLabels = roleLabel.split(",");
        // Splitting "" would give one empty element, so this guard keeps an empty role list from
        // producing a blank option.
        String[] roleValues = roleName.isEmpty() ? new String[0] : roleName.split(",");

        for (int i = 0; i < roleValues.length; i++) {
            // Each option is a map holding label and value keys, which JSONArray.put stores as a
            // JSON object.
            Map<String, String> roleMap = new HashMap<>();
            roleMap.put("label", roleLabels[i]);
            roleMap.put("value", roleValues[i]);
            jsonArray.put(roleMap);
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
        // All role names joined into one comma-separated value
        String query = "select GROUP_CONCAT(c_role_name SEPARATOR ',') as c_role_name from app_fd_sp_mst_role";

        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query)) {
            try {

                ResultSet result = ps.executeQuery();

                // The aggregate query returns a single row, so role holds that one concatenated
                // value.
                while (result.next()) {
                    role = result.getString("c_role_name");
                }

            } catch (SQLException e) {
                LogUtil.error(this.getClass().getName(), e, "Error message di sini : " + e.getMessage());
            }
        } catch (SQLException sqlEx) {
            LogUtil.error(this.getClass().getName(), sqlEx, "Error message di sini : " + sqlEx.getMessage());
        }
        // GROUP_CONCAT gives NULL when the role table is empty, and this maps it to "", as it does
        // after a SQL error.
        return role != null ? role : "";
    }

}
