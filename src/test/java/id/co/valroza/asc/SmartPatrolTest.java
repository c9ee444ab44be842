/*
 * Integration tests for form validators and userview permissions: each test seeds the tables a
 * plugin queries through Host.sql and Host.insert, then checks what the plugin decides. Validators
 * are checked through the result string of Host.validate, and permissions through isAuthorize
 * after a sign-in. The permissions' web services are checked through the sorted label=value list
 * that options() builds. Each test first deletes its own rows, found by the SP- id or sp. username
 * prefix, so reruns start from the same data; the role tables are emptied outright.
 */
package id.co.valroza.asc;

import static id.co.valroza.asc.Host.insert;
import static id.co.valroza.asc.Host.plugin;
import static id.co.valroza.asc.Host.sql;
import static id.co.valroza.asc.Host.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joget.apps.userview.model.UserviewPermission;
import org.joget.plugin.base.PluginWebSupport;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import id.co.valroza.asc.digitization.plugin.form.validator.NoEquipmentValidator;
import id.co.valroza.asc.sp.plugin.form.validator.ImportDataValidator;
import id.co.valroza.asc.sp.plugin.form.validator.NIKValidator;
import id.co.valroza.asc.sp.plugin.form.validator.PasswordValidator;

class SmartPatrolTest {

    @Test
    void noEquipmentValidatorRejectsANumberTakenUnderTheSameDocument() throws Exception {
        // Only SP- rows are removed, so other data in these tables stays in place.
        sql("DELETE FROM app_fd_vcm_mst_equipment WHERE id LIKE 'SP-%'");
        sql("DELETE FROM app_fd_vcm_mst_cpl WHERE id LIKE 'SP-%'");
        insert("app_fd_vcm_mst_cpl", "id", "SP-CPL1", "c_code_cpl", "CPL-1");
        insert("app_fd_vcm_mst_cpl", "id", "SP-CPL2", "c_code_cpl", "CPL-2");
        // SP-EQ1 holds number N-1 under document SP-CPL1; SP-CPL2 has no equipment.
        insert("app_fd_vcm_mst_equipment", "id", "SP-EQ1", "c_parent_id", "SP-CPL1", "c_no", "N-1");
        NoEquipmentValidator validator = plugin(NoEquipmentValidator.class);
        validator.setProperty("message", "Nomor sudah dipakai");
        // The calls below submit the parent document's id in a field named cpl.
        validator.setProperty("document", "cpl");
        // N-1 is already taken under SP-CPL1, so the field no gets the configured message.
        assertEquals("false {no=Nomor sudah dipakai}", validate(validator, "no", "no", "N-1", "cpl", "SP-CPL1"));
        // The same number under SP-CPL2 passes, so a number only clashes within one parent
        // document.
        assertEquals("true {}", validate(validator, "no", "no", "N-1", "cpl", "SP-CPL2"));
        // Passes when the submitted id is SP-EQ1, the row that already holds N-1, even with blanks
        // around the number.
        assertEquals("true {}", validate(validator, "no", "no", " N-1 ", "cpl", "SP-CPL1", "id", "SP-EQ1"));
        // A different id, SP-EQ2, with the same number under the same document is refused.
        assertEquals("false {no=Nomor sudah dipakai}", validate(validator, "no", "no", "N-1", "cpl", "SP-CPL1", "id", "SP-EQ2"));
        // A value of blanks only counts as missing and gets a fixed text instead of the configured
        // message.
        assertEquals("false {no=Missing required value}", validate(validator, "no", "no", "  ", "cpl", "SP-CPL1"));
    }

    static boolean authorized(Class<? extends UserviewPermission> type, String allowAdminJoget, String user, String role) throws Exception {
        // Both permission classes are checked against the same group list, Supervisor;Guard; only
        // allowAdminJoget varies between calls.
        return Host.authorized(type, user, role, "allowAdminJoget", allowAdminJoget, "allowedGroupIds", "Supervisor;Guard");
    }

