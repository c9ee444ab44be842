/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.model;

import org.joget.plugin.base.ExtDefaultPlugin;

public abstract class FormValidator extends ExtDefaultPlugin {

    public abstract boolean validate(Element element, FormData formData, String[] values);

    /** The mark shown beside the field, none by default. */
    public String getElementDecoration() {
        return "";
    }
}
