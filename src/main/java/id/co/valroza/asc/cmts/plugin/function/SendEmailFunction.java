/*
 * Sends one reminder by starting the appCMTS sendEmail workflow process with recipient, subject,
 * body, cc and bcc as process variables; a null, empty or literal "null" recipient starts nothing.
 */
package id.co.valroza.asc.cmts.plugin.function;

import id.co.valroza.asc.cmts.plugin.model.Email;
import id.co.valroza.asc.cmts.plugin.model.EmailConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.joget.apps.app.service.AppUtil;
import org.joget.commons.util.LogUtil;
import org.joget.workflow.model.WorkflowProcessResult;
import org.joget.workflow.model.service.WorkflowManager;
import org.springframework.context.ApplicationContext;

public class SendEmailFunction {
	public void sendEmail(EmailConfiguration conf,Email email,String recipient)
	{
		ApplicationContext ac = AppUtil.getApplicationContext();
		WorkflowManager workflowManager = (WorkflowManager) ac.getBean("workflowManager");
		Map<String, String> variables = new HashMap<String, String>();
		if(recipient != null && !recipient.equalsIgnoreCase("") && !recipient.equalsIgnoreCase("null")){
			// The map keys become the variable names of the started process; cc and bcc come from
			// the plugin configuration and are the same for every recipient in a run.
			variables.put("recipient", recipient);
			variables.put("subject", email.getSubject());
			variables.put("body", email.getEmailContent());
			variables.put("cc", conf.getEmailCc());
			variables.put("bcc", conf.getEmailBcc());
			
			// the actual mail is sent by the app's sendEmail process
			WorkflowProcessResult results = workflowManager.processStart("appCMTS:latest:sendEmail", variables);
			// Logs the started process; the result is not used otherwise.
			LogUtil.info(getClass().getName(), "Results->"+results.getProcess().toString());
		}
	}
}
