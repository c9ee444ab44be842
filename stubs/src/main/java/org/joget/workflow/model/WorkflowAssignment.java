/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.workflow.model;

/** The activity that a process tool runs in. */
public class WorkflowAssignment {

    private String processId;
    private String processDefId;
    private String activityId;

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
