// SKELETON: filled by issue 8
package com.ralmenia.linglong.dao;

import java.io.Serializable;

/**
 * A salon draft kept on the device (a greenDAO entity).
 */
public class LocalSalonDraft implements Serializable {
    private Long id;
    private Integer draftId;
    private String title;
    private String content;
    private String img;
    private Integer labelId;
    private Integer type;
    private String rulesJson;
    private Long updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDraftId(Integer draftId) {
        this.draftId = draftId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
