package com.ralmenia.linglong.model;

/**
 * One search result: a salon (result_type IS_SALON) or a take-part on a salon; title and
 * salon_title mark the matched words with tag elements.
 */
public class SearchInfo {
    private int result_type;
    private int id;
    private int salon_id;
    private String title;
    private String salon_title;
    private String content;
    private String label;
    private int involve_count;
    private int favCount;
    private int commentCount;
    private int up_count;

    public int getResult_type() {
        return result_type;
    }

    public int getId() {
        return id;
    }

    public int getSalon_id() {
        return salon_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSalon_title() {
        return salon_title;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public int getInvolve_count() {
        return involve_count;
    }

    public int getFavCount() {
        return favCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getUp_count() {
        return up_count;
    }
}
