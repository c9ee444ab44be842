/*
 * Drives the maintenance API element and the two digital checklist permissions against freshly
 * rebuilt master data. Before each test the master tables are emptied and refilled with one chain:
 * plant, area, equipment group, equipment type, tag and parameter. Two roles, two departments and
 * three sign-ups are added, and patrol rows from earlier runs for the test user are removed. The
 * API tests call the element's methods directly with JSON bodies and check the response or the
 * rows written. The definition test checks that each declared body model has exactly the keys of
 * the matching sample body.
 */
package id.co.valroza.asc;

import static id.co.valroza.asc.Host.column;
import static id.co.valroza.asc.Host.insert;
import static id.co.valroza.asc.Host.plugin;
import static id.co.valroza.asc.Host.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.joget.api.model.ApiResponse;
import org.joget.apps.userview.model.UserviewPermission;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import id.co.valroza.asc.maintenance.plugin.ApiElement;
import id.co.valroza.asc.maintenance.plugin.DcmUserViewPermission;
import id.co.valroza.asc.maintenance.plugin.DepartmentUserViewPermission;

class DigitalChecklistTest {

    /**
     * The user block shared by both bodies. Its username matches a sign-up, so the stored patrol
     * can be found by username.
     */
    static final String USER = "{'nama_staff':'Ani','department':'DC-D1','email':'ani@x','username':'dc.ani'}";
    /**
     * One parameter reading, where %s is the parameter name. It is filled in twice below to give
     * an ordinary reading and a Replaced Part reading.
     */
    static final String PARAMETER = "{'parameter_id':'DC-PR1','parameter_name':'%s','unit':'bar','form_type':'reading',"
            + "'min_value':'1','max_value':'5','correct_option':'-','option_value':'-','datetime':'2026-12-01 08:00:00',"
            + "'status':'Normal','photo':'','status_patrol':'Done','value':'3','after_replacement':'','reason_abnormal':'',"
            + "'gap':'0','value_after_replacement':''}";
    /**
     * One Done patrol of a single tag with equipment off and two readings. Its replaced-part list
     * contains an empty entry, which the stored row shows dropped.
     */
    static final String INSERT_DATA = "{'user':" + USER + ",'transactions':[{'plant_id':'DC-P1','plant_name':'Plant 1',"
            + "'area_id':'DC-A1','area_name':'Area 1','nfc_code':'0','equipment_group_id':'DC-G1','equipment_group_name':'Pumps',"
            + "'document_id':'DC-DOC1','document_name':'Daily','equipment_type_id':'DC-T1','equipment_type_name':'Pump',"
            + "'tagno_id':'DC-TG1','tagno_name':'P-101','photo':'cGhvdG8=','reason_equipment_off':'DC maintenance',"
            + "'datetime':'2026-12-01 08:00:00','replaced_part':['Bearing','','Seal'],'note_replaced_part':'DC note',"
            + "'equipment_status':'off','service':'','fluid_name':'Water','check_point_type_id':'DC-CP1',"
            + "'check_point_type_name':'Visual','parameter':[" + String.format(PARAMETER, "Pressure") + ","
            + String.format(PARAMETER, "Replaced Part") + "]}]}";
    /**
     * A cannot-patrol body where %s is the reason. The location is left empty.
     */
    static final String CANT_PATROL = "{'user':" + USER + ",'reason_transactions':{'status_patrol':'Cant patrol',"
            + "'photo':'cGhvdG8=','reason':'%s','location':''}}";

