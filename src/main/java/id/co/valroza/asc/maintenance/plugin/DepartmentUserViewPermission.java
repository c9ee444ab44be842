/*
 * Decides whether the current user may see a userview element by matching the department codes
 * stored on that user's signup records against the semicolon-separated allowedGroupIds property,
 * with an optional shortcut for platform administrators. Through webService it also writes a JSON
 * list of all department codes, which getDept gathers into one comma-joined string. Each call
 * fetches the setupDataSource bean anew, and nothing is cached between requests.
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

public class DepartmentUserViewPermission extends UserviewPermission implements PluginWebSupport, FormPermission {

    /**
     * The same text is returned as name, description and label.
     */
    String plugin_name = "ASC - Digital Checklist Maintenance - Department View Permission";

    private final String pluginClassName = getClass().getName();

    /**
     * Administrators, when allowAdminJoget is "yes", return before any query runs. Otherwise a
     * SQLException is logged and the method returns false.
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
        // The selected value is the department code stored on the signup row itself, not a column
        // of the joined department table. The role.id condition excludes one fixed role. It also
        // drops signup rows with no matching role, because comparing NULL is never true. Extra
        // joined matches can repeat a department, which is harmless because only one equal pair is
        // needed.
        String query = "SELECT sgn.c_department AS department FROM app_fd_dca_mstr_signup sgn LEFT JOIN app_fd_dca_mstr_role role ON sgn.c_role = role.id LEFT JOIN app_fd_dca_mstr_role alt_role ON sgn.c_role = alt_role.c_role_name LEFT JOIN app_fd_dca_mstr_department dpt ON sgn.c_department = dpt.c_department_code WHERE sgn.c_username = ? AND role.id != '841e5ecc-e8da-47f1-a686-58924322b51b' ";
        List<String> listDepartmentUser = new ArrayList<>();
        try (Connection con = ds.getConnection();
             PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, currentUser);
            LogUtil.info(DepartmentUserViewPermission.class.getName(),"Executing query with crt.CREATEDBY = " + currentUser);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    listDepartmentUser.add(rs.getString("department"));
                }
            }
            // Each configured token is compared with each department, and any equal pair grants
            // access. For example, tokens "ENG;QA" and a user department "QA" give true. Matching
            // is exact and case-sensitive, and a null department never matches.
            while (strToken.hasMoreTokens()) {
                String groupId = strToken.nextElement().toString();
                for (String department : listDepartmentUser) {
                    if (groupId.equals(department)) {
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
        String departmentName = getDept();
        // Label and value are the same code, so "D1,D2" gives two objects, each with label equal
        // to value. An empty result becomes an empty array instead of one blank option, because
        // the loop follows value's length.
        String[] label = departmentName.split(",");
        String[] value = departmentName.isEmpty() ? new String[0] : departmentName.split(",");
        for (int i = 0; i < value.length; i++) {
            Map<String, String> department = new HashMap<String, String>();
            department.put("label", label[i]);
            department.put("value", value[i]);
            jsonArray.put(department);
        }
        try {
            jsonArray.write(response.getWriter());
        } catch (JSONException ex) {
            LogUtil.info(DcmUserViewPermission.class.getName(), "Error : " + ex.getMessage());

        }
    }

    private String getDept() {
        String department = "";
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        // GROUP_CONCAT returns one row holding every code joined by commas. On an empty table the
        // value is NULL, and the final null check converts it to "".
        String query = "SELECT GROUP_CONCAT(c_department_code SEPARATOR ',') as c_department_code from app_fd_dca_mstr_department ";
        try (Connection con = ds.getConnection();
             PreparedStatement ps = con.prepareStatement(query)) {
            // A query failure and a connection failure are each logged separately, and both leave
            // department as "", so the web service then writes an empty JSON array.
            try {
                ResultSet result = ps.executeQuery();

                while (result.next()) {
                    department = result.getString("c_department_code");
                }
            } catch (SQLException e) {
                LogUtil.error(this.getClass().getName(), e, "Error message di sini : " + e.getMessage());
            }
        } catch (SQLException e) {
            LogUtil.error(this.getClass().getName(), e, "Error message di sini : " + e.getMessage());
        }
        return department != null ? department : "";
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
        // The options come from a JSON file distinct from the one DcmUserViewPermission reads.
        return AppUtil.readPluginResource(pluginClassName, "/properties/DepartmentViewPermission.json");
    }
}
