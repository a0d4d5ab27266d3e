package com.ralmenia.linglong.model;

import java.io.Serializable;

/**
 * A salon: a topic opened by a user. content is a JSON list of Content blocks, rules a JSON list of
 * strings; is_focus is 1 when the viewer has favourited it, commodity 1 when it has goods on sale.
 */
public class Salon implements Serializable {
    private int id;
    private int salon_id;
    private String title;
    private int type;
    private String img;
    private String content;
    private String label;
    private int label_id;
    private int createrId;
    private int favCount;
    private int involve_count;
    private int is_focus;
    private int commodity;
    private String rules;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSalon_id() {
        return salon_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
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

    public String getLabel() {
        return label;
    }

    public int getLabel_id() {
        return label_id;
    }

    public int getCreaterId() {
        return createrId;
    }

    public int getFavCount() {
        return favCount;
    }

    public int getInvolve_count() {
        return involve_count;
    }

    public int getIs_focus() {
        return is_focus;
    }

    public void setIs_focus(int is_focus) {
        this.is_focus = is_focus;
    }

    public int getCommodity() {
        return commodity;
    }

    public String getRules() {
        return rules;
    }

    /** The salon as a draft, for the editor to edit it. */
    public SalonDraft toDraft() {
        SalonDraft draft = new SalonDraft();
        draft.setSalonId(id);
        draft.setCreaterId(createrId);
        draft.setTitle(title);
        draft.setImg(img);
        draft.setContent(content);
        draft.setLabel_id(label_id);
        draft.setType(type);
        draft.setRules(rules);
        return draft;
    }
}
