package com.ralmenia.linglong.model;

import java.util.List;

/**
 * An official activity shown in the activities pager: its banner image and the salon it opens.
 */
public class Activity {
    private String img;
    private int salonId;

    public String getImg() {
        return img;
    }

    public int getSalonId() {
        return salonId;
    }

    /**
     * The list of official activities the backend answers.
     */
    public static class Activities {
        private List<Activity> activities;

        public List<Activity> getActivities() {
            return activities;
        }
    }
}
