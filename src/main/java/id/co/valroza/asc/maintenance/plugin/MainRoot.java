/*
 * Handles the requests behind the API endpoints: phone login and two insert operations that pass
 * on a DAO status. loginByPhone first asks AuthDao which stored password column to compare
 * against, then checks the credentials. It then loads the user row and the plant hierarchy through
 * UserQueryDao and wraps both in one 200 body. Once past their input checks, the public methods
 * catch exceptions and turn them into an ApiResponse with a status code. The insert methods map
 * the DAO status "success" to 200 and any other status to 500.
 */
package id.co.valroza.asc.maintenance.plugin;

import id.co.valroza.asc.maintenance.plugin.dao.AuthDao;
import id.co.valroza.asc.maintenance.plugin.dao.UserQueryDao;

import java.util.Date;
import java.util.LinkedHashMap;

import org.joget.api.model.ApiResponse;
import org.joget.commons.util.LogUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainRoot {
    private final AuthDao authDao = new AuthDao();
    private final UserQueryDao userQueryDao = new UserQueryDao();

    public ApiResponse loginByPhone(JSONObject body, String url) throws JSONException {
        String username = body.optString("username", "");
        String password = body.optString("password", "");

        // optString turns missing keys into empty strings, so absent and blank credentials both
        // get the same 400.
        if (username.isEmpty() || password.isEmpty()) {
            LogUtil.info(getClass().getName(),"Missing username or password");
            return new ApiResponse(400, "Missing username or password");
        }

        try {
            // A non-empty c_change_password value switches the check from c_password to
            // c_new_password. An unknown username also yields an empty string here, so it falls
            // through to cekUserlogin, which then finds no row.
            String cekChangePwd = authDao.cekChangePassword(username);
            String userId;
            if (cekChangePwd.isEmpty()) {
                userId = authDao.cekUserlogin(username, password);
            } else {
                userId = authDao.cekUserNewPassword(username, password);
            }

            // cekUserlogin signals no match with null and cekUserNewPassword with an empty string,
            // so both values are tested.
            if (userId == null || userId.isEmpty()) {
                LogUtil.info(getClass().getName(), "Invalid username or password");
                return new ApiResponse(401, "Invalid username or password");
            }

            JSONObject userData = fetchUserData(username);
            // A missing status field becomes "unknown_status". It is rejected together with
            // "not_active" and an empty value, so only a row with some other non-empty status goes
            // on to the plant lookup. The empty object fetchUserData returns for an unknown user
            // is refused here too.
            String userAccountStatus = userData.optString("user_account_status", "unknown_status");

            if ("not_active".equals(userAccountStatus) || userAccountStatus == null || userAccountStatus.isEmpty() || "unknown_status".equals(userAccountStatus)) {
                LogUtil.info(this.getClass().getName(), "Please contact your supervisor to activate your account");
                return new ApiResponse(401, "Please contact your supervisor to activate your account");
            }

            // Plants are looked up by the user's department. A missing department is queried as an
            // empty string.
            JSONArray plantData = fetchPlantData(userData.optString("department", ""));
            return createSuccessResponse(userData, plantData);

        } catch (Exception e) {
            LogUtil.error(getClass().getName(), e, "Error during loginByPhone: " + e.getMessage());
            LogUtil.info(this.getClass().getName(), "Internal server error");
            return new ApiResponse(500, "Internal server error");
        }
    }

    /**
     * Builds the 200 body from date (server time as Date.toString), code, message and a data
     * object holding user_data and plant_data.
     */
    private ApiResponse createSuccessResponse(JSONObject userData, JSONArray plantData) throws JSONException {
        LinkedHashMap<String, Object> orderedResponse = new LinkedHashMap<>();
        orderedResponse.put("date", new Date().toString());
        orderedResponse.put("code", 200);
        orderedResponse.put("message", "Login successfully");

        LogUtil.info(this.getClass().getName(), "Login Successfully");

        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("user_data", userData);
        data.put("plant_data", plantData);
        orderedResponse.put("data", data);

        JSONObject responseData = new JSONObject(orderedResponse);
        return new ApiResponse(200, responseData);
    }

    /**
     * Replaces a null DAO result with an empty object, so loginByPhone can call optString on it
     * and fall into the account-status rejection.
     */
    private JSONObject fetchUserData(String username) throws JSONException {
        JSONObject userData = userQueryDao.getUserData(username);
        if (userData == null) {
            userData = new JSONObject();
        }
        return userData;
    }

    /**
     * Walks from plant to areas, equipment_group, equipment_type, tagno and parameter, running one
     * UserQueryDao query per node. Each child array is attached to its parent object in place, so
     * the returned plant array holds the whole tree. A null result at any level becomes an empty
     * array, and a missing id is queried as an empty string. The query count grows with the tree:
     * 2 plants with 3 areas each already take 1 + 2 + 6 calls before the equipment types are
     * reached.
     */
    private JSONArray fetchPlantData(String departmentId) throws JSONException {
        JSONArray plantData = userQueryDao.getPlant(departmentId);
        if (plantData == null) {
            plantData = new JSONArray();
        } else {
            for (int i = 0; i < plantData.length(); i++) {
                JSONObject plant = plantData.getJSONObject(i);
                String plantId = plant.optString("plant_id", "");

                JSONArray areaData = userQueryDao.getArea(plantId);
                if (areaData == null) {
                    areaData = new JSONArray();
                } else {
                    for (int j = 0; j < areaData.length(); j++) {
                        JSONObject area = areaData.getJSONObject(j);
                        String areaId = area.optString("area_id", "");

                        JSONArray equipmentGroupData = userQueryDao.getEquipmentGroups(areaId);
                        if (equipmentGroupData == null) {
                            equipmentGroupData = new JSONArray();
                        } else {
                            for (int k = 0; k < equipmentGroupData.length(); k++) {
                                JSONObject equipmentGroup = equipmentGroupData.getJSONObject(k);
                                String equipmentGroupId = equipmentGroup.optString("equipment_group_id", "");

                                JSONArray equipmentTypeData = userQueryDao.getEquipmentTypes(equipmentGroupId);
                                if (equipmentTypeData == null) {
                                    equipmentTypeData = new JSONArray();
                                } else {
                                    for (int l = 0; l < equipmentTypeData.length(); l++) {
                                        JSONObject equipmentType = equipmentTypeData.getJSONObject(l);
                                        String equipmentTypeId = equipmentType.optString("equipment_type_id", "");

                                        JSONArray tagnoData = userQueryDao.getTagno(equipmentTypeId);
                                        if (tagnoData == null) {
                                            tagnoData = new JSONArray();
                                        } else {
                                            for (int m = 0; m < tagnoData.length(); m++) {
                                                JSONObject tagno = tagnoData.getJSONObject(m);
                                                String tagnoId = tagno.optString("tagno_id", "");

                                                JSONArray parameterData = userQueryDao.getParameters(tagnoId);
                                                if (parameterData == null) {
                                                    parameterData = new JSONArray();
                                                }
                                                // getJSONObject returns the object held inside the
                                                // parent array, so this put changes the tree that is
                                                // returned, not a copy.
                                                tagno.put("parameter", parameterData);
                                            }
                                        }
                                        equipmentType.put("tagno", tagnoData);
                                    }
                                }
                                equipmentGroup.put("equipment_type", equipmentTypeData);
                            }
                        }
                        area.put("equipment_group", equipmentGroupData);
                    }
                }
                plant.put("areas", areaData);
            }
        }
        return plantData;
    }

    /**
     * A null body is refused with 400 before the DAO is touched.
     */
    public ApiResponse insertData(JSONObject body, String url) throws JSONException {
        if (body == null) {
            LogUtil.info(this.getClass().getName(), "Cek masuk ga: " + body);
            return new ApiResponse(400, "Request body cannot be null");
        }

        try {
            JSONObject insertResult = userQueryDao.insertData(body);

            // getString throws JSONException when the DAO result lacks status or message. The
            // first catch below answers that with 400 "Invalid JSON format". A null result instead
            // raises a NullPointerException and ends in the 500 branch.
            String status = insertResult.getString("status");
            String message = insertResult.getString("message");


            // Only the exact status "success" gives 200. Any other value becomes a 500 that
            // carries the DAO's message.
            if (status.equals("success")) {
                return new ApiResponse(200, message);
            } else {
                return new ApiResponse(500, message);
            }
        } catch (JSONException e) {
            LogUtil.error(getClass().getName(), e, "Error during JSON processing: " + e.getMessage());
            return new ApiResponse(400, "Invalid JSON format");
        } catch (Exception e) {
            LogUtil.error(getClass().getName(), e, "Error during insertData: " + e.getMessage());
            return new ApiResponse(500, "Internal server error");
        }

    }

    /**
     * Follows the same flow and error mapping as insertData, but calls the DAO's cannot-patrol
     * insert.
     */
    public ApiResponse insertDataCannotPatrol(JSONObject body, String url) throws JSONException {
        if (body == null) {
            return new ApiResponse(400, "Request body cannot be null");
        }

        try {
            JSONObject insertResult = userQueryDao.insertDataCannotPatrol(body);

            String status = insertResult.getString("status");
            String message = insertResult.getString("message");

            if (status.equals("success")) {
                return new ApiResponse(200, message);
            } else {
                return new ApiResponse(500, message);
            }
        } catch (JSONException e) {
            LogUtil.error(getClass().getName(), e, "Error during JSON processing: " + e.getMessage());
            return new ApiResponse(400, "Invalid JSON format");
        } catch (Exception e) {
            LogUtil.error(getClass().getName(), e, "Error during cannotPatrol: " + e.getMessage());
            return new ApiResponse(500, "Internal server error");
        }
    }
}
