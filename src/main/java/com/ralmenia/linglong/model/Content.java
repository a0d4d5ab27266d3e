package com.ralmenia.linglong.model;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.List;

/**
 * One block of a salon or take-part body: a text or an image key ("0" or empty for none), and
 * the text's style (Typeface style: 0 normal, 1 bold, 2 italic, 3 both).
 */
public class Content implements Serializable {
    private String text;
    private String image;
    private int style;

    public Content() {
    }

    public Content(String text, String image) {
        this.text = text;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getStyle() {
        return style;
    }

    /** The blocks as the JSON list that a salon's content holds. */
    public static String contents2Json(List<Content> contents) {
        return new Gson().toJson(contents);
    }
}
