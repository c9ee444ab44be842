/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.workflow.model;

import java.util.Map;

/** A started process: its id, its definition and its variables. */
public class WorkflowProcess {

    private final String id;
    private final String processDefId;
    private final Map<String, String> variables;

    public WorkflowProcess(String id, String processDefId, Map<String, String> variables) {
        this.id = id;
        this.processDefId = processDefId;
        this.variables = variables;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    @Override
    public String toString() {
        return "process " + id + " of " + processDefId + " " + variables;
    }
}
