/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.workflow.model.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joget.commons.util.LogUtil;
import org.joget.commons.util.UuidGenerator;
import org.joget.workflow.model.WorkflowProcess;
import org.joget.workflow.model.WorkflowProcessResult;

/** Records the variables set and the processes started, for the host to show. */
public class WorkflowManager {

    private final Map<String, Map<String, String>> activityVariables = new LinkedHashMap<String, Map<String, String>>();
    private final List<WorkflowProcess> startedProcesses = new ArrayList<WorkflowProcess>();

    /**
     * Only records and logs the value, unlike Joget, which sets it on the activity.
     */
    public synchronized void activityVariable(String activityId, String variable, Object value) {
        Map<String, String> variables = activityVariables.get(activityId);
        if (variables == null) {
            variables = new LinkedHashMap<String, String>();
            activityVariables.put(activityId, variables);
        }
        variables.put(variable, value != null ? value.toString() : null);
        LogUtil.info(getClass().getName(), "activity " + activityId + ": " + variable + " = " + value);
    }

    /**
     * Records and logs under a random id, unlike Joget, which starts a real process.
     */
    public synchronized WorkflowProcessResult processStart(String processDefId, Map<String, String> variables) {
        WorkflowProcess process = new WorkflowProcess(UuidGenerator.getInstance().getUuid(), processDefId,
                new HashMap<String, String>(variables));
        startedProcesses.add(process);
        LogUtil.info(getClass().getName(), "started " + process);
        return new WorkflowProcessResult(process);
    }

    public synchronized Map<String, Map<String, String>> getActivityVariables() {
        return activityVariables;
    }

    public synchronized List<WorkflowProcess> getStartedProcesses() {
        return startedProcesses;
    }
}
