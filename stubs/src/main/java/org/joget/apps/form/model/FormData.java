/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request parameters, the record's primary key and loaded values, and form errors by field. */
public class FormData {

    private final Map<String, String[]> requestParameters = new HashMap<String, String[]>();
    private final Map<String, String> loadedValues = new HashMap<String, String>();
    private final Map<String, String> formErrors = new LinkedHashMap<String, String>();
    private String primaryKeyValue;

    public void addRequestParameterValues(String name, String[] values) {
        requestParameters.put(name, values);
    }

    /** The first value of the parameter, null when it is not given. */
    public String getRequestParameter(String name) {
        String[] values = requestParameters.get(name);
        return values != null && values.length > 0 ? values[0] : null;
    }

    public void addLoadedValue(String fieldId, String value) {
        loadedValues.put(fieldId, value);
    }

    public String getLoadedValue(String fieldId) {
        return loadedValues.get(fieldId);
    }

    public String getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    /** A second error for a field is kept after the first, so both show. */
    public void addFormError(String id, String error) {
        String existing = formErrors.get(id);
        formErrors.put(id, existing == null ? error : existing + "; " + error);
    }

    public Map<String, String> getFormErrors() {
        return formErrors;
    }
}
