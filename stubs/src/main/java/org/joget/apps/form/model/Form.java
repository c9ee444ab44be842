/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.model;

import java.util.Map;

public class Form extends Element {

    @Override
    public String renderTemplate(FormData formData, Map dataModel) {
        // Renders nothing, unlike Joget's Form, which renders its template.
        return "";
    }

    @Override
    public String getName() {
        return "Form";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getDescription() {
        return "Form";
    }

    @Override
    public String getLabel() {
        return "Form";
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return null;
    }
}