    /**
     * BigInteger drops leading zero bytes of the digest, so %064x pads the hex back to the full 64
     * digits; a digest starting with a zero byte would otherwise print 62.
     */
    static String sha256(String text) throws Exception {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes())));
    }

    @BeforeEach
    void masterData() throws Exception {
        // Every master table is emptied so each test sees only the fixtures below.
        for (String table : new String[] {"signup", "department", "role", "plant", "area", "dcm", "eqgroup", "cp_type",
                "eqg_type", "tagno", "type", "option", "unit", "param"}) {
            sql("DELETE FROM app_fd_dca_mstr_" + table);
        }
        insert("app_fd_dca_mstr_role", "id", "DC-R1", "c_role_name", "Operator", "c_autocode", "OPR");
        insert("app_fd_dca_mstr_role", "id", "DC-R2", "c_role_name", "Super Admin", "c_autocode", "SADM");
        insert("app_fd_dca_mstr_department", "c_department_code", "DC-D1", "c_allow", "1");
        insert("app_fd_dca_mstr_department", "c_department_code", "DC-D2", "c_allow", "0");
        // dc.off carries status 0 and is the inactive account. dc.boss stores its role by the name
        // Super Admin rather than an id, and the login test expects it to come back as admin.
        signup("dc.ani", "1", "DC-R1", "DC-D1");
        signup("dc.off", "0", "DC-R1", "DC-D1");
        signup("dc.boss", "1", "Super Admin", "DC-D2");
        insert("app_fd_dca_mstr_plant", "id", "DC-P1", "c_plant", "Plant 1", "c_department", "DC-D1");
        insert("app_fd_dca_mstr_area", "id", "DC-A1", "c_area", "Area 1", "c_parent_id", "DC-P1");
        insert("app_fd_dca_mstr_dcm", "id", "DC-DOC1", "c_document_name", "Daily");
        insert("app_fd_dca_mstr_eqgroup", "id", "DC-G1", "c_eq_group", "Pumps", "c_document", "DC-DOC1", "c_parent_id", "DC-A1");
        insert("app_fd_dca_mstr_cp_type", "id", "DC-CP1", "c_check_point_type_name", "Visual");
        insert("app_fd_dca_mstr_eqg_type", "id", "DC-T1", "c_eqp_type", "Pump", "c_check_point_type", "DC-CP1", "c_parent_id", "DC-G1");
        insert("app_fd_dca_mstr_tagno", "id", "DC-TG1", "c_tagno", "P-101", "c_fluid", "Water", "c_parent_id", "DC-T1");
        insert("app_fd_dca_mstr_type", "c_autocode", "FT1", "c_type", "reading");
        insert("app_fd_dca_mstr_unit", "c_autocode", "U1", "c_unit", "bar");
        // The max value is the non-numeric x, which the login answer reports as 0.0. The min 1.5
        // comes back unchanged. Like each level above it, the parameter hangs under its parent
        // through c_parent_id.
        insert("app_fd_dca_mstr_param", "id", "DC-PR1", "c_autocode", "1", "c_ins_parameter", "reading", "c_parameter_eqp", "Pressure",
                "c_unit", "U1", "c_form_type", "FT1", "c_min_value", "1.5", "c_max_value", "x", "c_mandatory", "1", "c_parent_id", "DC-TG1");
        // Patrol rows are matched by values only these bodies use. Reason rows go before their
        // user transactions because they are selected through them.
        sql("DELETE FROM app_fd_dca_photo WHERE c_reason_equipment_off = 'DC maintenance'");
        sql("DELETE FROM app_fd_dca_replaced_part WHERE c_note_replaced_part = 'DC note'");
        sql("DELETE FROM app_fd_dca_transaction WHERE c_tagno_id = 'DC-TG1'");
        sql("DELETE FROM app_fd_dca_rsn_transaction WHERE c_parent_id IN (SELECT id FROM app_fd_dca_user_transaction WHERE c_username = 'dc.ani')");
        sql("DELETE FROM app_fd_dca_user_transaction WHERE c_username = 'dc.ani'");
    }

    /**
     * All sign-ups share one password, stored as its SHA-256 hex, with an id derived from the
     * username.
     */
    static void signup(String username, String status, String role, String department) throws Exception {
        insert("app_fd_dca_mstr_signup", "id", "id-" + username, "c_username", username, "c_password", sha256("rahasia"),
                "c_name", username, "c_role", role, "c_department", department, "c_status", status);
    }

    /**
     * A null password leaves the key out entirely, which is how the missing-field case is built.
     */
    static ApiResponse login(String username, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("username", username);
        if (password != null) {
            body.put("password", password);
        }
        return plugin(ApiElement.class).loginPhone(body);
    }

    @Test
    void loginPhoneGivesTheUserAndTheWholePlantTree() throws Exception {
        ApiResponse response = login("dc.ani", "rahasia");
        assertEquals(200, response.getResponseCode());
        JSONObject data = new JSONObject(response.getBody().toString()).getJSONObject("data");
        JSONObject user = data.getJSONObject("user_data");
        assertEquals("dc.ani Operator false active true", user.getString("username") + " " + user.getString("role") + " "
                + user.getBoolean("is_admin") + " " + user.getString("user_account_status") + " " + user.getBoolean("sequential_checklist"));
        // The answer nests plants, areas, equipment groups, types, tags and parameters. Index 0 is
        // taken at each level because the fixtures hold one branch.
        JSONObject plant = data.getJSONArray("plant_data").getJSONObject(0);
        JSONObject group = plant.getJSONArray("areas").getJSONObject(0).getJSONArray("equipment_group").getJSONObject(0);
        assertEquals("Daily", group.getString("document_name"));
        JSONObject type = group.getJSONArray("equipment_type").getJSONObject(0);
        assertEquals("Visual", type.getString("check_point_type"));
        JSONObject parameter = type.getJSONArray("tagno").getJSONObject(0).getJSONArray("parameter").getJSONObject(0);
        // Unit and form type come back as the names behind the codes U1 and FT1, and mandatory 1
        // comes back as true.
        assertEquals("Pressure bar reading 1.5 0.0 true -", parameter.getString("parameter_name") + " " + parameter.getString("unit") + " "
                + parameter.getString("form_type") + " " + parameter.getDouble("min") + " " + parameter.getDouble("max") + " "
                + parameter.getBoolean("mandatory") + " " + parameter.getString("option_value"));
        assertTrue(new JSONObject(login("dc.boss", "rahasia").getBody().toString()).getJSONObject("data")
                .getJSONObject("user_data").getBoolean("is_admin"));
    }

    @Test
    void loginPhoneRefusesWrongPasswordsMissingFieldsAndInactiveAccounts() throws Exception {
        // ApiResponse prints as code and message. Wrong passwords, an inactive account and an
        // unknown user give 401. A body without a password gives 400.
        assertEquals("401 Invalid username or password", login("dc.ani", "salah").toString());
        assertEquals("400 Missing username or password", login("dc.ani", null).toString());
        assertEquals(401, login("dc.off", "rahasia").getResponseCode());
        assertEquals(401, login("dc.nobody", "rahasia").getResponseCode());

        // With c_change_password set to yes, login checks c_new_password, and the old password
        // stops working.
        sql("UPDATE app_fd_dca_mstr_signup SET c_change_password = 'yes', c_new_password = ? WHERE c_username = 'dc.ani'", sha256("baru"));
        assertEquals(200, login("dc.ani", "baru").getResponseCode());
        assertEquals(401, login("dc.ani", "rahasia").getResponseCode());
    }

    @Test
    void insertDataStoresThePatrolInOneTransaction() throws Exception {
        ApiResponse response = plugin(ApiElement.class).insertData(new JSONObject(INSERT_DATA));
        assertEquals("200 Data inserted successfully", response.toString());
        String userId = column("SELECT id FROM app_fd_dca_user_transaction WHERE c_username = 'dc.ani' AND c_status_user_patrol = 'Done'").get(0);
        assertEquals(Arrays.asList("cGhvdG8="), column("SELECT c_photo FROM app_fd_dca_photo WHERE c_reason_equipment_off = 'DC maintenance'"));
        // The replaced parts are joined with a comma and a space once the empty entry is gone.
        String replacedId = column("SELECT id FROM app_fd_dca_replaced_part WHERE c_note_replaced_part = 'DC note' AND c_replaced_part = 'Bearing, Seal'").get(0);
        // CONCAT_WS skips NULLs but keeps empty strings. The double space therefore shows that the
        // ordinary reading stores an empty link, while the Replaced Part reading links to the row
        // above. The empty service is stored as -.
        assertEquals(Arrays.asList("Pressure  - Water", "Replaced Part " + replacedId + " - Water"),
                column("SELECT CONCAT_WS(' ', c_parameter_name, c_replaced_part_id, c_service, c_fluid) FROM app_fd_dca_transaction "
                        + "WHERE c_parent_id = ? ORDER BY c_parameter_name", userId));

        // An empty staff name fails the whole insert with 500. There is still only one user
        // transaction afterwards, so none of the failed patrol is kept.
        ApiResponse failed = plugin(ApiElement.class).insertData(new JSONObject(INSERT_DATA.replace("'nama_staff':'Ani'", "'nama_staff':''")));
        assertEquals(500, failed.getResponseCode());
        assertEquals(1, column("SELECT id FROM app_fd_dca_user_transaction WHERE c_username = 'dc.ani'").size());
    }

    @Test
    void insertDataCannotPatrolStoresTheReason() throws Exception {
        ApiResponse response = plugin(ApiElement.class).insertDataCannotPatrol(new JSONObject(String.format(CANT_PATROL, "Hujan")));
        assertEquals("200 Data inserted successfully", response.toString());
        // The reason sits in a child row of the user transaction, and the empty location is stored
        // as Scada Room.
        assertEquals(Arrays.asList("Cant patrol Hujan Scada Room"), column("SELECT CONCAT_WS(' ', u.c_status_user_patrol, r.c_reason, r.c_location) "
                + "FROM app_fd_dca_user_transaction u JOIN app_fd_dca_rsn_transaction r ON r.c_parent_id = u.id WHERE u.c_username = 'dc.ani'"));

        // An empty reason is refused with 500 and adds no second user transaction.
        assertEquals(500, plugin(ApiElement.class).insertDataCannotPatrol(new JSONObject(String.format(CANT_PATROL, ""))).getResponseCode());
        assertEquals(1, column("SELECT id FROM app_fd_dca_user_transaction WHERE c_username = 'dc.ani'").size());
    }

    /** Field names of a model, nested ones as parent.child. */
    static Set<String> fields(Class<?> model, String prefix, Set<String> names) {
        for (Field field : model.getDeclaredFields()) {
            names.add(prefix + field.getName());
            // For a parameterized field such as a List, the first type argument is taken, so a
            // list of nested models is walked like a single one. Recursion only enters member
            // classes.
            Class<?> type = field.getGenericType() instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] : field.getType();
            if (type.isMemberClass()) {
                fields(type, prefix + field.getName() + ".", names);
            }
        }
        return names;
    }

    /** Keys of a body, nested ones as parent.child. */
    static Set<String> keys(JSONObject body, String prefix, Set<String> names) throws Exception {
        for (Iterator<?> i = body.keys(); i.hasNext(); ) {
            String key = (String) i.next();
            names.add(prefix + key);
            Object value = body.get(key);
            // An array whose first element is an object is described by that element, as fields
            // does for lists. Arrays of plain values, like the replaced-part names, stay leaves.
            if (value instanceof JSONArray && ((JSONArray) value).optJSONObject(0) != null) {
                value = ((JSONArray) value).getJSONObject(0);
            }
            if (value instanceof JSONObject) {
                keys((JSONObject) value, prefix + key + ".", names);
            }
        }
        return names;
    }

    @Test
    void definitionsDescribeTheBodiesThatTheOperationsRead() throws Exception {
        ApiElement api = plugin(ApiElement.class);
        // Each operation's model class must declare exactly the keys, nested ones included, that
        // the matching body carries.
        assertEquals(new TreeSet<>(Arrays.asList("username", "password")),
                fields(api.getDefinitions().get("LoginAPI").getModel().getClass(), "", new TreeSet<>()));
        assertEquals(keys(new JSONObject(INSERT_DATA), "", new TreeSet<>()),
                fields(api.getDefinitions().get("InsertData").getModel().getClass(), "", new TreeSet<>()));
        assertEquals(keys(new JSONObject(CANT_PATROL), "", new TreeSet<>()),
                fields(api.getDefinitions().get("InsertCantPatrol").getModel().getClass(), "", new TreeSet<>()));
    }

    /**
     * Fills in the allowedGroupIds setting, a semicolon-separated list in these cases, and leaves
     * the rest to Host.authorized.
     */
    static boolean authorized(Class<? extends UserviewPermission> type, String allowed, String allowAdminJoget, String user, String role) throws Exception {
        return Host.authorized(type, user, role, "allowedGroupIds", allowed, "allowAdminJoget", allowAdminJoget);
    }

    @Test
    void dcmPermissionMatchesTheRoleCodeAndListsThem() throws Exception {
        // The user's role DC-R1 has the code OPR, so a list containing OPR grants access and one
        // without it refuses. An admin passes through allowAdminJoget. The options list each role
        // code as both value and label.
        assertTrue(authorized(DcmUserViewPermission.class, "ADM;OPR", "", "dc.ani", null));
        assertFalse(authorized(DcmUserViewPermission.class, "ADM", "", "dc.ani", null));
        assertTrue(authorized(DcmUserViewPermission.class, "ADM", "yes", "admin", "ROLE_ADMIN"));
        assertEquals(Arrays.asList("OPR=OPR", "SADM=SADM"), SmartPatrolTest.options(DcmUserViewPermission.class));
    }

    @Test
    void departmentPermissionMatchesTheDepartmentCodeAndListsThem() throws Exception {
        // Access follows the department of the user's sign-up. Once the department table is
        // emptied, the options list is empty too.
        assertTrue(authorized(DepartmentUserViewPermission.class, "DC-D1", "", "dc.ani", null));
        assertFalse(authorized(DepartmentUserViewPermission.class, "DC-D2", "", "dc.ani", null));
        assertTrue(authorized(DepartmentUserViewPermission.class, "DC-D2", "yes", "admin", "ROLE_ADMIN"));
        assertEquals(Arrays.asList("DC-D1=DC-D1", "DC-D2=DC-D2"), SmartPatrolTest.options(DepartmentUserViewPermission.class));
        sql("DELETE FROM app_fd_dca_mstr_department");
        assertEquals(Arrays.asList(), SmartPatrolTest.options(DepartmentUserViewPermission.class));
    }
}
