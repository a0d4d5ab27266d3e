package com.ralmenia.linglong.model;

import java.io.Serializable;

/**
 * A salon label (topic category), as the backend lists them.
 */
public class Label implements Serializable {
    private int id;
    private String name;
    private String image_selected_url;
    private String image_unselected_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_selected_url() {
        return image_selected_url;
    }

    public String getImage_unselected_url() {
        return image_unselected_url;
    }
}
