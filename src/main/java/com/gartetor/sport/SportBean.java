/*
 * Holds one set of activity figures as strings: step count, distance in kilometres and in miles,
 * calories, walking time split into hours, minutes and seconds, and a goal, each with a plain
 * getter and setter.
 */
package com.gartetor.sport;

public class SportBean {
    /**
     * Every field is text, so callers format numbers before setting and parse after getting;
     * nothing here checks the contents.
     */
    private String step;
    private String distkm;
    private String distmile;
    private String kcal;
    /**
     * The three parts of walking time are stored independently, with no carry from seconds to
     * minutes or minutes to hours.
     */
    private String walkhour;
    private String walkmin;
    private String walksec;
    private String goal;

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getDistkm() {
        return distkm;
    }

    public void setDistkm(String distkm) {
        this.distkm = distkm;
    }

    public String getDistmile() {
        return distmile;
    }

    public void setDistmile(String distmile) {
        this.distmile = distmile;
    }

    public String getKcal() {
        return kcal;
    }

    public void setKcal(String kcal) {
        this.kcal = kcal;
    }

    public String getWalkhour() {
        return walkhour;
    }

    public void setWalkhour(String walkhour) {
        this.walkhour = walkhour;
    }

    public String getWalkmin() {
        return walkmin;
    }

    public void setWalkmin(String walkmin) {
        this.walkmin = walkmin;
    }

    public String getWalksec() {
        return walksec;
    }

    public void setWalksec(String walksec) {
        this.walksec = walksec;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }
}
