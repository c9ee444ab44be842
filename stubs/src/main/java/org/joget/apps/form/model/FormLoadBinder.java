/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.model;

public interface FormLoadBinder {

    FormRowSet load(Element element, String primaryKey, FormData formData);
}
