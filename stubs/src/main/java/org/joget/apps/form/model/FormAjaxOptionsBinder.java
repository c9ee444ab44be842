/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.model;

public interface FormAjaxOptionsBinder {

    boolean useAjax();

    FormRowSet loadAjaxOptions(String[] dependencyValues);
}
