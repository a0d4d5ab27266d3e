package com.ralmenia.linglong.model;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.List;

/**
 * One block of a salon or take-part body: a text or an image key ("0" or empty for none).
 */
public class Content implements Serializable {
    private String text;
    private String image;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    /** The blocks as the JSON list that a salon's content holds. */
    public static String contents2Json(List<Content> contents) {
        return new Gson().toJson(contents);
    }
}
