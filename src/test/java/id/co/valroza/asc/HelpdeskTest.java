/*
 * Tests the import, interval and SLA plugins through the test host. upload writes a workbook into
 * the uploads folder and records it in the import form's table. execute builds the property map a
 * workflow tool receives and runs the plugin. duration calls the SLA web service with request
 * parameters. The tests then read the directory, workflow and form tables back.
 */
package id.co.valroza.asc;

import static id.co.valroza.asc.Host.column;
import static id.co.valroza.asc.Host.insert;
import static id.co.valroza.asc.Host.plugin;
import static id.co.valroza.asc.Host.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.joget.apps.app.service.AppUtil;
import org.joget.apps.form.lib.TextField;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.model.FormRow;
import org.joget.apps.form.model.FormRowSet;
import org.joget.plugin.base.DefaultApplicationPlugin;
import org.joget.plugin.base.PluginManager;
import org.joget.workflow.model.WorkflowAssignment;
import org.joget.workflow.model.service.WorkflowManager;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class HelpdeskTest {

    /** Uploads a workbook of these rows, header first, to the import form's record processId; a null row is left out of the sheet, numbers are numeric cells. */
    static void upload(String processId, Object[]... rows) throws Exception {
        // The uploads root is set through the wflow.uploads system property. The file goes under
        // import_data and the process id, which are the form and record the tests point the import
        // plugins at.
        File uploads = new File("target/uploads");
        System.setProperty("wflow.uploads", uploads.getPath());
        File folder = new File(uploads, "import_data/" + processId);
        folder.mkdirs();
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        for (int r = 0; r < rows.length; r++) {
            // A null row leaves its index unused, so the sheet keeps a gap there instead of
            // shifting later rows up. Null cells are likewise left absent.
            if (rows[r] == null) {
                continue;
            }
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                // Numbers become numeric cells, so each import's handling of them is exercised,
                // e.g. 9051 expected back as the id 9051.
                if (rows[r][c] instanceof Number) {
                    row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                } else if (rows[r][c] != null) {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "data.xls"))) {
            workbook.write(out);
        }
        // Deleting first lets one process id be reused by several uploads in a test.
        sql("DELETE FROM app_fd_import_data WHERE id = ?", processId);
        insert("app_fd_import_data", "id", processId, "c_file", "data.xls");
    }

    /**
     * Properties come as name and value pairs, and an odd count throws
     * ArrayIndexOutOfBoundsException. A workflow assignment for import-1/activity-1 and a plugin
     * manager on the host's context are always added.
     */
    static void execute(Class<? extends DefaultApplicationPlugin> type, String... properties) throws Exception {
        WorkflowAssignment assignment = new WorkflowAssignment();
        assignment.setProcessId("import-1");
        assignment.setActivityId("activity-1");
        Map<String, Object> props = new HashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            props.put(properties[i], properties[i + 1]);
        }
        props.put("workflowAssignment", assignment);
        props.put("pluginManager", new PluginManager(Host.context()));
        plugin(type).execute(props);
    }

    @Test
    void importDepartmentDataInsertsNewUpdatesExistingAndSkipsRowsWithoutId() throws Exception {
        sql("DELETE FROM dir_department WHERE id LIKE 'HT-%' OR id LIKE '9051%' OR name = 'No id'");
        insert("dir_department", "id", "HT-D1", "name", "Old", "description", "old", "organizationId", "Asahimas");
        insert("dir_department", "id", "9051", "name", "Old", "description", "old", "organizationId", "Asahimas");
        // The upload holds a header, an update of HT-D1, a row without an id, a numeric id, a gap
        // and a new department. Expected: updated and new rows, the numeric id without decimals,
        // no row for the missing id, and the same organization on all three.
        upload("import-1", new String[] {"id", "name", "description"}, new String[] {"HT-D1", "Finance", "Money"},
                new String[] {null, "No id", "skipped"}, new Object[] {9051, "Numeric", "Plain number"}, null,
                new String[] {"HT-D2", "Plant", "Works"});
        execute(ImportDepartmentData.class, "formDefId", "import_data", "fieldId", "file");
        assertEquals(Arrays.asList("9051 Numeric Plain number Asahimas", "HT-D1 Finance Money Asahimas", "HT-D2 Plant Works Asahimas"),
                column("SELECT CONCAT_WS(' ', id, name, description, organizationId) FROM dir_department "
                        + "WHERE id LIKE 'HT-%' OR id LIKE '9051%' OR name = 'No id' ORDER BY id"));
    }

    @Test
    void importUserDataCreatesNewUsersAndUpdatesExistingOnes() throws Exception {
        // Each string is a table followed by its user column, so one delete per table clears the
        // three test users.
        for (String table : new String[] {"dir_user WHERE username", "dir_employment WHERE userId", "dir_user_role WHERE userId"}) {
            sql("DELETE FROM " + table + " IN ('ht.ani', 'ht.budi', 'ht.cici')");
        }
        String[] header = {"nip", "username", "first", "last", "email", "department"};
        upload("import-1", header, new String[] {"E1", "ht.ani", "Ani", "A", "ani@x", "D1"});
        execute(ImportUserData.class, "formDefId", "import_data", "fieldId", "file");
        // A second import updates the existing user in place and creates a new one from a row
        // after a gap. Its numeric code and department are stored as 2002 and 17.
        upload("import-1", header, new String[] {"E1", "ht.ani", "Ani", "Baru", "ani@y", "D1"}, null,
                new Object[] {2002, "ht.budi", "Budi", "B", "budi@x", 17});
        execute(ImportUserData.class, "formDefId", "import_data", "fieldId", "file");
        assertEquals(Arrays.asList("ht.ani Ani Baru ani@y 1", "ht.budi Budi B budi@x 1"),
                column("SELECT CONCAT_WS(' ', username, firstName, lastName, email, active) FROM dir_user WHERE username LIKE 'ht.%' ORDER BY username"));
        assertEquals(Arrays.asList("ht.ani E1 D1 Asahimas", "ht.budi 2002 17 Asahimas"),
                column("SELECT CONCAT_WS(' ', userId, employeeCode, departmentId, organizationId) FROM dir_employment WHERE userId LIKE 'ht.%' ORDER BY userId"));
        assertEquals(Arrays.asList("ht.ani ROLE_USER", "ht.budi ROLE_USER"),
                column("SELECT CONCAT_WS(' ', userId, roleId) FROM dir_user_role WHERE userId LIKE 'ht.%' ORDER BY userId"));

        // the platform's key on departmentId refuses an unknown department; the user is then not kept either
        sql("DROP TRIGGER IF EXISTS ht_employment_department");
        // The trigger fails any employment insert whose department is not in dir_department. The
        // finally block drops it so later tests are unaffected even if the import throws.
        sql("CREATE TRIGGER ht_employment_department BEFORE INSERT ON dir_employment FOR EACH ROW "
                + "IF NOT EXISTS (SELECT 1 FROM dir_department WHERE id = NEW.departmentId) THEN "
                + "SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'unknown department'; END IF");
        try {
            upload("import-1", header, new String[] {"E3", "ht.cici", "Cici", "C", "cici@x", "HT-none"});
            execute(ImportUserData.class, "formDefId", "import_data", "fieldId", "file");
        } finally {
            sql("DROP TRIGGER ht_employment_department");
        }
        // The user row must not remain once its employment insert fails.
        assertEquals(Arrays.asList(), column("SELECT username FROM dir_user WHERE username = 'ht.cici'"));
    }

    @Test
    void updateIntervalSetsTheConfiguredVariableOnTheActivity() throws Exception {
        // execute's assignment names activity-1, so the value is read from that activity's
        // variables.
        execute(UpdateInterval.class, "name", "interval", "value", "15");
        WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
        assertEquals("15", workflowManager.getActivityVariables().get("activity-1").get("interval"));
    }

    @Test
    void slaAuditTrailLoadsTheProcessEntriesOldestFirstWithTheirDuration() throws Exception {
        sql("DELETE FROM app_fd_help_audit_trail WHERE c_process_id = 'HT-P1'");
        // Two entries of one process are inserted newest first, to show the binder orders them by
        // creation time. The approved one was approved one day, two hours and five minutes after
        // it was created.
        sql("INSERT INTO app_fd_help_audit_trail (id, dateCreated, c_process_id, c_approve_date, c_approver_stake_holder, c_approver, c_approver_action, c_remark) "
                + "VALUES (?, '2026-01-02 08:00:00', 'HT-P1', '2026-01-03 10:05:00', 'IT', 'budi', 'Approve', 'ok')", "ht-a2");
        sql("INSERT INTO app_fd_help_audit_trail (id, dateCreated, c_process_id) VALUES (?, '2026-01-01 08:00:00', 'HT-P1')", "ht-a1");
        SLAAuditTrail binder = plugin(SLAAuditTrail.class);
        binder.setProperty("processId", "HT-P1");
        FormRowSet rows = binder.load(new TextField(), null, new FormData());
        assertTrue(rows.isMultiRow());
        assertEquals(2, rows.size());
        // The entry without an approval shows - in every display field, the SLA included.
        FormRow empty = rows.get(0);
        assertEquals("ht-a1", empty.getId());
        assertEquals(Arrays.asList("-", "-", "-", "-", "-", "-"), Arrays.asList(empty.getProperty("approve_date"),
                empty.getProperty("approver_stake_holder"), empty.getProperty("approver"), empty.getProperty("approver_action"),
                empty.getProperty("remark"), empty.getProperty("sla")));
        FormRow approved = rows.get(1);
        assertEquals("2026-01-03 10:05:00", approved.getProperty("approve_date"));
        assertEquals("budi Approve ok IT", approved.getProperty("approver") + " " + approved.getProperty("approver_action")
                + " " + approved.getProperty("remark") + " " + approved.getProperty("approver_stake_holder"));
        // Each unit is followed by a space, so 26 hours 5 minutes reads 1 Hari 2 Jam 5 Menit with
        // a trailing space.
        assertEquals("1 Hari 2 Jam 5 Menit ", approved.getProperty("sla"));

        // An empty process id still gives a multi-row set, just an empty one.
        binder.setProperty("processId", "");
        FormRowSet none = binder.load(new TextField(), null, new FormData());
        assertTrue(none.isMultiRow() && none.isEmpty());
    }

    static String duration(String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        plugin(SLADuration.class).webService(request, response);
        return response.getContentAsString();
    }

    @Test
    void slaDurationWritesTheAgeOfTheHelpRequest() throws Exception {
        sql("DELETE FROM app_fd_help_request WHERE id = ?", "HT-R1");
        // Created 1565 minutes ago: 1440 make one day, 120 two hours and 5 remain, matching the
        // audit trail's format.
        sql("INSERT INTO app_fd_help_request (id, dateCreated) VALUES (?, NOW() - INTERVAL 1565 MINUTE)", "HT-R1");
        assertEquals("1 Hari 2 Jam 5 Menit ", duration("j_processId", "HT-R1"));
        // An unknown process id and a request without j_processId both answer -.
        assertEquals("-", duration("j_processId", "HT-unknown"));
        assertEquals("-", duration());
    }
}
