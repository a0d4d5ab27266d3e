package com.ralmenia.linglong.model;

/**
 * The text of a live-room chat message, as JSON inside the IM message body.
 */
public class TextMSGModel {
    private String text;

    public String getText() {
        return text;
    }
}
