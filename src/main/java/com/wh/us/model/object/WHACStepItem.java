/*
 * Pairs a step title with an int checkmark id; both are set only in the constructor and read
 * through getters.
 */
package com.wh.us.model.object;

public class WHACStepItem {
    private String Title;
    private int checkmarkId;

    public WHACStepItem(String title, int checkmarkId) {
        this.Title = title;
        this.checkmarkId = checkmarkId;
    }

    public String getTitle() {
        return Title;
    }

    public int getCheckmarkId() {
        return checkmarkId;
    }
}
