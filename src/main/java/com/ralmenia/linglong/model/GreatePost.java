package com.ralmenia.linglong.model;

/**
 * A take-part the salon marks as great.
 */
public class GreatePost {
    private int id;

    public int getId() {
        return id;
    }
}
