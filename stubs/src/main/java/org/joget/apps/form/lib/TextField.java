/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.lib;

import java.util.Map;

import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.FormData;

public class TextField extends Element {

    @Override
    public String renderTemplate(FormData formData, Map dataModel) {
        // Renders nothing, unlike Joget's TextField, which renders its field template.
        return "";
    }

    @Override
    public String getName() {
        return "Text Field";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getDescription() {
        return "Text Field";
    }

    @Override
    public String getLabel() {
        return "Text Field";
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
