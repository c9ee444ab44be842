/*
 * Fills a multi-row form element with audit trail rows read from the setup data source. `load`
 * reads the `processId` plugin property and runs the SQL kept in the bundled `query.sql` resource
 * with that value as its only parameter. It copies each result row into a `FormRow`, formatting
 * the approval timestamp and putting "-" in place of null columns. The ajax options path is
 * switched off, so `load` is the only source of data.
 */
package id.co.valroza.asc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.FormAjaxOptionsBinder;
import org.joget.apps.form.model.FormBinder;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.model.FormLoadBinder;
import org.joget.apps.form.model.FormLoadElementBinder;
import org.joget.apps.form.model.FormLoadMultiRowElementBinder;
import org.joget.apps.form.model.FormLoadOptionsBinder;
import org.joget.apps.form.model.FormRow;
import org.joget.apps.form.model.FormRowSet;

public class SLAAuditTrail extends FormBinder implements
        FormLoadBinder, FormLoadElementBinder, FormLoadOptionsBinder,
        FormLoadMultiRowElementBinder, FormAjaxOptionsBinder {

    /**
     * Shared by all instances; errors are logged at INFO level too, not at a warning level.
     */
    private final static Logger logger = Logger.getLogger(SLAAuditTrail.class.getName());

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public String getLabel() {
        return "ASC - SLA Audit Trail Plugin";
    }

    @Override
    public String getPropertyOptions() {
        // The configuration form for this binder is read from a JSON resource bundled with the
        // plugin.
        return AppUtil.readPluginResource(getClass().getName(), "/properties/SLAAuditTrail.json", null, true, null);
    }

    @Override
    public String getDescription() {
        return "ASC Plugin Audit Trail with SLA";
    }

    @Override
    public String getName() {
        return "ASC - SLA Audit Trail Plugin";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public FormRowSet load(Element element, String primaryKey, FormData formData) {
        logger.log(Level.INFO, "==========Start SLA Audit trail========");
        // FormRowSet objects need to be multivalued (can store multiple rows of data)
        FormRowSet result = new FormRowSet();
        // Marks the set as holding several rows, so grid-style elements render each audit entry as
        // its own row.
        result.setMultiRow(true);

        // read the audit trail rows of the configured process from the database
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");

        // The three handles are declared outside the try so the finally block can close whichever
        // were opened.
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = ds.getConnection();

            if (!con.isClosed()) {

                String processId = getPropertyString("processId");
                logger.log(Level.INFO, "ID Process " + processId);
                // An empty processId skips the query entirely and an empty row set is returned.
                if (!"".equals(processId)) {
                    // The SQL text must have exactly one placeholder, since only parameter 1 is
                    // bound, and must return every column read in the loop below.
                    String query = AppUtil.readPluginResource(getClass().getName(), "/properties/query.sql", null, true, null);
                    stmt = con.prepareStatement(query);
                    logger.log(Level.INFO, "Query " + query);
                    stmt.setString(1, processId);
                    rs = stmt.executeQuery();

                    while (rs.next()) {
                        FormRow r1 = new FormRow();
                        // The pattern gives the date as year-month-day followed by 24-hour time
                        // with seconds.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The id column becomes the row id, and the other columns become named
                        // fields of the row.
                        r1.setId(rs.getString("id"));
                        // Null columns become "-" so the element shows a dash instead of an empty
                        // cell.
                        r1.put("approve_date", rs.getTimestamp("approve_date") != null ? sdf.format(rs.getTimestamp("approve_date")) : "-");
                        r1.put("approver_stake_holder", rs.getString("approver_stake_holder") != null ? rs.getString("approver_stake_holder") : "-");
                        r1.put("approver", rs.getString("approver") != null ? rs.getString("approver") : "-");
                        r1.put("approver_action", rs.getString("approver_action") != null ? rs.getString("approver_action") : "-");
                        r1.put("remark", rs.getString("remark") != null ? rs.getString("remark") : "-");
                        r1.put("sla", rs.getString("sla") != null ? rs.getString("sla") : "-");
                        result.add(r1);
                    }

                }
            }
        } catch (SQLException e) {
            // Any rows added before a failure stay in the result and are still returned.
            logger.log(Level.INFO, "Error " + e.getMessage());
        } finally {
            // Each close has its own try, so a failure closing one handle does not stop the later
            // ones from closing.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Logged whether or not the query succeeded.
            logger.log(Level.INFO, "=======End Plugin SLA Duration========");
        }

        return result;
    }

    @Override
    public FormRowSet loadAjaxOptions(String[] params) {
        // Not in use
        return null;
    }

    @Override
    public boolean useAjax() {
        return false;
    }
}
