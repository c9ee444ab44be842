/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.api.model;

/** Describes a body by the fields of its model. */
public class ApiDefinition {

    private final Object model;

    public ApiDefinition(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model;
    }
}
