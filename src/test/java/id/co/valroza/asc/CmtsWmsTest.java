/*
 * Exercises the CMTS and WMS plugins against the test host's database. Each test first clears the
 * rows it depends on and inserts fixtures through Host.insert. It then compares the plugin's
 * output, or the rows it leaves, with exact strings. The plugins covered are the reminder
 * scheduler, the mandatory-field validator, the position-based menu permission and the material
 * duplicate check.
 */
package id.co.valroza.asc;

import static id.co.valroza.asc.Host.column;
import static id.co.valroza.asc.Host.authorized;
import static id.co.valroza.asc.Host.insert;
import static id.co.valroza.asc.Host.plugin;
import static id.co.valroza.asc.Host.sql;
import static id.co.valroza.asc.Host.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joget.apps.app.service.AppUtil;
import org.joget.workflow.model.WorkflowProcess;
import org.joget.workflow.model.service.WorkflowManager;
import org.junit.jupiter.api.Test;

import id.co.valroza.asc.cmts.plugin.MandatorySubmit;
import id.co.valroza.asc.cmts.plugin.Permission;
import id.co.valroza.asc.cmts.plugin.SchedulerEmailNotification;
import id.co.valroza.asc.wms.plugin.CheckValidateMaterial;

class CmtsWmsTest {

    /**
     * Inserts a finding whose id and item number are both itemNo, due dueInDays days from today
     * (negative means already past). The responsible department manager is always empty.
     */
    static void finding(String itemNo, String status, int dueInDays, String picSafety, String safCoord, String divManager) throws Exception {
        insert("app_fd_cmts", "id", itemNo, "c_item_no", itemNo, "c_title", "Title " + itemNo, "c_status", status,
                "c_due_date", LocalDate.now().plusDays(dueInDays).toString(), "c_pic_safety", picSafety,
                "c_safcoord_variable", safCoord, "c_resp_dept_manager", "", "c_div_manager", divManager);
    }

    /** The mails that one run of the scheduler sends, as recipient, subject and item numbers. */
    static List<String> schedule(String sendToAdminOnly) throws Exception {
        WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
        // Processes from earlier runs stay in the started list, so counting them first lets only
        // this run's processes be read below.
        int before = workflowManager.getStartedProcesses().size();
        SchedulerEmailNotification scheduler = plugin(SchedulerEmailNotification.class);
        scheduler.setProperty("cc", "cc@x");
        scheduler.setProperty("bcc", "bcc@x");
        scheduler.setProperty("joget_host", "http://host");
        scheduler.setProperty("sendToAdminOnly", sendToAdminOnly);
        scheduler.execute(new HashMap<String, Object>());
        List<String> mails = new ArrayList<>();
        // Each process started by the run stands for one mail. An item counts only where >CW-n<
        // appears in the body, i.e. as the whole text between two tags.
        for (WorkflowProcess process : workflowManager.getStartedProcesses().subList(before, workflowManager.getStartedProcesses().size())) {
            Map<String, String> variables = process.getVariables();
            assertEquals("appCMTS:latest:sendEmail", process.getProcessDefId());
            assertEquals("cc@x bcc@x", variables.get("cc") + " " + variables.get("bcc"));
            String items = "";
            for (String item : new String[] {"CW-1", "CW-2", "CW-3", "CW-4", "CW-5"}) {
                items += variables.get("body").contains(">" + item + "<") ? " " + item : "";
            }
            mails.add(variables.get("recipient") + " | " + variables.get("subject") + " |" + items);
        }
        // Sorting makes the comparison independent of the order the scheduler walks the findings
        // in.
        Collections.sort(mails);
        return mails;
    }

    @Test
    void schedulerMarksOverdueFindingsAndMailsEachApproverOfEachPass() throws Exception {
        sql("DELETE FROM app_fd_cmts");
        // Expected, per the assertion below: CW-1 (Open, one day past due) mails both PIC safety
        // users as overdue. CW-2 (Delay, past due, no PIC) mails the division manager. CW-3 (Open,
        // due tomorrow) mails only the PIC users before due. CW-4 (Delay, due in ten days) mails
        // the safety coordinator. CW-5 (Closed) mails no one.
        finding("CW-1", "Open", -1, "ani;budi", null, "");
        finding("CW-2", "Delay", -2, "", null, "dian");
        finding("CW-3", "Open", 1, "ani;budi", null, "dian");
        finding("CW-4", "Delay", 10, null, "eko", "dian");
        finding("CW-5", "Closed", -1, "fajar", "fajar", "fajar");
        assertEquals(Arrays.asList(
                "ani | CMTS Reminder for PIC Safety [Before Due Date] | CW-3", "ani | CMTS Reminder for PIC Safety [Overdue Date] | CW-1",
                "budi | CMTS Reminder for PIC Safety [Before Due Date] | CW-3", "budi | CMTS Reminder for PIC Safety [Overdue Date] | CW-1",
                "dian | CMTS Reminder for Div./Asst. Div. Manager [Overdue Date] | CW-2",
                "eko | CMTS Reminder for Saf Coord [Delay] | CW-4"), schedule("no"));
        // The run rewrote the status of the past-due Open and Delay findings to Overdue. The
        // future ones and the Closed one are untouched.
        assertEquals(Arrays.asList("CW-1 Overdue", "CW-2 Overdue", "CW-3 Open", "CW-4 Delay", "CW-5 Closed"),
                column("SELECT CONCAT_WS(' ', c_item_no, c_status) FROM app_fd_cmts ORDER BY c_item_no"));

        // With sendToAdminOnly set, the run again starts six mail processes, and every one is
        // addressed to admin.
        List<String> toAdmin = schedule("yes");
        assertEquals(6, toAdmin.size());
        assertTrue(toAdmin.stream().allMatch(mail -> mail.startsWith("admin | ")), toAdmin.toString());
    }

