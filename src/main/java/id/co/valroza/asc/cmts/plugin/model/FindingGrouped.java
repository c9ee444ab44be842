package id.co.valroza.asc.cmts.plugin.model;

public class FindingGrouped {
    /**
     * Defaults to 0 until set; the setter accepts any int, negatives included, without checks.
     */
    private int countFinding;
    /**
     * Stays null until setActor is called.
     */
    private String actor;

    /**
     * @return the countFinding
     */
    public int getCountFinding() {
        return countFinding;
    }

    /**
     * @param countFinding the countFinding to set
     */
    public void setCountFinding(int countFinding) {
        this.countFinding = countFinding;
    }

    /**
     * @return the actor
     */
    public String getActor() {
        return actor;
    }

    /**
     * @param actor the actor to set
     */
    public void setActor(String actor) {
        this.actor = actor;
    }
}
