/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.api.model;

import org.json.JSONObject;

/** A status code with a text message or a JSON body. */
public class ApiResponse {

    private final int responseCode;
    private final String message;
    private final JSONObject body;

    public ApiResponse(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
        this.body = null;
    }

    public ApiResponse(int responseCode, JSONObject body) {
        this.responseCode = responseCode;
        this.message = null;
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The text message, null for a JSON body. */
    public String getMessage() {
        return message;
    }

    public JSONObject getBody() {
        return body;
    }

    @Override
    public String toString() {
        return responseCode + " " + (body != null ? body.toString() : message);
    }
}