    /** The web service's options as label=value, sorted. */
    static List<String> options(Class<? extends PluginWebSupport> type) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A request with no parameters.
        plugin(type).webService(new MockHttpServletRequest(), response);
        // The body must be a JSON array of objects, each with a label and a value.
        JSONArray array = new JSONArray(response.getContentAsString());
        List<String> options = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            options.add(array.getJSONObject(i).getString("label") + "=" + array.getJSONObject(i).getString("value"));
        }
        // Sorted so the result does not depend on the order in which the rows come back.
        Collections.sort(options);
        return options;
    }

    @Test
    void vcmUserViewPermissionMatchesTheSignupLevel() throws Exception {
        Class<id.co.valroza.asc.digitization.plugin.userview.permission.UserViewPermission> type =
                id.co.valroza.asc.digitization.plugin.userview.permission.UserViewPermission.class;
        sql("DELETE FROM app_fd_vcm_signup WHERE c_username LIKE 'sp.%'");
        // Guard is in the allowed group list and Staff is not, so only sp.guard gets in.
        insert("app_fd_vcm_signup", "c_username", "sp.guard", "c_level", "Guard");
        insert("app_fd_vcm_signup", "c_username", "sp.staff", "c_level", "Staff");
        assertTrue(authorized(type, "", "sp.guard", null));
        assertFalse(authorized(type, "", "sp.staff", null));
        // sp.admin has no signup row, so ROLE_ADMIN lets it in only while allowAdminJoget is yes.
        assertTrue(authorized(type, "yes", "sp.admin", "ROLE_ADMIN"));
        assertFalse(authorized(type, "no", "sp.admin", "ROLE_ADMIN"));

        sql("DELETE FROM app_fd_vcm_mst_role");
        // An empty role table gives an empty array.
        assertEquals(Arrays.asList(), options(type));
        insert("app_fd_vcm_mst_role", "c_role_name", "Site Admin");
        insert("app_fd_vcm_mst_role", "c_role_name", "Guard");
        // Each role name becomes a value as stored, with a label in lower case and spaces turned
        // into underscores: Site Admin gives site_admin=Site Admin.
        assertEquals(Arrays.asList("guard=Guard", "site_admin=Site Admin"), options(type));
    }

    @Test
    void spUserViewPermissionMatchesTheUserRoles() throws Exception {
        Class<id.co.valroza.asc.sp.plugin.userview.permission.UserViewPermission> type =
                id.co.valroza.asc.sp.plugin.userview.permission.UserViewPermission.class;
        sql("DELETE FROM app_fd_sp_mst_user WHERE c_username LIKE 'sp.%'");
        sql("DELETE FROM app_fd_sp_mst_user_role WHERE id LIKE 'SP-%'");
        insert("app_fd_sp_mst_user_role", "id", "SP-R1", "c_role", "Supervisor");
        insert("app_fd_sp_mst_user_role", "id", "SP-R2", "c_role", "Operator");
        // Users link to roles through c_parent_id, so sp.lead has Supervisor and sp.operator has
        // Operator.
        insert("app_fd_sp_mst_user", "c_parent_id", "SP-R1", "c_username", "sp.lead");
        insert("app_fd_sp_mst_user", "c_parent_id", "SP-R2", "c_username", "sp.operator");
        assertTrue(authorized(type, "", "sp.lead", null));
        // Operator is not in Supervisor;Guard.
        assertFalse(authorized(type, "", "sp.operator", null));
        assertTrue(authorized(type, "yes", "sp.admin", "ROLE_ADMIN"));
        // With allowAdminJoget empty, ROLE_ADMIN alone is refused.
        assertFalse(authorized(type, "", "sp.admin", "ROLE_ADMIN"));

        // Empties the whole role table, so the options are exactly the two rows added below.
        sql("DELETE FROM app_fd_sp_mst_role");
        insert("app_fd_sp_mst_role", "c_role_name", "Shift Leader");
        insert("app_fd_sp_mst_role", "c_role_name", "Guard");
        assertEquals(Arrays.asList("guard=Guard", "shift_leader=Shift Leader"), options(type));
    }

    @Test
    void importDataValidatorRejectsAChecklistFileAlreadyUploaded() throws Exception {
        sql("DELETE FROM app_fd_sp_import_checklist WHERE c_checklistdatafile LIKE 'sp-%'");
        // The stored file name carries no folder.
        insert("app_fd_sp_import_checklist", "c_checklistdatafile", "sp-june.xlsx");
        ImportDataValidator validator = plugin(ImportDataValidator.class);
        // The upload path uploads/sp-june.xlsx matches the stored sp-june.xlsx despite the folder;
        // the message is fixed, since this validator reads only mandatory.
        assertEquals("false {checklistdatafile=File Data Checklist ini Sudah diupload}",
                validate(validator, "checklistdatafile", "checklistdatafile", "uploads/sp-june.xlsx"));
        assertEquals("true {}", validate(validator, "checklistdatafile", "checklistdatafile", "uploads/sp-july.xlsx"));
    }

    @Test
    void nikValidatorAcceptsKnownNiksAndEnforcesMandatory() throws Exception {
        sql("DELETE FROM app_fd_sp_signup_android WHERE c_nik LIKE 'SP-%'");
        // The password is stored as the hash from the validator's own getMd5, the form the
        // password test compares against.
        insert("app_fd_sp_signup_android", "c_nik", "SP-100", "c_password", PasswordValidator.getMd5("lama"));
        NIKValidator validator = plugin(NIKValidator.class);
        validator.setProperty("mandatory", "true");
        validator.setProperty("message", "NIK wajib diisi");
        assertEquals("true {}", validate(validator, "nik", "nik", "SP-100"));
        // An unknown NIK gets a fixed text; the configured message is used only for the empty
        // value below.
        assertEquals("false {nik=NIK not found}", validate(validator, "nik", "nik", "SP-999"));
        assertEquals("false {nik=NIK wajib diisi}", validate(validator, "nik", "nik", ""));
    }

    @Test
    void passwordValidatorComparesTheOldPasswordHash() throws Exception {
        // Reseeds the same row, so this test does not rely on the NIK test having run.
        sql("DELETE FROM app_fd_sp_signup_android WHERE c_nik LIKE 'SP-%'");
        insert("app_fd_sp_signup_android", "c_nik", "SP-100", "c_password", PasswordValidator.getMd5("lama"));
        PasswordValidator validator = plugin(PasswordValidator.class);
        // When old_password is validated, the submitted nik picks the row whose hash the typed
        // password must match.
        assertEquals("true {}", validate(validator, "old_password", "nik", "SP-100", "old_password", "lama"));
        // A wrong old password gets a fixed message.
        assertEquals("false {old_password=Password lama tidak sesuai}",
                validate(validator, "old_password", "nik", "SP-100", "old_password", "salah"));
    }
}
