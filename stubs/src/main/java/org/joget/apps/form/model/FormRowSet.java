/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.model;

import java.util.ArrayList;

public class FormRowSet extends ArrayList<FormRow> {

    private boolean multiRow;

    public boolean isMultiRow() {
        return multiRow;
    }

    public void setMultiRow(boolean multiRow) {
        this.multiRow = multiRow;
    }
}
