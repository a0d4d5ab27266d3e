package com.ralmenia.linglong.model;

/**
 * A label as a page of the home tab (its name and id).
 */
public class MainLabel {
    public String name;
    public int id;
}
