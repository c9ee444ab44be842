/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.app.dao;

import java.util.HashMap;
import java.util.Map;

import org.joget.apps.app.model.AppDefinition;
import org.joget.apps.app.model.EnvironmentVariable;

/** Keeps the variables in memory. */
public class EnvironmentVariableDao {

    private final Map<String, EnvironmentVariable> variables = new HashMap<String, EnvironmentVariable>();

    /** The variable of that id, null when absent. */
    public EnvironmentVariable loadById(String id, AppDefinition appDef) {
        return variables.get(id);
    }
}
