/*
 * Backs the CMTS reminder job with one status update and three passes. Each pass pairs two
 * lookups: the distinct approver values of a group, then the findings that hold one of those
 * values. Both private helpers build SQL from a pass condition plus an approver column that a
 * group name selects through a fixed table. An unknown group gives empty lists without touching
 * the database. Running updateStatusOverdue before the Overdue pass lets findings that have just
 * fallen due appear in it. getDataCmts matches the approver as a whole column value, as
 * getDistinctApprover returns it for the same pass and group.
 */
package id.co.valroza.asc.cmts.plugin.dao;

import id.co.valroza.asc.cmts.plugin.model.Finding;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.commons.util.LogUtil;

/**
 * Reads the CMTS findings of the three reminder passes: overdue, before due date (open and due
 * tomorrow) and delay. Each group's approvers are kept in its own column, usernames joined by ";".
 */
public class SchedulerNotifikasiDueDateDao {

    /**
     * Only these four exact group names are accepted. The column name concatenated into the SQL
     * always comes from this table, never from the caller.
     */
    private static final Map<String, String> GROUP_COLUMNS = new HashMap<String, String>();
    static {
        GROUP_COLUMNS.put("PIC Safety", "c_pic_safety");
        GROUP_COLUMNS.put("Saf Coord", "c_safcoord_variable");
        GROUP_COLUMNS.put("Resp. Dept. Manager", "c_resp_dept_manager");
        GROUP_COLUMNS.put("Div./Asst. Div. Manager", "c_div_manager");
    }

    private static final String OVERDUE = "c_status = 'Overdue'";
    /**
     * This is the only condition with a placeholder. The helpers bind the due date to index 1
     * whenever dueDate is non-null, so each condition must be passed with its matching dueDate, as
     * the public methods do.
     */
    private static final String BEFORE_DUE_DATE = "c_status = 'Open' AND c_due_date = ?";
    private static final String DELAY = "c_status = 'Delay'";

    /** Open and Delay findings whose due date is before today become Overdue. */
    public void updateStatusOverdue() {
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        // The placeholder receives LocalDate's yyyy-MM-dd text, and the comparison depends on
        // c_due_date using that same format. Text in that form sorts in date order.
        String query = "UPDATE app_fd_cmts SET c_status = 'Overdue' WHERE c_status IN ('Open', 'Delay') AND c_due_date < ?";
        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query);) {
            // "Today" is taken from the JVM's default time zone.
            ps.setString(1, LocalDate.now().toString());
            ps.executeUpdate();
        } catch (SQLException ex) {
            LogUtil.error(getClass().getName(), ex, "Error : " + ex.getMessage());
        }
    }

    public ArrayList<String> getDistinctApproverOverdueDate(String group) {
        return getDistinctApprover(OVERDUE, null, group);
    }

    public List<Finding> getDataCmtsOverdueDate(String approver, String group) {
        return getDataCmts(OVERDUE, null, approver, group);
    }

    public ArrayList<String> getDistinctApproverBeforeDueDate(String group) {
        // This pass picks only Open findings due exactly tomorrow, giving one day of warning.
        return getDistinctApprover(BEFORE_DUE_DATE, tomorrow(), group);
    }

    public List<Finding> getDataCmtsBeforeDueDate(String approver, String group) {
        return getDataCmts(BEFORE_DUE_DATE, tomorrow(), approver, group);
    }

    public ArrayList<String> getDistinctApproverDelay(String group) {
        return getDistinctApprover(DELAY, null, group);
    }

    public List<Finding> getDataCmtsDelay(String approver, String group) {
        return getDataCmts(DELAY, null, approver, group);
    }

    private String tomorrow() {
        return LocalDate.now().plusDays(1).toString();
    }

    /** The distinct non-empty approver values of the group among the pass's findings. */
    private ArrayList<String> getDistinctApprover(String condition, String dueDate, String group) {
        ArrayList<String> approvers = new ArrayList<String>();
        String column = GROUP_COLUMNS.get(group);
        if (column == null) {
            return approvers;
        }
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        // DISTINCT works on the whole stored string, so "a;b" and "b;a" come back as two approver
        // values. Null and empty columns are excluded, so a finding with no approver in the group
        // is never reported.
        String query = "SELECT DISTINCT " + column + " AS approver FROM app_fd_cmts WHERE " + condition
                + " AND " + column + " IS NOT NULL AND " + column + " <> ''";
        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query);) {
            if (dueDate != null) {
                // Only the before-due pass supplies a date, and its condition holds the single
                // placeholder.
                ps.setString(1, dueDate);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    approvers.add(rs.getString("approver"));
                }
            }
        } catch (SQLException ex) {
            LogUtil.error(getClass().getName(), ex, "Error : " + ex.getMessage());
        }
        return approvers;
    }

    /** The pass's findings whose group column holds exactly the approver value, by due date. */
    private List<Finding> getDataCmts(String condition, String dueDate, String approver, String group) {
        List<Finding> findings = new ArrayList<Finding>();
        String column = GROUP_COLUMNS.get(group);
        if (column == null) {
            return findings;
        }
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        // The approver must equal the whole column value. Rows come earliest due date first.
        String query = "SELECT * FROM app_fd_cmts WHERE " + condition + " AND " + column + " = ? ORDER BY c_due_date";
        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query);) {
            // index tracks placeholder positions: the approver binds to 1, or to 2 when the due
            // date has taken 1.
            int index = 1;
            if (dueDate != null) {
                ps.setString(index++, dueDate);
            }
            ps.setString(index, approver);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Finding finding = new Finding();
                    // Rows are numbered 1, 2, 3 in result order, which follows the due date.
                    finding.setNo(findings.size() + 1);
                    finding.setItemNo(rs.getString("c_item_no"));
                    finding.setDate(rs.getString("c_date"));
                    finding.setTitle(rs.getString("c_title"));
                    finding.setResponsibility(rs.getString("c_responsibility"));
                    finding.setPlant(rs.getString("c_plant"));
                    finding.setCategory(rs.getString("c_category"));
                    finding.setFounder(rs.getString("c_founder"));
                    finding.setHazardClass(rs.getString("c_hazard_class"));
                    finding.setSourceCode(rs.getString("c_source_code"));
                    finding.setDueDate(rs.getString("c_due_date"));
                    finding.setStatus(rs.getString("c_status"));
                    findings.add(finding);
                }
            }
        } catch (SQLException ex) {
            // Findings read before a failure stay in the list, so a failed query can return a
            // partial list.
            LogUtil.error(getClass().getName(), ex, "Error : " + ex.getMessage());
        }
        return findings;
    }
}
