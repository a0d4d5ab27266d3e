package com.ralmenia.linglong.model;

import java.io.Serializable;
import java.util.List;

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

    /** The label list answer; the home tab shows one page per label. */
    public static class BaseLabels {
        private List<MainLabel> tags;

        public List<MainLabel> getTags() {
            return tags;
        }
    }
}
