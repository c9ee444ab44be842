package id.co.valroza.asc.cmts.plugin.model;

/**
 * One reminder mail: its subject and its HTML body.
 */
public class Email {
    private String subject;
    private String emailContent;

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return the emailContent
     */
    public String getEmailContent() {
        return emailContent;
    }

    /**
     * @param emailContent the emailContent to set
     */
    public void setEmailContent(String emailContent) {
        this.emailContent = emailContent;
    }
}
