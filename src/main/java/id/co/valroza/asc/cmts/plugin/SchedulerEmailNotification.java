/*
 * Runs as a Joget application plugin that emails tables of CMTS findings in three passes: overdue,
 * before due date and delayed. Each pass walks the approver groups and asks the DAO for that
 * group's distinct approver entries. For each entry it fetches the findings, renders them to HTML
 * with EmailContentFunction, and passes the result to SendEmailFunction once per username in the
 * entry. The cc, bcc, host and admin-only switch come from the plugin properties. All three passes
 * share them, along with one Email object and one DAO instance.
 */
package id.co.valroza.asc.cmts.plugin;

import id.co.valroza.asc.cmts.plugin.dao.SchedulerNotifikasiDueDateDao;
import id.co.valroza.asc.cmts.plugin.function.EmailContentFunction;
import id.co.valroza.asc.cmts.plugin.function.SendEmailFunction;
import id.co.valroza.asc.cmts.plugin.model.Email;
import id.co.valroza.asc.cmts.plugin.model.EmailConfiguration;
import id.co.valroza.asc.cmts.plugin.model.Finding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joget.apps.app.service.AppUtil;
import org.joget.commons.util.LogUtil;
import org.joget.plugin.base.DefaultApplicationPlugin;

public class SchedulerEmailNotification  extends DefaultApplicationPlugin{
	/**
	 * Shared text returned as the plugin name, description and label.
	 */
	public static String pluginName = "ASC - CMTS - Scheduler Email Notification";
    @Override
    public Object execute(Map props) {
        // One configuration object carries the cc and bcc for every mail sent in this run;
        // getPropertyString reads the values saved in the plugin's property form.
        EmailConfiguration conf = new EmailConfiguration();
        conf.setEmailCc(getPropertyString("cc"));
        LogUtil.info(getClass().getName(), "EmailCc: "+conf.getEmailCc());
        conf.setEmailBcc(getPropertyString("bcc"));
        LogUtil.info(getClass().getName(), "EmailBcc: "+conf.getEmailBcc());
        String jogetHost = getPropertyString("joget_host");
        LogUtil.info(getClass().getName(), "jogetHost: "+jogetHost);
        // Compared case-insensitively with "yes" before every send; when it matches, each mail
        // goes to the recipient "admin" instead of the approver username, while the subjects and
        // tables stay the same.
        String sendToAdmin = getPropertyString("sendToAdminOnly");
        
        // A single Email instance is reused: its subject and content are overwritten right before
        // each send, so each sendEmail call sees only the values set for that recipient.
        Email email = new Email();
        SendEmailFunction sendEmail = new SendEmailFunction();
        SchedulerNotifikasiDueDateDao dao = new SchedulerNotifikasiDueDateDao();
        EmailContentFunction ecf = new EmailContentFunction();
        
        String[] arrHazardClass = {"A", "B", "C", "Direct Action"};
        // These group labels drive the DAO queries and the greeting and subject text; the
        // before-due-date and delay passes skip the last one, so only the overdue pass mails that
        // group.
        String[] arrGroupToSend = {"PIC Safety", "Saf Coord", "Resp. Dept. Manager", "Div./Asst. Div. Manager"};
        ArrayList<String> listDistinctApprover = new ArrayList<String>();
        List<Finding> listFinding = new ArrayList<Finding>();
        
        //SEND EMAIL FOR OVERDUE DATA//
        dao.updateStatusOverdue();
        // The status update on the line above runs before any overdue query in this pass reads
        // findings.
        LogUtil.info(getClass().getName(), "@@@@@@@@@@@@@@@SCHEDULER SEND EMAIL OVERDUE DATE@@@@@@@@@@@@@@@");
		for(String gts : arrGroupToSend){
			LogUtil.info(getClass().getName(), "Group: "+gts);
			// An entry may hold several usernames joined by semicolons; findings are fetched once
			// per entry, not once per username.
			listDistinctApprover = dao.getDistinctApproverOverdueDate(gts);
			for(String da : listDistinctApprover){
				// Empty and literal "null" entries are logged and skipped without a findings
				// query.
				if(!da.equalsIgnoreCase("") && !da.equalsIgnoreCase(null) && !da.equalsIgnoreCase("null")){
					LogUtil.info(getClass().getName(), "Username: "+da);
					listFinding = dao.getDataCmtsOverdueDate(da,gts);
					
					// approvers are stored as a semicolon-separated list
					String[] arrOfApprover = da.split(";");
					// Example: the entry "u1;;u2" splits into "u1", "" and "u2", so the same table
					// is sent twice, to u1 and to u2, and the empty part is only logged; split
					// also drops trailing empties, so "u1;" yields just "u1".
					for(String appr : arrOfApprover){
						LogUtil.info(getClass().getName(), "username split: "+appr);
						if(!appr.equalsIgnoreCase("") && !appr.equalsIgnoreCase(null) && !appr.equalsIgnoreCase("null")){
							LogUtil.info(getClass().getName(), "appr ada");
							// The count passed in is the size of the same list, so the heading's
							// total matches the number of table rows.
							String emailContent = ecf.getEmailContentOverdueDate(listFinding, gts,listFinding.size(),jogetHost);
							email.setEmailContent(emailContent);
							email.setSubject("CMTS Reminder for "+gts+" [Overdue Date]");
							//SEND EMAIL
							if(sendToAdmin.equalsIgnoreCase("yes") && sendToAdmin != null)
								sendEmail.sendEmail(conf, email, "admin");
							else
								sendEmail.sendEmail(conf, email, appr);
						}else{
							LogUtil.info(getClass().getName(), "appr tidak ada: "+appr);
						}
					}
				}else{
					LogUtil.info(getClass().getName(), "Error : da salah");
				}
			}
		}
        
        
        
        //SEND EMAIL FOR BEFORE DUE DATE//
        LogUtil.info(getClass().getName(), "@@@@@@@@@@@@@@@SCHEDULER SEND EMAIL BEFORE DUE DATE@@@@@@@@@@@@@@@");
		for(String gts : arrGroupToSend){
			// Before-due-date reminders are not built for the division manager group.
			if(!gts.equalsIgnoreCase("Div./Asst. Div. Manager")){
				LogUtil.info(getClass().getName(), "Group: "+gts);
				listDistinctApprover = dao.getDistinctApproverBeforeDueDate(gts);
				for(String da : listDistinctApprover){
					if(!da.equalsIgnoreCase("") && !da.equalsIgnoreCase(null) && !da.equalsIgnoreCase("null")){
						LogUtil.info(getClass().getName(), "Username: "+da);
						listFinding = dao.getDataCmtsBeforeDueDate(da,gts);
						
						String[] arrOfApprover = da.split(";");
						for(String appr : arrOfApprover){
							LogUtil.info(getClass().getName(), "username split: "+appr);
							if(!appr.equalsIgnoreCase("") && !appr.equalsIgnoreCase(null) && !appr.equalsIgnoreCase("null")){
								LogUtil.info(getClass().getName(), "appr ada");
								String emailContent = ecf.getEmailContentBeforeDueDate(listFinding, gts,listFinding.size(),jogetHost);
								email.setEmailContent(emailContent);
								email.setSubject("CMTS Reminder for "+gts+" [Before Due Date]");
								//SEND EMAIL
								if(sendToAdmin.equalsIgnoreCase("yes") && sendToAdmin != null)
									sendEmail.sendEmail(conf, email, "admin");
								else
									sendEmail.sendEmail(conf, email, appr);
								
							}else{
								LogUtil.info(getClass().getName(), "appr tidak ada: "+appr);
							}
						}
					}else{
						LogUtil.info(getClass().getName(), "Error : da salah");
					}
				}
			}
		}
        
        
        //SEND EMAIL DELAY//
        LogUtil.info(getClass().getName(), "@@@@@@@@@@@@@@@SCHEDULER SEND EMAIL DELAY@@@@@@@@@@@@@@@");
		// The delay pass mirrors the before-due-date pass, using the delay queries, content
		// builder and subject suffix, and it skips the same group.
		for(String gts : arrGroupToSend){
			if(!gts.equalsIgnoreCase("Div./Asst. Div. Manager")){
				LogUtil.info(getClass().getName(), "Group: "+gts);
				listDistinctApprover = dao.getDistinctApproverDelay(gts);
				for(String da : listDistinctApprover){
					if(!da.equalsIgnoreCase("") && !da.equalsIgnoreCase(null) && !da.equalsIgnoreCase("null")){
						LogUtil.info(getClass().getName(), "Username: "+da);
						listFinding = dao.getDataCmtsDelay(da,gts);
						
						String[] arrOfApprover = da.split(";");
						for(String appr : arrOfApprover){
							LogUtil.info(getClass().getName(), "username split: "+appr);
							if(!appr.equalsIgnoreCase("") && !appr.equalsIgnoreCase(null) && !appr.equalsIgnoreCase("null")){
								LogUtil.info(getClass().getName(), "appr ada");
								String emailContent = ecf.getEmailContentDelay(listFinding, gts,listFinding.size(),jogetHost);
								email.setEmailContent(emailContent);
								email.setSubject("CMTS Reminder for "+gts+" [Delay]");
								//SEND EMAIL
								if(sendToAdmin.equalsIgnoreCase("yes") && sendToAdmin != null)
									sendEmail.sendEmail(conf, email, "admin");
								else
									sendEmail.sendEmail(conf, email, appr);
								
							}else{
								LogUtil.info(getClass().getName(), "appr tidak ada: "+appr);
							}
						}
					}else{
						LogUtil.info(getClass().getName(), "Error : da salah");
					}
				}
			}
		}
        
        // Nothing is returned to the caller; the outcome shows only in the log.
        return null;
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
        // Loads the property form definition from the bundled JSON resource; execute reads the
        // saved values by key through getPropertyString.
        return AppUtil.readPluginResource(getClass().getName(), "/properties/SchedulerEmailNotification.json", null, true, null);
    }
    
}