    /**
     * Every other required field is filled, so only status, date and title vary. The result is the
     * verdict followed by the error map.
     */
    static String mandatorySubmit(String status, String date, String title) throws Exception {
        return validate(plugin(MandatorySubmit.class), "check", "check", "", "status", status, "date", date, "title", title,
                "source_code", "S", "kind_of_job", "K", "plant", "P", "area", "A", "hazard_class", "A", "due_date", "2026-12-31",
                "responsibility", "R", "safcoord_variable", "eko", "division", "D", "category", "C", "sub_category", "SC", "founder", "F");
    }

    @Test
    void mandatorySubmitListsTheMissingFieldsOnlyInPreparation() throws Exception {
        // In Preparation each empty field adds its own message, ended by a break tag, to the error
        // of the check field. A status other than Preparation passes even with both fields empty.
        assertEquals("false {check=Date is required <br/>Title is required <br/>}", mandatorySubmit("Preparation", "", ""));
        assertEquals("true {}", mandatorySubmit("preparation", "2026-12-01", "Leak"));
        assertEquals("true {}", mandatorySubmit("Open", "", ""));
    }

    /**
     * Runs the Permission plugin for the given user and optional role. allowedPosition is a
     * space-separated list of positions.
     */
    static boolean permitted(String allowedPosition, String allowAdminJoget, String allowOthers, String user, String role) throws Exception {
        return authorized(Permission.class, user, role, "allowedPosition", allowedPosition, "allowAdminJoget", allowAdminJoget,
                "allowOthers", allowOthers);
    }

    @Test
    void permissionMenuGrantsAllowedPositionsAdminsAndOthersAsConfigured() throws Exception {
        sql("DELETE FROM app_fd_cmts_employee WHERE c_username LIKE 'cw.%'");
        insert("app_fd_cmts_employee", "c_username", "cw.pic", "c_position", "PIC");
        insert("app_fd_cmts_employee", "c_username", "cw.staff", "c_position", "Staff");
        insert("app_fd_cmts_employee", "c_username", "cw.blank", "c_position", "");
        // Cases in order: a listed position is granted. allowOthers does not admit an employee
        // whose position is unlisted. An admin is granted with allowAdminJoget. A user with no
        // employee row is admitted by allowOthers. An admin without allowAdminJoget is refused
        // even with allowOthers. An empty position does not match an empty list.
        assertTrue(permitted("Manager PIC", "", "", "cw.pic", null));
        assertFalse(permitted("Manager PIC", "", "yes", "cw.staff", null));
        assertTrue(permitted("Manager", "yes", "", "cw.admin", "ROLE_ADMIN"));
        assertTrue(permitted("Manager", "", "yes", "cw.nobody", null));
        assertFalse(permitted("Manager", "", "yes", "cw.admin", "ROLE_ADMIN"));
        assertFalse(permitted("", "", "", "cw.blank", null));
    }

    static String checkMaterial(String size, String material) throws Exception {
        return validate(plugin(CheckValidateMaterial.class), "size_dimension", "size_dimension", size, "basic_material", material);
    }

    @Test
    void checkValidateMaterialRejectsPairsInTheMasterOrPendingRequests() throws Exception {
        sql("DELETE FROM app_fd_wms_rspp_material WHERE c_basic_material LIKE 'CW-%'");
        sql("DELETE FROM app_fd_wms_inv_material WHERE c_basic_material LIKE 'CW-%'");
        // Size 10 exists only in the master, 20 only as a pending request, 30 in both, and 40 only
        // as an approved request. The CW- prefix keeps the deletes above to test rows.
        insert("app_fd_wms_rspp_material", "c_size_dimension", "10", "c_basic_material", "CW-Steel");
        insert("app_fd_wms_rspp_material", "c_size_dimension", "30", "c_basic_material", "CW-Steel");
        insert("app_fd_wms_inv_material", "c_size_dimension", "20", "c_basic_material", "CW-Steel", "c_status", "Pending");
        insert("app_fd_wms_inv_material", "c_size_dimension", "30", "c_basic_material", "CW-Steel", "c_status", "Pending");
        insert("app_fd_wms_inv_material", "c_size_dimension", "40", "c_basic_material", "CW-Steel", "c_status", "Approved");
        // Each match adds its own message to the fMaterialMasterProcess error, joined by a
        // semicolon when both tables match. An approved request does not block, because the
        // request lookup only counts Pending rows.
        assertEquals("false {fMaterialMasterProcess=Material sudah ada}", checkMaterial("10", "CW-Steel"));
        assertEquals("false {fMaterialMasterProcess=Material ada dalam pengajuan dan belum di approve}", checkMaterial("20", "CW-Steel"));
        assertEquals("false {fMaterialMasterProcess=Material sudah ada; Material ada dalam pengajuan dan belum di approve}",
                checkMaterial("30", "CW-Steel"));
        assertEquals("true {}", checkMaterial("40", "CW-Steel"));
    }
}
