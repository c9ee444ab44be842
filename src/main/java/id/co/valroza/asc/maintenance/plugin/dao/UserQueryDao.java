/*
 * Serves the master data for an inspection patrol and records its results. getUserData reads one
 * user's profile. The read methods then walk down a hierarchy: plants for a department, areas for
 * a plant, equipment groups for an area, equipment types for a group, tag numbers for a type, and
 * parameters for a tag number. The ids each level returns are the arguments of the next level, so
 * plant_id feeds getArea, area_id feeds getEquipmentGroups, and so on. Each method takes the
 * "setupDataSource" bean from the application context, opens its own connection, and closes
 * everything in finally, logging close failures instead of throwing them. insertData and
 * insertDataCannotPatrol each write their rows in one manual transaction.
 */
package id.co.valroza.asc.maintenance.plugin.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.commons.util.LogUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * Holds no fields, so calls share no state and can be made in any order. Each method opens and
 * closes its own connection.
 */
public class UserQueryDao
{
	/**
	 * Returns the profile of the signup row whose c_username equals the argument. It returns null
	 * both when no row matches and when an SQL error occurs, so callers cannot tell the two apart.
	 */
	public JSONObject getUserData(String username)
	{
		
		ApplicationContext appContext = AppUtil.getApplicationContext();
        // The bean must be a DataSource. Otherwise the cast throws ClassCastException before the
        // try block, and none of the error handling below runs.
        DataSource ds = (DataSource) appContext.getBean("setupDataSource");
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

		// The role table is joined twice because sgn.c_role may hold either a role id or a role
		// name. COALESCE prefers the id match and falls back to the name match. For example, if
		// c_role is "Staff", the id join finds nothing, the name join matches, and the alternate
		// row's id and name are returned.
		String query = "SELECT " +
                "    sgn.c_username, " +
                "    sgn.c_name, " +
                "    COALESCE(role.id, alt_role.id) AS id, " +
                "    COALESCE(role.c_role_name, alt_role.c_role_name) AS c_role_name, " +
                "    sgn.c_email, " +
                "    sgn.c_department, " +
                "    sgn.c_status, " +
                "    dpt.c_allow, " +
                "    dpt.c_ins_replacement_parameter,  " +
                "    dpt.c_conditional_sync,  " +
                "    dpt.c_multiple_patrol  " +
                "FROM app_fd_dca_mstr_signup sgn " +
                "    LEFT JOIN app_fd_dca_mstr_department dpt ON sgn.c_department = dpt.c_department_code " +
                "    LEFT JOIN app_fd_dca_mstr_role role ON sgn.c_role = role.id  " + 
                "    LEFT JOIN app_fd_dca_mstr_role alt_role ON sgn.c_role = alt_role.c_role_name "
                +"WHERE sgn.c_username = ? ";

        try {
            // Get database connection
            con = ds.getConnection();
            ps = con.prepareStatement(query);
            
            // Set the username parameter in the query
            ps.setString(1, username);
            
            // Execute the query
            rs = ps.executeQuery();

            // Only the first row is read. If duplicate usernames or duplicate department codes
            // give several rows, the rest are ignored.
            if (rs.next()) {
                // Create a LinkedHashMap to maintain the order
                LinkedHashMap<String, Object> orderedResponse = new LinkedHashMap<>();
                // The keys are put into the map in this order: identity, role, admin flag, account
                // status, contact and department, then the four department flags.
                orderedResponse.put("username", rs.getString("c_username"));
                orderedResponse.put("name", rs.getString("c_name"));
                orderedResponse.put("role", rs.getString("c_role_name"));
                
                // Determine if the user is an admin
                String roleName = rs.getString("c_role_name");
                String roleId = rs.getString("id");
                // Either test is enough. A role counts as admin if its name is exactly "Staff" or
                // "Super Admin" (case-sensitive), or if its id is one of two fixed ids. A role
                // matched by id still counts after it is renamed.
                boolean isAdmin = "Staff".equals(roleName) || "Super Admin".equals(roleName) || 
                                   "95290de9-22b4-40e3-8663-d94c8bfb0ecd".equals(roleId) || 
                                   "40a0f4a4-13e6-433d-8e1a-a82091353278".equals(roleId);
            
                // The flag is computed from the joined role columns. If c_role matched neither
                // join, the name and id are null and is_admin is false.
                orderedResponse.put("is_admin", isAdmin);
                
                // Determine user account status
                String cStatus = rs.getString("c_status");
                // Maps c_status as follows: "0" gives not_active, "1" gives active, and any other
                // value, including null, gives unknown_status.
                if ("0".equals(cStatus)) {
                    orderedResponse.put("user_account_status", "not_active");
                } else if ("1".equals(cStatus)) {
                    orderedResponse.put("user_account_status", "active");
                } else {
                    orderedResponse.put("user_account_status", "unknown_status");
                }

                // A null email becomes an empty string. Department, name and role are passed
                // through as read and may be null.
                orderedResponse.put("email", rs.getString("c_email") != null ? rs.getString("c_email") : "");
                orderedResponse.put("department", rs.getString("c_department"));
                //sequential checklist department (Y/N)
                boolean allows = "1".equalsIgnoreCase(rs.getString("c_allow")); 
                // The flag is true only for "1". Any other value, including null or "Y", gives
                // false.
                orderedResponse.put("sequential_checklist", allows);
                // replacement parameter dept (Y/N)
                boolean insReplacementParameters = "1".equals(rs.getString("c_ins_replacement_parameter")); 
                // Uses exact equals instead of equalsIgnoreCase. For the digit "1" the two give
                // the same result.
                orderedResponse.put("replacement_parameter", insReplacementParameters);
                // conditional_sync and multiple_patrol follow the same rule: true only when the
                // department column holds "1".
                boolean conditional_sync = "1".equalsIgnoreCase(rs.getString("c_conditional_sync"));
                orderedResponse.put("conditional_sync", conditional_sync);
                // A user whose department code matches no department row gets false for all four
                // department flags, because the joined columns are null.
                boolean multiple_patrol = "1".equalsIgnoreCase(rs.getString("c_multiple_patrol"));
                orderedResponse.put("multiple_patrol", multiple_patrol);
                
                // The whole map becomes the returned object. The keys appear only when a user row
                // exists.
                JSONObject responseData = new JSONObject(orderedResponse);
                
                // Return the user data as JSON object
               return responseData;
            } else {              
                // Return null if no user data is found
                return null;
            }
        } catch (SQLException e) {
        	// The error is logged and not rethrown. Control passes through finally and reaches the
        	// trailing return null.
        	LogUtil.error(this.getClass().getName(), e, "SQL error in getUserData: " + e.getMessage());
        } finally {
            // Closes in reverse order of opening: result set, statement, connection. Each close
            // has its own try, so a failure in one still lets the others run.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close ResultSet: " + e.getMessage());
            }
            
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close PreparedStatement: " + e.getMessage());
            }
            
            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close Connection: " + e.getMessage());
            }
        }

        // Reached only after an SQLException has been caught. A found user returns from inside the
        // try, and a missing user returns null there as well.
        return null;
		
		
	}
	
    /**
     * Lists the plants whose c_department equals the argument, one object per row with plant_id
     * and plant_name. The plant_id values are what getArea expects.
     */
    public JSONArray getPlant(String department_id) {
        // Get the application context to access the database
        ApplicationContext appContext = AppUtil.getApplicationContext();
        // Uses the same data source bean as every other method here, so all reads and writes go to
        // the same database.
        DataSource ds = (DataSource) appContext.getBean("setupDataSource");
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        // SQL query to fetch plant data based on department ID
        String query = "SELECT id, c_plant FROM app_fd_dca_mstr_plant WHERE c_department = ?";
        
        // Create JSON array to hold plant data
        JSONArray plantArray = new JSONArray();

        // The array is created before the try. An SQL error therefore still returns an array,
        // holding only the rows read before the failure.
        try {
            // Get database connection
            con = ds.getConnection();
            ps = con.prepareStatement(query);
            
            // Set the department ID parameter in the query
            ps.setString(1, department_id);
            
            // Execute the query
            rs = ps.executeQuery();

            // Fetch the results and add them to the JSONArray
            while (rs.next()) {
                // A fresh map per row, so no values carry over from one plant to the next.
                LinkedHashMap<String, Object> plantDataMap = new LinkedHashMap<>();
                plantDataMap.put("plant_id", rs.getString("id"));
                plantDataMap.put("plant_name", rs.getString("c_plant"));

                // Each row becomes its own JSONObject and is appended in the order the database
                // returns rows. The query has no ORDER BY, so that order is not fixed.
                JSONObject plantData = new JSONObject(plantDataMap);
                plantArray.put(plantData);
            }
        } catch (SQLException e) {
        	LogUtil.error(this.getClass().getName(), e, "SQL error in getPlant: " + e.getMessage());
        } finally {
            // Close resources
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close ResultSet: " + e.getMessage());
            }
            
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close PreparedStatement: " + e.getMessage());
            }
            
            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close Connection: " + e.getMessage());
            }
        }

        // Returns an empty array, not null, when the department has no plants or the query fails.
        return plantArray;
    }

    /**
     * Lists the areas whose c_parent_id equals a plant id from getArea's caller. Each area carries
     * its own id, name and NFC code.
     */
    public JSONArray getArea(String plant_id) {
    	//get application context
        ApplicationContext appContext = AppUtil.getApplicationContext();
        DataSource ds = (DataSource) appContext.getBean("setupDataSource");
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        // c_parent_id links an area to its plant. getEquipmentGroups uses the same column name for
        // its own parent link.
        String query = "SELECT id, c_area, c_nfc FROM app_fd_dca_mstr_area WHERE c_parent_id = ? ";
        
        // create json array to hold response
        JSONArray areaArray = new JSONArray();

        // As in getPlant, any SQLException leaves whatever areas were added so far in the returned
        // array.
        try {
            // get database connection
            con = ds.getConnection();
            ps = con.prepareStatement(query);
            
            // set the plant ID parameter in the query
            ps.setString(1, plant_id);
            
            // execute the query
            rs = ps.executeQuery();
            

            // fetch the results and add them to the JSONArray
            while (rs.next()) {
                // Create a LinkedHashMap to maintain the order
            	LinkedHashMap<String, Object> areaDataMap = new LinkedHashMap<>();
                // area_id is the value getEquipmentGroups takes as its argument.
                areaDataMap.put("area_id", rs.getString("id"));
                areaDataMap.put("area_name", rs.getString("c_area"));                
                // Check if c_nfc is null, default to "0"
                String nfcCode = rs.getString("c_nfc");
                // Both a null and an empty NFC code become "0". For example, "" gives "0", and
                // "A12" stays "A12". "0" therefore also stands for an area with no tag.
                areaDataMap.put("nfc_code", (nfcCode != null && !nfcCode.isEmpty()) ? nfcCode : "0");

                // Create a JSONObject from the LinkedHashMap
                JSONObject areaData = new JSONObject(areaDataMap);
                // Areas appear in database order because the query has no ORDER BY.
                areaArray.put(areaData);
            }
        } catch (SQLException e) {
        	LogUtil.error(this.getClass().getName(), e, "SQL error in getArea: " + e.getMessage());
        } finally {
            // Close resources
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close ResultSet: " + e.getMessage());
            }
            
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close PreparedStatement: " + e.getMessage());
            }
            
            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close Connection: " + e.getMessage());
            }
        }
        // Empty array when the plant has no areas or the query failed.
        return areaArray;
    }

    /**
     * Lists the equipment groups under an area, each with the id and name of its linked document,
     * if any.
     */
    public JSONArray getEquipmentGroups(String area_id) {
    	//get application context
        ApplicationContext appContext = AppUtil.getApplicationContext();
        DataSource ds = (DataSource) appContext.getBean("setupDataSource");
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        // The LEFT JOIN keeps groups with no document, or with a c_document that matches no dcm
        // row. dcm.id is aliased to document_id so it does not clash with the group's own id
        // column.
        String query = "SELECT eqg_group.id, eqg_group.c_eq_group, eqg_group.c_document, dcm.id AS document_id, dcm.c_document_name " +
                "FROM app_fd_dca_mstr_eqgroup eqg_group " +
                "LEFT JOIN app_fd_dca_mstr_dcm dcm ON eqg_group.c_document = dcm.id " +
                "WHERE eqg_group.c_parent_id = ? ";

        
        // Built before the try, so the method never returns null.
        JSONArray equipmentGroupsArray = new JSONArray();

        try {
            // Get database connection
            con = ds.getConnection();
            ps = con.prepareStatement(query);
            
            // Set the area ID parameter in the query
            ps.setString(1, area_id);
            
            // execute query
            rs = ps.executeQuery();
		
            // fetch the result then save to jsonArray
            while (rs.next()) {
                LinkedHashMap<String, Object> equipmentGroupMap = new LinkedHashMap<>();
                // The "id" label here resolves to eqg_group.id, because the document's id is read
                // under the document_id alias.
                equipmentGroupMap.put("equipment_group_id", rs.getString("id"));
                equipmentGroupMap.put("equipment_group_name", rs.getString("c_eq_group"));
                // Reads the joined dcm.id, not eqg_group.c_document. A group pointing at a missing
                // document therefore reports "" for document_id as well as for document_name.
                equipmentGroupMap.put("document_id", rs.getString("document_id") != null ? rs.getString("document_id") : "");
                equipmentGroupMap.put("document_name", rs.getString("c_document_name") != null ? rs.getString("c_document_name") : "");


                // One JSONObject per group row, appended in result order.
                JSONObject equipmentGroup = new JSONObject(equipmentGroupMap);
                equipmentGroupsArray.put(equipmentGroup);
            }
        } catch (SQLException e) {
        	LogUtil.error(this.getClass().getName(), e, "SQL error in getEquipmentGroups: " + e.getMessage());
        } finally {
            // Close resources
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close ResultSet: " + e.getMessage());
            }
            
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close PreparedStatement: " + e.getMessage());
            }
            
            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close Connection: " + e.getMessage());
            }
        }
        // Empty when the area has no groups or the query failed.
        return equipmentGroupsArray;
    }

    /**
     * Lists the equipment types under an equipment group, each with the id and name of its
     * check-point type, if one is linked.
     */
    public JSONArray getEquipmentTypes(String equipment_group_id) {
        // Get the application context to access the database
        ApplicationContext appContext = AppUtil.getApplicationContext();
        DataSource ds = (DataSource) appContext.getBean("setupDataSource");
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        // Both ids are aliased (equipment_type_id, check_point_name_id) so the two tables' id
        // columns can be read separately by label.
        String query = "SELECT eqt.id AS equipment_type_id, eqt.c_eqp_type, cpt.id AS check_point_name_id, cpt.c_check_point_type_name " +
                "FROM app_fd_dca_mstr_eqg_type eqt " +
                "LEFT JOIN app_fd_dca_mstr_cp_type cpt ON eqt.c_check_point_type = cpt.id " +
                "WHERE eqt.c_parent_id = ? ";
        
        // Returned even after an SQL error, holding only the rows read before it.
        JSONArray equipmentTypesArray = new JSONArray();

        try {
            // Get database connection
            con = ds.getConnection();
            ps = con.prepareStatement(query);
            
            // Set the equipment group ID parameter in the query
            ps.setString(1, equipment_group_id);
            
            // Execute the query
            rs = ps.executeQuery();
            
            // Fetch the results and add them to the JSONArray
            while (rs.next()) {
            	LinkedHashMap<String, Object> equipmentTypeMap = new LinkedHashMap<>();
                // equipment_type_id is the value getTagno takes as its argument.
                equipmentTypeMap.put("equipment_type_id", rs.getString("equipment_type_id"));
                equipmentTypeMap.put("equipment_type_name", rs.getString("c_eqp_type"));
                // With no matching check-point type row, both check-point fields become empty
                // strings instead of null.
                equipmentTypeMap.put("check_point_name_id", rs.getString("check_point_name_id") != null ? rs.getString("check_point_name_id") : "");
                equipmentTypeMap.put("check_point_type", rs.getString("c_check_point_type_name") != null ? rs.getString("c_check_point_type_name") : "");

                // Each type row becomes its own JSONObject in result order.
                JSONObject equipmentType = new JSONObject(equipmentTypeMap);
                equipmentTypesArray.put(equipmentType);
            }
        } catch (SQLException e) {
        	LogUtil.error(this.getClass().getName(), e, "SQL error in getEquipmentTypes: " + e.getMessage());
        } finally {
            // Close resources
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close ResultSet: " + e.getMessage());
            }
            
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close PreparedStatement: " + e.getMessage());
            }
            
            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close Connection: " + e.getMessage());
            }
        }

        // Empty when the group has no types or the query failed.
        return equipmentTypesArray;
    }

    /**
     * Lists the tag numbers under an equipment type, with service and fluid text. The tagno_id
     * values are what getParameters takes.
     */
    public JSONArray getTagno(String equipment_type_id) {
        // Get the application context to access the database
        ApplicationContext appContext = AppUtil.getApplicationContext();
        DataSource ds = (DataSource) appContext.getBean("setupDataSource");
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        // No join is needed: service and fluid are plain columns on the tag number row.
        String query = "SELECT id, c_tagno, c_service, c_fluid " + 
                "FROM app_fd_dca_mstr_tagno " +
                "WHERE c_parent_id = ?";
        
        // Created before the try so an error still yields an array.
        JSONArray tagnoArray = new JSONArray();

        try {
            // Get database connection
            con = ds.getConnection();
            ps = con.prepareStatement(query);
            
            // Set the equipment type ID parameter in the query
            ps.setString(1, equipment_type_id);
            
            // Execute the query
            rs = ps.executeQuery();
            
            // Fetch the results and add them to the JSONArray
            while (rs.next()) {
            	LinkedHashMap<String, Object> tagnoMap = new LinkedHashMap<>();
            	// tagno_id is the value passed to getParameters.
            	tagnoMap.put("tagno_id", rs.getString("id"));
            	tagnoMap.put("tagno_name", rs.getString("c_tagno"));
            	// A null service or fluid becomes "". insertData later turns an empty service or
            	// fluid into "-" when it stores a transaction.
            	tagnoMap.put("service", rs.getString("c_service") != null ? rs.getString("c_service") : "");
            	tagnoMap.put("fluid_name", rs.getString("c_fluid") != null ? rs.getString("c_fluid") : "");
            	
                // One object per tag number, in result order.
                JSONObject equipmentType = new JSONObject(tagnoMap);
                tagnoArray.put(equipmentType);
            }
        } catch (SQLException e) {
        	LogUtil.error(this.getClass().getName(), e, "SQL error in getEquipmentTypes: " + e.getMessage());
        } finally {
            // Close resources
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close ResultSet: " + e.getMessage());
            }
            
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close PreparedStatement: " + e.getMessage());
            }
            
            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close Connection: " + e.getMessage());
            }
        }

        // Empty when the type has no tag numbers or the query failed.
        return tagnoArray;
    }

    /**
     * Lists the inspection parameters of one tag number, with unit, form type, option text,
     * numeric limits, mandatory flag and allowance. Nulls are replaced by fixed defaults.
     */
    public JSONArray getParameters(String tagno_id) {
        // Same connection handling as the other readers. A query failure is logged and returns the
        // rows read so far.
        ApplicationContext appContext = AppUtil.getApplicationContext();
        DataSource ds = (DataSource) appContext.getBean("setupDataSource");

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // Sorts in three buckets: visual_check first, reading second, everything else third, then
        // by c_autocode within each bucket. For example, rows (reading, A1), (visual_check, A3)
        // and (other, A2) come out as A3, A1, A2. Type, option and unit are joined on c_autocode,
        // not on id.
        String query = "SELECT param.id, param.c_autocode, c_ins_parameter, c_parameter_eqp, unit.c_unit, " 
                + "typ.c_type, c_min_value, c_max_value, opt.c_service_option, c_correct_option, " 
                + "c_mandatory, c_cc_allowance " 
                + "FROM app_fd_dca_mstr_param param " 
                + "LEFT JOIN app_fd_dca_mstr_type typ ON param.c_form_type = typ.c_autocode " 
                + "LEFT JOIN app_fd_dca_mstr_option opt ON param.c_option_value = opt.c_autocode " 
                + "LEFT JOIN app_fd_dca_mstr_unit unit ON param.c_unit = unit.c_autocode " 
                + "WHERE param.c_parent_id = ? " 
                + "ORDER BY CASE "
                + "WHEN c_ins_parameter = 'visual_check' THEN 1 " 
                + "WHEN c_ins_parameter = 'reading' THEN 2 " 
                + "ELSE 3 END, param.c_autocode ASC ";

        // Returned even when empty or cut short by an SQL error.
        JSONArray parameterArray = new JSONArray();

        try {
            // Unlike insertData, this method never turns autocommit off. It only reads.
            con = ds.getConnection();
            ps = con.prepareStatement(query);
            ps.setString(1, tagno_id);
            rs = ps.executeQuery();

            while (rs.next()) {
                LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<>();
                // Basic Information
                parameterMap.put("parameter_id", rs.getString("id"));
                // Exposes c_autocode as "sorting", the same key that breaks ties inside each
                // ordering bucket.
                parameterMap.put("sorting", rs.getString("c_autocode"));

                String insParameter = rs.getString("c_ins_parameter");
                String unit = rs.getString("c_unit");
                
                // A null ins_parameter becomes "". Such a row fell into the third ordering bucket.
                parameterMap.put("ins_parameter", insParameter != null ? insParameter : "");
                parameterMap.put("parameter_name", rs.getString("c_parameter_eqp"));
                // A missing unit join gives "", while a missing type join leaves form_type as
                // null.
                parameterMap.put("unit", unit != null ? unit : "");
                parameterMap.put("form_type", rs.getString("c_type"));

                // Set min value (default: 0.0 if null)
                String minValue = rs.getString("c_min_value");
                // Null or unparsable limits become 0.0. For example, "12.5" gives 12.5, while
                // "abc" and null both give 0.0, so a missing limit looks the same as a real limit
                // of zero.
                double minDoubleValue = 0.0;
                if (minValue != null) {
                    try {
                        minDoubleValue = Double.parseDouble(minValue);
                    } catch (NumberFormatException e) {
                        minDoubleValue = 0.0; // Fallback to 0.0 if conversion fails
                    }
                }
                parameterMap.put("min", minDoubleValue);

                // Set max value (default: 0.0 if null)
                String maxValue = rs.getString("c_max_value");
                // Same rule as the minimum: a null or bad max value gives 0.0. With both limits
                // missing, min and max are both 0.0.
                double maxDoubleValue = 0.0;
                if (maxValue != null) {
                    try {
                        maxDoubleValue = Double.parseDouble(maxValue);
                    } catch (NumberFormatException e) {
                        maxDoubleValue = 0.0; // Fallback to 0.0 if conversion fails
                    }
                }
                parameterMap.put("max", maxDoubleValue);

                // Set option_value (default: '-')
                String optionValue = rs.getString("c_service_option");
                // Option text is "-" when the parameter has no matching option row.
                parameterMap.put("option_value", optionValue != null ? optionValue : "-");

                // Set correct_option (default: '-')
                String correctOption = rs.getString("c_correct_option");
                // Maps the correct option: null gives "-", the code "all_correct_option" gives the
                // label "All Correct Option", and any other value is passed through unchanged.
                if (correctOption == null) {
                    parameterMap.put("correct_option", "-");
                } else if ("all_correct_option".equals(correctOption)) {
                    parameterMap.put("correct_option", "All Correct Option");
                } else {
                    parameterMap.put("correct_option", correctOption); 
                }

                // Handle mandatory flag
                String mandatoryValue = rs.getString("c_mandatory");
                // Mandatory only for the exact string "1". Null, "0" or "true" all give false.
                boolean isMandatory = "1".equals(mandatoryValue);
                parameterMap.put("mandatory", isMandatory);                                                          
                
                // A null allowance becomes "0". Parsing then turns that into 0.0, and any
                // unparsable text also gives 0.0. For example, "2.5" gives a gap of 2.5.
                String cross_check_allowance = Optional.ofNullable(rs.getString("c_cc_allowance")).orElse("0");
                double gapValue = 0.0; // fallback value
                try {
                    gapValue = Double.parseDouble(cross_check_allowance);
                } catch (NumberFormatException e) {
                    gapValue = 0.0; // Default to 0.0 if parsing fails
                }
                parameterMap.put("gap", gapValue);
                
                // Each parameter row becomes one object in the sorted order produced by the query.
                JSONObject parameter = new JSONObject(parameterMap);                
                parameterArray.put(parameter);
                
            }

        } catch (SQLException e) {
            LogUtil.error(this.getClass().getName(), e, "SQL error in getParameters: " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                LogUtil.error(this.getClass().getName(), e, "Failed to close ResultSet: " + e.getMessage());
            }

            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
                LogUtil.error(this.getClass().getName(), e, "Failed to close PreparedStatement: " + e.getMessage());
            }

            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                LogUtil.error(this.getClass().getName(), e, "Failed to close Connection: " + e.getMessage());
            }
        }
        // Parameters keep the query's bucket-then-autocode order.
        return parameterArray;
    }
    
    /**
     * Expects a "user" object and a "transactions" array, each transaction holding a "parameter"
     * array. Writes one user row, then for each transaction an optional photo row, an optional
     * replaced-part row and one transaction row per parameter. Everything is committed together.
     * Returns status and message; failures are reported there, not thrown.
     */
    public JSONObject insertData(JSONObject inputData) throws JSONException {
        ApplicationContext appContext = AppUtil.getApplicationContext();
        // The connection is opened later inside the try. A failed lookup here happens before the
        // error handling.
        DataSource ds = (DataSource) appContext.getBean("setupDataSource");

        // 40 columns and 40 placeholders. The setString and setTimestamp indexes 1 to 40 below
        // follow this column order exactly, so a column added here must be added at the same
        // position there.
        String transactionEquipment = "INSERT INTO app_fd_dca_transaction "
                + "(id, c_parent_id, c_plant_id, c_plant_name, c_area_id, c_area_name, c_nfc_code, c_equipment_group_id, "
                + "c_equipment_group_name, c_document_id, c_document_name, c_equipment_type_id, c_equipment_type_name, c_tagno_id, "
                + "c_tagno_name, c_parameter_id, c_parameter_name, c_unit, c_form_type, c_min_value, c_max_value, c_correct_option, "
                + "c_option_value, c_date, c_photo_id, c_photo, c_status, c_status_patrol, c_value, c_after_replacement, c_reason_abnormal, "
                + "dateCreated, c_cc_allowance, c_value_after_replacement, c_replaced_part_id, c_equipment_status, c_service, c_fluid, c_id_check_point_name, c_check_point_type_name) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        // Query untuk memasukkan data user
        String userInsertQuery = "INSERT INTO app_fd_dca_user_transaction (id, c_nama, c_department, c_email, c_username, dateCreated, c_date, c_status_user_patrol) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

        // Query untuk memasukkan data photo    
        String transactionUploadPhoto = "INSERT INTO app_fd_dca_photo (id, c_photo, c_reason_equipment_off, dateCreated, c_date_equipment_off) "
                + "VALUES (?, ?, ?, ?, ?)";

        // Query untuk memasukkan data replaced part
        String transactionReplacedPart = "INSERT INTO app_fd_dca_replaced_part (id, c_replaced_part, c_note_replaced_part, dateCreated) "
                + "VALUES (?, ?, ?, ?)";

        // Kept outside the try so catch and finally can see whether a connection was obtained.
        Connection con = null;
        // Filled with status and message either after commit or in the catch block.
        JSONObject response = new JSONObject();
        
        try {
            // Get database connection
            con = ds.getConnection();
            // With autocommit off, nothing is visible until the single commit after the batch. Any
            // failure before it is undone by the rollback in catch.
            con.setAutoCommit(false);  // start transaction manually

            // ============ INSERTING USER DATA ============            
            JSONObject user = inputData.getJSONObject("user");
            // Every transaction row written below stores this id as c_parent_id, tying the whole
            // patrol to one user row.
            String userUUID = UUID.randomUUID().toString();  // Generate UUID for user

            // Validate user data
            if (user.getString("nama_staff").isEmpty() || user.getString("department").isEmpty()) {
                // Thrown before any insert, so the rollback in catch has nothing to undo. A
                // missing key also throws JSONException from getString and takes the same path.
                throw new JSONException("User data contains empty fields");
            }

            // try-with-resources closes the user statement before the transaction statements are
            // prepared.
            try (PreparedStatement psUser = con.prepareStatement(userInsertQuery)) {
                psUser.setString(1, userUUID);
                psUser.setString(2, user.getString("nama_staff"));
                psUser.setString(3, user.getString("department"));
                psUser.setString(4, user.getString("email"));
                psUser.setString(5, user.getString("username"));
                

                // Formatting to text and back through Timestamp.valueOf drops the milliseconds, so
                // both timestamps are whole seconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateCreated = sdf.format(new Date());
                psUser.setTimestamp(6, Timestamp.valueOf(currentDateCreated));
                // A second clock read, so c_date and dateCreated can differ if a second boundary
                // falls between the two reads.
                String currentDate = sdf.format(new Date());
                psUser.setTimestamp(7, Timestamp.valueOf(currentDate));                                
                // "Done" marks a completed patrol. insertDataCannotPatrol writes "Cant patrol" in
                // the same column.
                psUser.setString(8, "Done");

                psUser.executeUpdate();
                LogUtil.info(this.getClass().getName(), "User data inserted");
            }

            // ============ INSERTING EQUIPMENT TRANSACTIONS ============
            JSONArray transactions = inputData.getJSONArray("transactions");

            // Prepare statements for transaction data
            try (PreparedStatement psTransaction = con.prepareStatement(transactionEquipment)) {
                // Each transaction stands for one piece of equipment visited. Its parameters all
                // become rows in the one psTransaction batch.
                for (int i = 0; i < transactions.length(); i++) {
                    JSONObject transaction = transactions.getJSONObject(i);

                    // Generate UUIDs for photo and replaced part
                    String photoUUID = UUID.randomUUID().toString();
                    // Likewise generated up front. It is written only into the replaced-part row
                    // and into rows whose parameter is named "Replaced Part".
                    String replacedPartUUID = UUID.randomUUID().toString();

                    // Insert Photo Data
                    try (PreparedStatement psPhoto = con.prepareStatement(transactionUploadPhoto)) {
                    	// The "photo" key must be present even when empty, because getString
                    	// throws when a key is missing. An empty photo string means no photo row
                    	// is added.
                    	String photoBase64 = transaction.getString("photo");
                    	if (photoBase64 != null && !photoBase64.isEmpty()) {
                            psPhoto.setString(1, photoUUID);
                            psPhoto.setString(2, photoBase64);
                            psPhoto.setString(3, transaction.getString("reason_equipment_off"));
                            psPhoto.setTimestamp(4, new Timestamp(new Date().getTime()));
                            // The client's datetime text is stored as given in
                            // c_date_equipment_off, without parsing.
                            psPhoto.setString(5, transaction.getString("datetime"));

                            psPhoto.addBatch();
                        }
                        // Runs even when nothing was added, in which case the batch is empty.
                        psPhoto.executeBatch();
                    }

                    // Insert Replaced Part Data
                    try (PreparedStatement psReplacedPart = con.prepareStatement(transactionReplacedPart)) {
                        // The presence check uses getString, while the values are read with
                        // optJSONArray. If replaced_part is not an array, optJSONArray returns
                        // null and the row stores an empty part list.
                        String replacedParts = transaction.getString("replaced_part");
                        if (replacedParts != null && !replacedParts.isEmpty()) {
                            // Set only inside this branch. When the branch is skipped, the batch
                            // stays empty and executeBatch writes nothing.
                            psReplacedPart.setString(1, replacedPartUUID);
                        
                            // Get the JSONArray and join its values with a comma
                            JSONArray replacedPartArray = transaction.optJSONArray("replaced_part");
                            StringBuilder replacedPartBuilder = new StringBuilder();
                            
                            // Append each value from the JSONArray to create a comma-separated string
                            if (replacedPartArray != null) {
                                // Joins non-empty entries with ", ". For example, ["Filter", "",
                                // "Seal"] gives "Filter, Seal": empty entries are skipped and the
                                // separator goes only between kept ones.
                                for (int j = 0; j < replacedPartArray.length(); j++) {
                                    String replacedPart = replacedPartArray.optString(j, ""); // Safe handling of values
                                    if (!replacedPart.isEmpty()) {
                                        if (replacedPartBuilder.length() > 0) {
                                            replacedPartBuilder.append(", ");
                                        }
                                        replacedPartBuilder.append(replacedPart);
                                    }
                                }
                            }
                            
                            // Stores the joined names as a single text value, not one row per
                            // part.
                            psReplacedPart.setString(2, replacedPartBuilder.toString());
                            // note_replaced_part must be present, or getString throws and the
                            // whole patrol rolls back.
                            psReplacedPart.setString(3, transaction.getString("note_replaced_part"));
                            psReplacedPart.setTimestamp(4, new Timestamp(new Date().getTime()));
                            psReplacedPart.addBatch();
                        }
                        psReplacedPart.executeBatch();
                    }

                    // Insert Equipment Transactions (Parameter Details)
                    JSONArray parameters = transaction.getJSONArray("parameter");
                    for (int paramIndex = 0; paramIndex < parameters.length(); paramIndex++) {
                        JSONObject param_detil = parameters.getJSONObject(paramIndex);
                        // Each parameter row gets its own id. The user, photo and replaced-part
                        // ids are shared across rows.
                        String transactionUUID = UUID.randomUUID().toString();  // Generate UUID for transaction

                        // Indexes 1 to 23 map to the 23 leading columns of the insert in order.
                        psTransaction.setString(1, transactionUUID);
                        psTransaction.setString(2, userUUID);  // Use user UUID
                        // Indexes 3 to 15 repeat the same transaction-level values on every
                        // parameter row of this transaction.
                        psTransaction.setString(3, transaction.getString("plant_id"));
                        psTransaction.setString(4, transaction.getString("plant_name"));
                        psTransaction.setString(5, transaction.getString("area_id"));
                        psTransaction.setString(6, transaction.getString("area_name"));
                        psTransaction.setString(7, transaction.getString("nfc_code"));
                        psTransaction.setString(8, transaction.getString("equipment_group_id"));
                        psTransaction.setString(9, transaction.getString("equipment_group_name"));
                        psTransaction.setString(10, transaction.getString("document_id"));
                        psTransaction.setString(11, transaction.getString("document_name"));
                        psTransaction.setString(12, transaction.getString("equipment_type_id"));
                        psTransaction.setString(13, transaction.getString("equipment_type_name"));
                        psTransaction.setString(14, transaction.getString("tagno_id"));
                        psTransaction.setString(15, transaction.getString("tagno_name"));
                        // Indexes 16 to 23 come from the parameter object itself, with the same
                        // key names getParameters emits, except min_value and max_value.
                        psTransaction.setString(16, param_detil.getString("parameter_id"));
                        psTransaction.setString(17, param_detil.getString("parameter_name"));
                        psTransaction.setString(18, param_detil.getString("unit"));
                        psTransaction.setString(19, param_detil.getString("form_type"));
                        // Limits are stored as the strings the client sent, not as the doubles
                        // getParameters produced.
                        psTransaction.setString(20, param_detil.getString("min_value"));
                        psTransaction.setString(21, param_detil.getString("max_value"));
                        psTransaction.setString(22, param_detil.getString("correct_option"));
                        psTransaction.setString(23, param_detil.getString("option_value"));

                        // Parse the datetime string to java.sql.Timestamp
                        String datetimeStr = param_detil.getString("datetime");
                        // The parameter's datetime must match "yyyy-MM-dd HH:mm:ss". A
                        // ParseException is caught below and rolls back the whole patrol. The same
                        // formatter is reused for dateCreated further down.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date parsedDate = sdf.parse(datetimeStr);
                        Timestamp timestamp = new Timestamp(parsedDate.getTime());
                        psTransaction.setTimestamp(24, timestamp);

                        // Read once per parameter but the same for every parameter of the
                        // transaction. It chooses between the three photo cases below.
                        String equipmentStatus = transaction.getString("equipment_status");
                        String parameterStatus = param_detil.getString("status");
                        // optString returns "" for a missing key, so the Abnormal test below sees
                        // an empty photo, not an exception.
                        String parameterPhoto = param_detil.optString("photo");
                        String parameterName = param_detil.optString("parameter_name");

                        // Handle status and photo logic
                        if ("off".equalsIgnoreCase(equipmentStatus)) {
                            // Case 1: When equipmentStatus is "Off"
                            psTransaction.setString(25, photoUUID); // Set UUID
                            // For equipment that is off, the row links to the transaction's photo
                            // id and stores no photo of its own, unless the next test supplies
                            // one.
                            psTransaction.setString(26, null); // Set photo field to NULL

                            // If parameter status is "Abnormal" and photo is not null
                            if ("Abnormal".equalsIgnoreCase(parameterStatus) && parameterPhoto != null && !parameterPhoto.isEmpty()) {
                                // Example: equipment_status "OFF", status "abnormal", photo "abc"
                                // gives photo id plus photo "abc". The same case with status
                                // "Normal" keeps the photo null.
                                psTransaction.setString(26, parameterPhoto); // Set photo from job
                            }
                        } else if ("on".equalsIgnoreCase(equipmentStatus)) {
                            // Case 2: When equipmentStatus is "On"
                            psTransaction.setString(25, null); // No UUID
                            // Uses getString, so a parameter without a "photo" key on equipment
                            // that is on fails the whole patrol.
                            String photo2Base64 = param_detil.getString("photo");
                            psTransaction.setString(26, photo2Base64); // Set photo from job
                        } else {
                            // Case 3: Default case when equipmentStatus is neither "Off" nor "On"
                            psTransaction.setString(25, null); // No UUID
                            // Any other equipment status, including empty, stores neither a photo
                            // id nor a photo.
                            psTransaction.setString(26, null); // No photo
                        }

                        // Writes the status read earlier into parameterStatus again, this time
                        // through getString, so a missing key throws.
                        psTransaction.setString(27, param_detil.getString("status"));
                        // Indexes 28 to 31 are required keys. Any one missing throws JSONException
                        // and rolls back the whole insert.
                        psTransaction.setString(28, param_detil.getString("status_patrol"));
                        psTransaction.setString(29, param_detil.getString("value"));
                        psTransaction.setString(30, param_detil.getString("after_replacement"));
                        psTransaction.setString(31, param_detil.getString("reason_abnormal"));
                        // dateCreated is truncated to whole seconds, the same way as the user row.
                        String currentDateTimeDc = sdf.format(new Date());
                        psTransaction.setTimestamp(32, Timestamp.valueOf(currentDateTimeDc));
                        // The gap is stored as the string sent, matching the "gap" key
                        // getParameters returns.
                        psTransaction.setString(33, param_detil.getString("gap"));
                        // A missing or empty value_after_replacement becomes "0". For example, ""
                        // gives "0", and "3.1" stays "3.1".
                        String value_after_replacement = param_detil.optString("value_after_replacement", "0");
						// If value_after_replacement is empty, set it to "0"
						if (value_after_replacement.isEmpty()) {
						    value_after_replacement = "0";  
						}
                        psTransaction.setString(34, value_after_replacement);
                        
                        // Only a parameter named "Replaced Part" (any case) links to the
                        // replaced-part id. All other parameters store "".
                        if ("Replaced Part".equalsIgnoreCase(parameterName)) {
                            psTransaction.setString(35, replacedPartUUID);
                        } else {
                            psTransaction.setString(35, "");
                        }
                        
                        // Stores the raw equipment status, even when it matched neither on nor
                        // off.
                        psTransaction.setString(36, equipmentStatus);
                        // Both keys must exist, because getString throws when one is missing. An
                        // empty value is replaced by "-" below.
                        String service = transaction.getString("service");
                        String fluidName = transaction.getString("fluid_name");
                        
                        // An empty service or fluid is stored as "-", so the column never holds an
                        // empty string from this method.
                        psTransaction.setString(37, (service == null || service.isEmpty()) ? "-" : service);
						psTransaction.setString(38, (fluidName == null || fluidName.isEmpty()) ? "-" : fluidName);
						
						// Both check-point keys must exist. An empty value becomes "-" at indexes
						// 39 and 40.
						String checkPointTypeId = transaction.getString("check_point_type_id");
					    String checkPointTypeName = transaction.getString("check_point_type_name");

					    psTransaction.setString(39, (checkPointTypeId == null || checkPointTypeId.isEmpty()) ? "-" : checkPointTypeId);
					    psTransaction.setString(40, (checkPointTypeName == null || checkPointTypeName.isEmpty()) ? "-" : checkPointTypeName);
                        // Rows pile up in one batch for the whole request. Nothing is sent until
                        // the single executeBatch after the outer loop.
                        psTransaction.addBatch();
                    }
                }

                // Execute all batched transactions
                psTransaction.executeBatch();
                
                // Commit all operations
                con.commit();
                
                // Set only after the commit has succeeded. A commit failure leaves these keys
                // unset, and the catch block fills them instead.
                response.put("status", "success");
                response.put("message", "Data inserted successfully");
                LogUtil.info(this.getClass().getName(), "All transactions committed successfully");
            }

        } catch (SQLException | JSONException | ParseException e) {
            // Handle errors
            if (con != null) {
                try {
                    // The error status is set before the rollback, so it stands even when the
                    // rollback fails.
					response.put("status", "error");
                    // The exception's own message is passed back to the caller inside the
                    // response.
                    response.put("message", "Error occurred: " + e.getMessage());
                    // Undoes the user, photo, replaced-part and transaction rows written so far in
                    // this request.
                    con.rollback();// Rollback transaction on failure                                        
                    LogUtil.info(this.getClass().getName(), "Transaction rolled back");
				                                    
                } catch (SQLException ex) {
                	// The error status set above still stands. Only the failed rollback is logged.
                	LogUtil.error(this.getClass().getName(), ex, "Failed to roll back transaction: " + ex.getMessage());
                }
            } else {
                // This part will handle cases where the connection was not established
                response.put("status", "error");
                // No connection means nothing was written, so there is nothing to roll back.
                response.put("message", "Error occurred: " + e.getMessage());
            }
        } finally {
            // Close resources and connection
            if (con != null) {
                try {
                    // Returns the connection to autocommit, the JDBC default, before closing it.
                    con.setAutoCommit(true);  // Re-enable auto-commit after use
                    con.close();
                } catch (SQLException e) {
                	// A failure here is only logged. The response already built is still returned.
                	LogUtil.error(this.getClass().getName(), e, "Failed to close connection: " + e.getMessage());
                }
            }
        }
        
        // Logs the response, which on error carries the exception text.
        LogUtil.info(this.getClass().getName(), "Output Data: "+response);

        // Always returns a response object. Exceptions from the catch list do not propagate out of
        // the method.
        return response;
    }

    /**
     * Records a patrol that could not be carried out: one user row with status "Cant patrol" and
     * one reason row that points to it through c_parent_id. Both are committed together. Returns
     * date, status and message, with failures reported in the result instead of thrown.
     */
    public JSONObject insertDataCannotPatrol(JSONObject inputData) throws JSONException {
        ApplicationContext appContext = AppUtil.getApplicationContext();
        DataSource ds = (DataSource) appContext.getBean("setupDataSource");

        Connection con = null;
        // Neither is assigned anywhere, so the null checks in finally skip their close calls.
        PreparedStatement ps = null;
        ResultSet rs = null;     
        

        String userInsertQuery = "INSERT INTO app_fd_dca_user_transaction (id, c_nama, c_department, c_email, c_username, dateCreated, c_date, c_status_user_patrol) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        
        String reasonInsertQuery = "INSERT INTO app_fd_dca_rsn_transaction (id, c_parent_id, c_status_patrol, c_photo, c_reason, c_location, c_date_reason, dateCreated) "
        		+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
       

        // Both inserts happen inside this try. Any listed exception lands in the catch, which
        // rolls back and builds the error result.
        try {
            // get database connection
            con = ds.getConnection();
            // Begin the transaction
            con.setAutoCommit(false);
            
            // Logs the whole input, including the photo field, before any validation.
            LogUtil.info(this.getClass().getName(), "Received input data: " + inputData.toString());
            LogUtil.info(this.getClass().getName(), "Database connection established");
            
            // ============ INSERTING USER DATA ============            
            JSONObject user = inputData.getJSONObject("user");
            // Used as c_parent_id of the reason row, linking the reason to this user row.
            String userUUID = UUID.randomUUID().toString();  // Generate UUID for user

            // Validate user data
            if (user.getString("nama_staff").isEmpty() || user.getString("department").isEmpty()) {
                // Thrown before any insert, so the later rollback has nothing to undo.
                throw new JSONException("User data contains empty fields");
            }

            LogUtil.info(this.getClass().getName(), "User data to insert: " + user.toString());
            // The user row uses the same columns as in insertData, and only the status text
            // differs.
            try (PreparedStatement psUser = con.prepareStatement(userInsertQuery)) {
                psUser.setString(1, userUUID);
                psUser.setString(2, user.getString("nama_staff"));
                psUser.setString(3, user.getString("department"));
                psUser.setString(4, user.getString("email"));
                psUser.setString(5, user.getString("username"));
                // Both timestamps are cut to whole seconds through format and Timestamp.valueOf,
                // and they come from two separate clock reads.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateCreated = sdf.format(new Date());
                psUser.setTimestamp(6, Timestamp.valueOf(currentDateCreated));
                SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDate = dates.format(new Date());
                psUser.setTimestamp(7, Timestamp.valueOf(currentDate));           
                // Marks the user row as a patrol that could not be done, unlike "Done" in
                // insertData.
                psUser.setString(8, "Cant patrol");
                psUser.executeUpdate();
                LogUtil.info(this.getClass().getName(), "User can't patrol data inserted");
            } catch (SQLException e) {
                // Rolls back here and wraps the error. The outer catch then rolls back a second
                // time and returns an error result holding the wrapper's message.
                con.rollback();  // Rollback if there's an issue with user data
                throw new SQLException("Failed to insert user data, rolling back transaction", e);
            }
            
            // ============ INSERTING Can't PATROL DATA ============
            JSONObject reasonTransactions = inputData.getJSONObject("reason_transactions");            
            // Logs the reason object, photo included, before validation.
            LogUtil.info(this.getClass().getName(), "Transactions can't patrol data to insert: " + reasonTransactions.toString());
            
            String reasonUUID = UUID.randomUUID().toString();
            
            // status_patrol, photo and reason must be present and non-empty, or JSONException
            // rolls back the user row already inserted. location is optional.
            if (reasonTransactions.getString("status_patrol").isEmpty() ||
            	    reasonTransactions.getString("photo").isEmpty() ||
            	    reasonTransactions.getString("reason").isEmpty()) {
            	    throw new JSONException("Reason transaction data contains empty fields");
            	}
            
            // Statement is closed by try-with-resources. An SQL error here is caught by the outer
            // catch.
            try (PreparedStatement psReason = con.prepareStatement(reasonInsertQuery)) {
            	psReason.setString(1, reasonUUID);
            	// Links the reason row to the user row inserted above in the same transaction.
            	psReason.setString(2, userUUID); 
            	psReason.setString(3, reasonTransactions.getString("status_patrol"));
                // The validation above has already rejected a missing or empty photo, so this
                // value is non-empty.
                String photoBase64 = reasonTransactions.optString("photo", null);
                psReason.setString(4, photoBase64);
                psReason.setString(5, reasonTransactions.getString("reason"));
                // A missing or empty location falls back to "Scada Room". For example, "" gives
                // "Scada Room", and "Pump House" stays as sent.
                String location = reasonTransactions.optString("location", "Scada Room");

			    if (location.isEmpty()) {
			        location = "Scada Room";
			    }
                psReason.setString(6, location);
                // One clock read fills both c_date_reason and dateCreated, so the two are
                // identical and truncated to whole seconds.
                SimpleDateFormat rsn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateReason = rsn.format(new Date());
                psReason.setTimestamp(7, Timestamp.valueOf(currentDateReason));
                psReason.setTimestamp(8, Timestamp.valueOf(currentDateReason));
                // Inserts exactly one reason row per call. This method has no batch.
                psReason.executeUpdate();
                LogUtil.info(this.getClass().getName(), "Reason transaction inserted");
            }
            // Commit the transaction
            con.commit();
           
            LogUtil.info(this.getClass().getName(), "Transactions Can't Patrol inserted");
             
            // The success result is built only after the commit succeeds. date is the server's
            // Date.toString text.
            JSONObject result = new JSONObject();
            result.put("date",new Date().toString());
            result.put("status","success");
            result.put("message","Data inserted successfully");
            return result;
        } catch (SQLException | JSONException e) {
        	// Logs under the name "insertData" but covers only this method's failures.
        	LogUtil.error(this.getClass().getName(), e, "Error in insertData: " + e.getMessage());
            if (con != null) {
                try {
                    // Undoes whatever was inserted. After a failure at the user insert, the
                    // connection was already rolled back once.
                    con.rollback();  // Rollback in case of error
                    LogUtil.info(this.getClass().getName(), "Transaction rolled back");
                } catch (SQLException ex) {
                	LogUtil.error(this.getClass().getName(), ex, "Error during transaction rollback: " + ex.getMessage());
                }
            }
            
            // The error result has the same three keys as the success result, with the exception
            // message appended.
            JSONObject errorResult = new JSONObject();
            errorResult.put("date", new Date().toString());
            errorResult.put("status", "error");            
            errorResult.put("message", "Data insertion failed: " + e.getMessage());
            return errorResult;
        } finally {
            // Close resources and connection
            try {
                // Closes only the connection in practice, because the result set and statement
                // fields stay null.
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close ResultSet: " + e.getMessage());
            }
            
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close PreparedStatement: " + e.getMessage());
            }
            
            try {
                // Unlike insertData, autocommit is not switched back on before close.
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            	LogUtil.error(this.getClass().getName(), e, "Failed to close Connection: " + e.getMessage());
            }
        }
    }


}
