/*
 * Holds one grass item as public fields, all text except the two int ids.
 */
package com.ralmenia.linglong.model;

public class Grass {
    public int id;
    public int salon_id;
    public String img;
    public String delete_flag;
    public String sort;
    public String create_at;
    public String url;
    public String active_at;
}
