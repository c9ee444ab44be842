/*
 * Decides whether the current user may see a userview menu by applying up to three checks in
 * order: position match through the DAO, an optional admin grant, then an optional fallback DAO
 * check. Any grant sets the shared flag. The remaining methods return fixed plugin metadata and
 * the bundled property form.
 */
package id.co.valroza.asc.cmts.plugin;

import id.co.valroza.asc.cmts.plugin.dao.PermissionDao;

import org.joget.apps.app.service.AppUtil;
import org.joget.apps.userview.model.UserviewPermission;
import org.joget.commons.util.LogUtil;
import org.joget.workflow.util.WorkflowUtil;

public class Permission extends UserviewPermission {
	public static String pluginName = "ASC - CMTS - Permission Menu";
	
	@Override
	public boolean isAuthorize() {
		boolean authorized = false;
		
		String allowedPositions = getPropertyString("allowedPosition");
		// Spaces become semicolons, so "A B" reaches the DAO as "A;B".
		allowedPositions = allowedPositions.replace(" ", ";");

		LogUtil.info(getClass().getName(), "allowedPositions: "+allowedPositions);
		
		String username = WorkflowUtil.getCurrentUsername();
		LogUtil.info(getClass().getName(), "username: "+username);
		
		PermissionDao dao = new PermissionDao();
		// An empty position list skips the DAO position query entirely.
		if (!allowedPositions.equalsIgnoreCase("") && dao.getAuthorize(username, allowedPositions))
			authorized = true;
		
		String allowAdminJoget = getPropertyString("allowAdminJoget");
		// The admin grant applies whatever the position check returned.
		if (allowAdminJoget != null && allowAdminJoget.equals("yes") && WorkflowUtil.isCurrentUserInRole("ROLE_ADMIN")) {
			authorized = true;
		}

		String allowOthers = getPropertyString("allowOthers");
		// The fallback DAO check runs only when nothing else granted access and the user lacks
		// ROLE_ADMIN.
		if (allowOthers != null && allowOthers.equals("yes") && !authorized && !WorkflowUtil.isCurrentUserInRole("ROLE_ADMIN")) {
			LogUtil.info(getClass().getName(),"username: "+username+" authorized: "+authorized);
			if(dao.isOthers(username))
				authorized= true;
		}

		return authorized;
	}

	@Override
	public String getName() {
		return pluginName;
	}

	@Override
	public String getVersion() {
		return "1.0.0";
	}

	@Override
	public String getDescription() {
		return pluginName;
	}

	@Override
	public String getLabel() {
		return pluginName;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public String getPropertyOptions() {
		return AppUtil.readPluginResource(getClass().getName(), "/properties/Permission.json", null, true, null);
	}

}
