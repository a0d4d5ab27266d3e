/*
 * Holds one locally saved salon draft as plain fields that LocalSalonDraftDao maps, column by
 * column, to a table row. Every field is boxed, so a NULL column reads back as null. The id getter
 * turns a missing id into 0, and the DAO treats 0 as "not stored yet": a new draft is inserted,
 * and a stored one replaces its own row.
 */
package com.ralmenia.linglong.dao;

import java.io.Serializable;

/**
 * A salon draft kept on the device (the greenDAO entity of table LOCAL_SALON_DRAFT). Its id is
 * the row key, 0 until the draft is stored; draftId is the server draft it continues (-1: none).
 */
public class LocalSalonDraft implements Serializable {
    /**
     * Null until the DAO stores the draft and writes the new row key back through setId.
     */
    private Long id;
    private Integer draftId;
    private String title;
    private String content;
    private String img;
    private Integer labelId;
    private Integer type;
    private String rulesJson;
    private Long updateTime;

    public LocalSalonDraft() {
    }

    /**
     * The arguments follow the column order of LocalSalonDraftDao.Properties.
     */
    public LocalSalonDraft(Long id, Integer draftId, String title, String content, String img, Integer labelId,
                           Integer type, String rulesJson, Long updateTime) {
        this.id = id;
        this.draftId = draftId;
        this.title = title;
        this.content = content;
        this.img = img;
        this.labelId = labelId;
        this.type = type;
        this.rulesJson = rulesJson;
        this.updateTime = updateTime;
    }

    /**
     * Returns a primitive, so a null id comes back as 0; a row key of 0 would therefore be read
     * everywhere as "unsaved".
     */
    public long getId() {
        return id == null ? 0 : id;
    }

    /**
     * The DAO calls this after an insert; setting null or 0 makes the draft count as unsaved
     * again.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Integer getDraftId() {
        return draftId;
    }

    public void setDraftId(Integer draftId) {
        this.draftId = draftId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Integer getLabelId() {
        return labelId;
    }

    public void setLabelId(Integer labelId) {
        this.labelId = labelId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getRulesJson() {
        return rulesJson;
    }

    public void setRulesJson(String rulesJson) {
        this.rulesJson = rulesJson;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
