package com.ralmenia.linglong;

/**
 * Addresses of the web pages the app opens, and the gender icons (gender 1 female, 2 male, as the profile words them).
 */
public class AppConstants {
    /** The medal page; callers add token, id and p. */
    public static final String JOIN_ALWAYS_URL = "http://m.webapp.example/html/medal.html";
    /** A special topic's page; callers append "specialid=" and the id. */
    public static final String SPECIAL_TOPIC_DETAIL = "http://share.app.example/index/special?";
    public static final int[] genderIconIds = {R.drawable.gender_female, R.drawable.gender_male};
}
