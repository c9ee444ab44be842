/*
 * Joget process-tool plugin that writes one workflow variable onto the activity of the current
 * assignment, taking the variable's name and value from its configured "name" and "value"
 * properties. execute pulls the assignment and plugin manager from the props map, fetches the
 * workflow manager and logs the process ids. It then stores the value with activityVariable.
 * Errors inside the try block are logged and swallowed, and execute always returns null.
 */
package id.co.valroza.asc;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.joget.apps.app.dao.EnvironmentVariableDao;
import org.joget.apps.app.model.AppDefinition;
import org.joget.apps.app.model.EnvironmentVariable;
import org.joget.apps.app.service.AppUtil;
import org.joget.plugin.base.DefaultApplicationPlugin;
import org.joget.plugin.base.PluginManager;
import org.joget.workflow.model.WorkflowAssignment;
import org.joget.workflow.model.service.WorkflowManager;
import org.joget.workflow.model.service.WorkflowUserManager;
import org.springframework.context.ApplicationContext;

public class UpdateInterval extends DefaultApplicationPlugin {

    private final static Logger logger = Logger.getLogger(UpdateInterval.class.getName());
    /**
     * Reassigned on every execute call from the plugin manager, so it holds whichever workflow
     * manager the latest run supplied.
     */
    protected WorkflowManager wm;
    protected String workflowVar = null;

    @Override
    public Object execute(Map props) {

        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        String processDefId = null;
        String processId = null;
        // Both casts assume the configured properties arrive as Strings; a value of another type
        // throws ClassCastException here, outside the try block.
        String workflowVariableName = (String) props.get("name");
        String workflowVariableValue = (String) props.get("value");

        WorkflowAssignment workflowAssignment = (WorkflowAssignment) props.get("workflowAssignment");
        PluginManager pluginManager = (PluginManager) props.get("pluginManager");

        // This and the two assignment reads below sit before the try, so a null pluginManager or
        // workflowAssignment throws to the caller instead of being logged.
        wm = (WorkflowManager) pluginManager.getBean("workflowManager");
        processDefId = workflowAssignment.getProcessDefId();
        processId = workflowAssignment.getProcessId();

        logger.info("INI PROCESS DEFID : " + processDefId);
        logger.info("INI PROCESS ID : " + processId);
        try {

            ApplicationContext appContext = AppUtil.getApplicationContext();
            WorkflowUserManager workflowUserManager = (WorkflowUserManager) appContext.getBean("workflowUserManager");

            AppDefinition appDef = AppUtil.getCurrentAppDefinition();

            EnvironmentVariableDao environmentVariableDao = (EnvironmentVariableDao) AppUtil.getApplicationContext().getBean("environmentVariableDao");
            EnvironmentVariable envData = environmentVariableDao.loadById("statusServer", appDef);

            logger.info("INI WF name " + workflowVariableName);
            logger.info("INI WF value " + workflowVariableValue);

            // Scoped to the current activity id, not the whole process.
            wm.activityVariable(workflowAssignment.getActivityId(), workflowVariableName, workflowVariableValue);

        } catch (Exception ex) {
            // Swallowed after logging, so the engine sees the same null result as on success.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        return null;
    }

    @Override
    public String getName() {
        return "ASC - Update Interval";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getDescription() {
        return "ASC - Update Interval";
    }

    @Override
    public String getLabel() {
        return "ASC - Update Interval";
    }

    @Override
    public String getClassName() {
        // Uses the runtime class, so a subclass reports its own name.
        return getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClass().getName(), "/properties/updateInterval.json", null, true, null);
    }
}
