package id.co.valroza.asc.cmts.plugin.model;

/**
 * One CMTS finding as a row of the reminder table; no is its place in that table, from 1.
 */
public class Finding {
    private int no;
    private String itemNo;
    private String date;
    private String title;
    private String responsibility;
    private String plant;
    private String category;
    private String founder;
    private String hazardClass;
    private String sourceCode;
    private String dueDate;
    private String status;

    /**
     * @return the no
     */
    public int getNo() {
        return no;
    }

    /**
     * @param no the no to set
     */
    public void setNo(int no) {
        this.no = no;
    }

    /**
     * @return the itemNo
     */
    public String getItemNo() {
        return itemNo;
    }

    /**
     * @param itemNo the itemNo to set
     */
    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the responsibility
     */
    public String getResponsibility() {
        return responsibility;
    }

    /**
     * @param responsibility the responsibility to set
     */
    public void setResponsibility(String responsibility) {
        this.responsibility = responsibility;
    }

    /**
     * @return the plant
     */
    public String getPlant() {
        return plant;
    }

    /**
     * @param plant the plant to set
     */
    public void setPlant(String plant) {
        this.plant = plant;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return the founder
     */
    public String getFounder() {
        return founder;
    }

    /**
     * @param founder the founder to set
     */
    public void setFounder(String founder) {
        this.founder = founder;
    }

    /**
     * @return the hazardClass
     */
    public String getHazardClass() {
        return hazardClass;
    }

    /**
     * @param hazardClass the hazardClass to set
     */
    public void setHazardClass(String hazardClass) {
        this.hazardClass = hazardClass;
    }

    /**
     * @return the sourceCode
     */
    public String getSourceCode() {
        return sourceCode;
    }

    /**
     * @param sourceCode the sourceCode to set
     */
    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    /**
     * @return the dueDate
     */
    public String getDueDate() {
        return dueDate;
    }

    /**
     * @param dueDate the dueDate to set
     */
    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
