/*
 * Builds the HTML bodies of the three CMTS reminder mails: before due date, overdue and delayed.
 * All three public methods share one layout: a greeting to the group name, a heading with the
 * count passed in, a twelve-column table with one row per finding in list order, and a closing
 * block whose link depends on the group. They differ only in the heading text, and the overdue and
 * delayed bodies add a bold line about repeat delivery. Every finding value goes through
 * escapeHtml before it enters a cell. The class holds no fields, so one instance can serve any
 * number of calls.
 */
package id.co.valroza.asc.cmts.plugin.function;

import id.co.valroza.asc.cmts.plugin.model.Finding;

import java.util.List;

public class EmailContentFunction {
	/**
	 * Escapes the characters that are special in HTML text and attributes, so finding values
	 * cannot break the table markup. Single quotes are escaped too, because the styles and link
	 * attributes here are single-quoted. String.valueOf turns a null field into the text "null".
	 * Example: Tom & "A<B" becomes Tom &amp; &quot;A&lt;B&quot;.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		// Starts with the input length as capacity; each entity makes the output longer than the
		// input, and the builder grows as needed.
		StringBuilder sb = new StringBuilder(text.length());
		// Works one char at a time, so every character outside the five cases below is copied
		// unchanged.
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The parameter to is a group label, not a username: it appears in the greeting and chooses
	 * the link. countFinding is printed as given and is never compared with the list. With an
	 * empty list the mail still holds the heading with the count and a table that has only the
	 * header row.
	 */
	public String getEmailContentBeforeDueDate(List<Finding> listFinding,String to,int countFinding,String jogetHost){
		StringBuilder html = new StringBuilder();
		//dear is given
		html.append("<b>Dear "+to+",</b><br><br>")
			.append("Regarding the CMTS (<b>1 day before due date</b>) with the total number of "+countFinding+" the findings.<br>")
			.append("<table style='border:1px solid black; border-spacing: 0px; border-collapse: separate;'>")
			//Header of table Style: border: 1px solid black
			.append("<tr style='background-color: #0e6899; color: white;'><td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>No</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Item No</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Date</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Title</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Responsibility</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Plant</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Category</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Founder</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Hazard Class</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Source Code</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Due Date</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Status</td></tr>");
		//Content of table
		for (Finding lf : listFinding) 
		{
			// Cells follow the header order: No, Item No, Date, Title, Responsibility, Plant,
			// Category, Founder, Hazard Class, Source Code, Due Date, Status. Adding or moving a
			// column means changing the header and this row together, or the values shift under
			// the wrong titles.
			html.append("<tr><td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getNo())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getItemNo())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getDate())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getTitle())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getResponsibility())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getPlant())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getCategory())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getFounder())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getHazardClass())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getSourceCode())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getDueDate())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getStatus())+"</td></tr>");
		}
			
		// The table is closed before the closing text; unlike the other two bodies, this one has
		// no repeat-delivery line.
		html.append("</table><br>")
			.append("Please take immediate action so the potential hazards are eliminated and reduce the potential accidents at workplace.<br>");
		if(to.equalsIgnoreCase("Div./Asst. Div. Manager"))
			html.append("For see detail data & confirm data, Please click <a href='"+jogetHost+"/jw/web/userview/appCMTS/userCMTS/_/listMyCMTSDivision' style='text-decoration: none; color: blue'>here</a> for login this application.<br><br>");
		else
			html.append("For see detail data & confirm data, Please click <a href='"+jogetHost+"/jw/web/userview/appCMTS/userCMTS/_/myTask' style='text-decoration: none; color: blue'>here</a> for login this application.<br><br>");
		// Every body built here ends with the red footer paragraph.
		html.append("Thank You,<br>")
			.append("<p style='color: red; margin: 0px'>Note : This email is only information and no need reply</p>");
		return html.toString();
	}	
	

	/**
	 * Same layout as the before-due-date body, but the heading names Overdue Date in red and the
	 * closing adds a bold line about repeat delivery every 2 days. SchedulerEmailNotification
	 * calls this builder for all four groups, so it is the only one whose listMyCMTSDivision
	 * branch that caller reaches.
	 */
	public String getEmailContentOverdueDate(List<Finding> listFinding,String to,int countFinding,String jogetHost){
		StringBuilder html = new StringBuilder();
		//dear is given
		html.append("<b>Dear "+to+",</b><br><br>")
			.append("Regarding the <b style='color: red;'>Overdue Date CMTS</b> with the total number of "+countFinding+" the findings.<br>")
			.append("<table style='border:1px solid black; border-spacing: 0px; border-collapse: separate;'>")
			//Header of table Style: border: 1px solid black
			.append("<tr style='background-color: #0e6899; color: white;'><td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>No</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Item No</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Date</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Title</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Responsibility</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Plant</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Category</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Founder</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Hazard Class</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Source Code</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Due Date</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Status</td></tr>");
		//Content of table
		for (Finding lf : listFinding) 
		{
			// The row markup is identical in all three builders; a column change has to be
			// repeated in each, together with its header row.
			html.append("<tr><td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getNo())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getItemNo())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getDate())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getTitle())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getResponsibility())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getPlant())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getCategory())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getFounder())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getHazardClass())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getSourceCode())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getDueDate())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getStatus())+"</td></tr>");
		}
			
		// The 2-day interval in the bold line is plain text; nothing in this class sends a mail or
		// tracks when one was sent.
		html.append("</table><br>")
			.append("Please take immediate action so the potential hazards are eliminated and reduce the potential accidents at workplace.<br>")
			.append("<b>This email will deliver every 2 days if  you do not take action related this findings</b>.<br>");
		// Same link choice as the before-due-date body: listMyCMTSDivision for the division
		// manager group, myTask for every other group.
		if(to.equalsIgnoreCase("Div./Asst. Div. Manager"))
			html.append("For see detail data & confirm data, Please click <a href='"+jogetHost+"/jw/web/userview/appCMTS/userCMTS/_/listMyCMTSDivision' style='text-decoration: none; color: blue'>here</a> for login this application.<br><br>");
		else
			html.append("For see detail data & confirm data, Please click <a href='"+jogetHost+"/jw/web/userview/appCMTS/userCMTS/_/myTask' style='text-decoration: none; color: blue'>here</a> for login this application.<br><br>");
		html.append("Thank You,<br>")
			.append("<p style='color: red; margin: 0px'>Note : This email is only information and no need reply</p>");
		return html.toString();
	}

	/**
	 * Delayed variant with the same layout and repeat-delivery line as the overdue body and the
	 * heading Delayed CMTS in red. SchedulerEmailNotification skips the division manager group for
	 * this builder, so its listMyCMTSDivision branch is never reached from that caller.
	 */
	public String getEmailContentDelay(List<Finding> listFinding,String to,int countFinding,String jogetHost){
		StringBuilder html = new StringBuilder();
		//dear is given
		html.append("<b>Dear "+to+",</b><br><br>")
			.append("Regarding the <b style='color: red;'>Delayed CMTS</b> with the total number of "+countFinding+" the findings.<br>")
			.append("<table style='border:1px solid black; border-spacing: 0px; border-collapse: separate;'>")
			//Header of table Style: border: 1px solid black
			.append("<tr style='background-color: #0e6899; color: white;'><td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>No</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Item No</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Date</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Title</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Responsibility</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Plant</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Category</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Founder</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Hazard Class</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Source Code</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Due Date</td>"+
							"<td style='padding-left: 5px;padding-right: 5px; font-weight: bold;border: 1px solid black'>Status</td></tr>");
		//Content of table
		for (Finding lf : listFinding) 
		{
			// Each field passes through escapeHtml, so a null field shows as the text null, and
			// characters such as < or & appear literally instead of being read as markup.
			html.append("<tr><td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getNo())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getItemNo())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getDate())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getTitle())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getResponsibility())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getPlant())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getCategory())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getFounder())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getHazardClass())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getSourceCode())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getDueDate())+"</td>"+
						"<td style='padding-left: 5px;padding-right: 5px;border: 1px solid black'>"+escapeHtml(lf.getStatus())+"</td></tr>");
		}
			
		// The closing text matches the overdue body word for word, including the repeat-delivery
		// line.
		html.append("</table><br>")
			.append("Please take immediate action so the potential hazards are eliminated and reduce the potential accidents at workplace.<br>")
			.append("<b>This email will deliver every 2 days if  you do not take action related this findings</b>.<br>");
		// Group label match ignores case; the division manager label selects listMyCMTSDivision,
		// and every other label selects myTask.
		if(to.equalsIgnoreCase("Div./Asst. Div. Manager"))
			html.append("For see detail data & confirm data, Please click <a href='"+jogetHost+"/jw/web/userview/appCMTS/userCMTS/_/listMyCMTSDivision' style='text-decoration: none; color: blue'>here</a> for login this application.<br><br>");
		else
			html.append("For see detail data & confirm data, Please click <a href='"+jogetHost+"/jw/web/userview/appCMTS/userCMTS/_/myTask' style='text-decoration: none; color: blue'>here</a> for login this application.<br><br>");
		html.append("Thank You,<br>")
			.append("<p style='color: red; margin: 0px'>Note : This email is only information and no need reply</p>");
		return html.toString();
	}	
	
}
