/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.workflow.model.service;

public class WorkflowUserManager {
}
