/*
 * Carries the editable fields of a salon between the server, Salon.toDraft and the editor. draftId
 * and updateAt have getters only, so they arrive with a server draft and stay 0 on a draft built
 * by toDraft. The other fields have setters, which toDraft uses to copy each matching Salon field
 * one to one. Drafts pages a list of drafts using the current and total page inherited from Page.
 */
package com.ralmenia.linglong.model;

import java.io.Serializable;
import java.util.List;

/**
 * A salon draft kept by the server, or a salon handed to the editor (salonId non-zero when it edits
 * a published salon).
 */
public class SalonDraft implements Serializable {
    private int draftId;
    private int salonId;
    private int createrId;
    private String title;
    private String img;
    /**
     * Uses the same format as Salon.content, a JSON list of Content blocks, because toDraft copies
     * it unchanged.
     */
    private String content;
    private int label_id;
    private int type;
    /**
     * Likewise a JSON list of strings, copied unchanged from Salon.rules.
     */
    private String rules;
    private long updateAt;

    public int getDraftId() {
        return draftId;
    }

    public int getSalonId() {
        return salonId;
    }

    public void setSalonId(int salonId) {
        this.salonId = salonId;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLabel_id() {
        return label_id;
    }

    public void setLabel_id(int label_id) {
        this.label_id = label_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    /** A page of my server drafts. */
    public static class Drafts extends Page {
        /**
         * Stays null when nothing fills it, so an empty page can yield null rather than an empty
         * list.
         */
        private List<SalonDraft> drafts;

        public List<SalonDraft> getDrafts() {
            return drafts;
        }
    }
}
