package id.co.valroza.asc.cmts.plugin.model;

/**
 * The cc and bcc that every reminder mail carries.
 */
public class EmailConfiguration {
    private String emailCc;
    private String emailBcc;

    /**
     * @return the emailCc
     */
    public String getEmailCc() {
        return emailCc;
    }

    /**
     * @param emailCc the emailCc to set
     */
    public void setEmailCc(String emailCc) {
        this.emailCc = emailCc;
    }

    /**
     * @return the emailBcc
     */
    public String getEmailBcc() {
        return emailBcc;
    }

    /**
     * @param emailBcc the emailBcc to set
     */
    public void setEmailBcc(String emailBcc) {
        this.emailBcc = emailBcc;
    }
}
