/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.workflow.model;

public class WorkflowProcessResult {

    private final WorkflowProcess process;

    public WorkflowProcessResult(WorkflowProcess process) {
        this.process = process;
    }

    public WorkflowProcess getProcess() {
        return process;
    }
}
