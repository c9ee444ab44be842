/*
 * Exposes a Joget API plugin with three POST endpoints: phone login, checklist data insertion and
 * cannot-patrol insertion. Each endpoint reads the baseUrl property and hands the JSON body to one
 * shared MainRoot. MainRoot checks the body, queries the DAOs and builds the ApiResponse, which is
 * returned unchanged. getDefinitions supplies the request body schemas that the @Param definition
 * names point to, so those names and the map keys must stay identical. The other overrides only
 * describe the plugin to the platform.
 */
package id.co.valroza.asc.maintenance.plugin;

import id.co.valroza.asc.maintenance.plugin.model.InsertCantPatrolModel;
import id.co.valroza.asc.maintenance.plugin.model.InsertDataModel;
import id.co.valroza.asc.maintenance.plugin.model.LoginModel;

import java.util.HashMap;
import java.util.Map;

import org.joget.api.annotations.Operation;
import org.joget.api.annotations.Param;
import org.joget.api.annotations.Response;
import org.joget.api.annotations.Responses;
import org.joget.api.model.ApiDefinition;
import org.joget.api.model.ApiPluginAbstract;
import org.joget.api.model.ApiResponse;
import org.joget.commons.util.LogUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiElement extends ApiPluginAbstract {
    public static String pluginName = "ASC - Digital Checklist Maintenance - API Element Builders";
    /**
     * Static, so every plugin instance and every request goes through this one MainRoot and its
     * two DAO objects. MainRoot holds only those DAO references, so no request data is kept in it
     * between calls.
     */
    public static MainRoot mainRoot = new MainRoot();

    @Override
    public String getIcon() {
        return "<i class=\"fas fa-vial\"></i>";
    }

    @Override
    public String getTag() {
        return "dcm";
    }

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public String getVersion() {
        return "7.0-SNAPSHOT";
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
        return this.getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return "";
    }

    @Operation(path = "/loginPhone", type = Operation.MethodType.POST, summary = "Login by phone", description = "Login by phone")
    @Responses({
        @Response(responseCode = 200, description = "Success", array = true),
        @Response(responseCode = 400, description = "Missing username or password", array = true),
        @Response(responseCode = 401, description = "Access denied", array = true),
        @Response(responseCode = 404, description = "Not Found", array = true),
    })
    public ApiResponse loginPhone(@Param(value = "body", description = "Body", definition = "LoginAPI") JSONObject body) throws JSONException {
        String url = getPropertyString("baseUrl");
        return mainRoot.loginByPhone(body, url);
    }

    /**
     * The body is described by the InsertData definition registered in getDefinitions. The status
     * code is whatever MainRoot.insertData chose, 200, 400 or 500.
     */
    @Operation(path = "/insertData", type = Operation.MethodType.POST, summary = "Insert data", description = "Insert data into the database")
    @Responses({
            @Response(responseCode = 200, description = "Success", array = true),
            @Response(responseCode = 400, description = "Bad Request", array = true),
            @Response(responseCode = 500, description = "Internal Server Error", array = true),
    })
    public ApiResponse insertData(@Param(value = "body", description = "Body containing data to be inserted", definition = "InsertData") JSONObject body) throws JSONException {
        String url = getPropertyString("baseUrl");
        ApiResponse apiResponse = mainRoot.insertData(body, url);
        // Logs the whole response before the check, so successful inserts are recorded as well.
        LogUtil.info(this.getClass().getName(), "Insert Data Response: " + apiResponse.toString());
        // Both branches return the same response, so this check only decides whether an error is
        // logged. It tests the message text, which MainRoot copies from the DAO result, not the
        // status code. A 200 whose message lacks the word "success" is still logged as an error.
        if (apiResponse.getMessage() != null && apiResponse.getMessage().contains("success")) {
            return apiResponse;
        } else {
            LogUtil.error(this.getClass().getName(), new Exception("Data insertion failed"), apiResponse.getMessage());
            return apiResponse;
        }
    }

    @Operation(path = "/insertDataCannotPatrol", type = Operation.MethodType.POST, summary = "Insert data Cannot Patrol", description = "Insert data for user cannot patrol")
    @Responses({
        @Response(responseCode = 200, description = "Success", array = true),
        @Response(responseCode = 201, description = "Created", array = true),
        @Response(responseCode = 400, description = "Bad Request", array = true),
        @Response(responseCode = 401, description = "Unauthorized", array = true),
        @Response(responseCode = 403, description = "Forbidden", array = true),
        @Response(responseCode = 404, description = "Not Found", array = true),
        @Response(responseCode = 500, description = "Internal Server Error", array = true)
    })
    public ApiResponse insertDataCannotPatrol(@Param(value = "body", description = "Body containing data to be inserted", definition = "InsertCantPatrol") JSONObject body) throws JSONException {
        // The body is described by the InsertCantPatrol definition and goes to
        // MainRoot.insertDataCannotPatrol.
        String url = getPropertyString("baseUrl");
        ApiResponse apiResponse = mainRoot.insertDataCannotPatrol(body, url);
        // This is the same logging-only check as insertData, but without the info log of the full
        // response.
        if (apiResponse.getMessage() != null && apiResponse.getMessage().contains("success")) {
            return apiResponse;
        } else {
            LogUtil.error(this.getClass().getName(), new Exception("Data insertion failed"), apiResponse.getMessage());
            return apiResponse;
        }
    }

    @Override
    public Map<String, ApiDefinition> getDefinitions() {
        // Each key must match a definition attribute in the @Param annotations above exactly:
        // "LoginAPI", "InsertCantPatrol" and "InsertData".
        Map<String, ApiDefinition> defs = new HashMap<>();
        defs.put("LoginAPI", new ApiDefinition(new LoginModel()));
        defs.put("InsertCantPatrol", new ApiDefinition(new InsertCantPatrolModel()));
        defs.put("InsertData", new ApiDefinition(new InsertDataModel()));
        return defs;
    }
}
